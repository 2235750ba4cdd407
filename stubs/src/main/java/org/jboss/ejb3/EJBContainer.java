// Stand-in for the EJB 3 container: holds the bean's EJB name and class.
package org.jboss.ejb3;

public class EJBContainer {
    private final String ejbName;
    private final Class beanClass;

    public EJBContainer(String ejbName, Class beanClass) {
        this.ejbName = ejbName;
        this.beanClass = beanClass;
    }

    public String getEjbName() {
        return ejbName;
    }

    public Class getBeanClass() {
        return beanClass;
    }
}
