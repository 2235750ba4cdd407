// Stand-in for the application server's servlet stub: holds the servlet class name and its web application.
package weblogic.servlet.internal;

public class ServletStubImpl {
    private final String className;
    private final WebAppServletContext context;

    public ServletStubImpl(String className, WebAppServletContext context) {
        this.className = className;
        this.context = context;
    }

    public String getClassName() {
        return className;
    }

    public WebAppServletContext getContext() {
        return context;
    }
}
