// Stand-in for the application server's servlet request: the request it wraps and the stub of the servlet it is for.
package weblogic.servlet.internal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class ServletRequestImpl extends HttpServletRequestWrapper {
    private final ServletStubImpl servletStub;

    public ServletRequestImpl(HttpServletRequest request, ServletStubImpl servletStub) {
        super(request);
        this.servletStub = servletStub;
    }

    public ServletStubImpl getServletStub() {
        return servletStub;
    }
}
