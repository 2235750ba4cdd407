// Stand-in for the application server's servlet request: holds the stub of the servlet it is for.
package weblogic.servlet.internal;

public class ServletRequestImpl {
    private final ServletStubImpl servletStub;

    public ServletRequestImpl(ServletStubImpl servletStub) {
        this.servletStub = servletStub;
    }

    public ServletStubImpl getServletStub() {
        return servletStub;
    }
}
