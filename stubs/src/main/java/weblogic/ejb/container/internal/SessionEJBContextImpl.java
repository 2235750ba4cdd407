// Stand-in for the application server's session bean context: holds the EJB name and the invoked business interface.
package weblogic.ejb.container.internal;

public class SessionEJBContextImpl {
    private final String ejbName;
    private final Class invokedBusinessInterface;

    public SessionEJBContextImpl(String ejbName, Class invokedBusinessInterface) {
        this.ejbName = ejbName;
        this.invokedBusinessInterface = invokedBusinessInterface;
    }

    public String getEJBName() {
        return ejbName;
    }

    public Class getInvokedBusinessInterface() {
        return invokedBusinessInterface;
    }
}
