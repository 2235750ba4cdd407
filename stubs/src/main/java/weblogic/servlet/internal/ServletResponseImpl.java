// Stand-in for the application server's servlet response: the status and headers of the response it wraps.
package weblogic.servlet.internal;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class ServletResponseImpl extends HttpServletResponseWrapper {
    public ServletResponseImpl(HttpServletResponse response) {
        super(response);
    }
}
