// Stand-in for the application server's bean manager: holds the description of the bean it manages.
package weblogic.ejb.container.interfaces;

public class BeanManager {
    private final BeanInfo beanInfo;

    public BeanManager(BeanInfo beanInfo) {
        this.beanInfo = beanInfo;
    }

    public BeanInfo getBeanInfo() {
        return beanInfo;
    }
}
