// Stand-in for the application server's bean description: holds the bean class.
package weblogic.ejb.container.interfaces;

public class BeanInfo {
    private final Class beanClass;

    public BeanInfo(Class beanClass) {
        this.beanClass = beanClass;
    }

    public Class getBeanClass() {
        return beanClass;
    }
}
