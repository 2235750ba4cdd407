// Stand-in for the web-service runtime's internal message properties: the dispatch a client message context belongs to.
package oracle.j2ee.ws.common;

import javax.xml.ws.handler.MessageContext;

import oracle.j2ee.ws.common.jaxws.OracleDispatch;

public class InternalMessageProperties {
    private static final String DISPATCH = InternalMessageProperties.class.getName() + ".dispatch";

    public static OracleDispatch getDispatch(MessageContext context) {
        return (OracleDispatch) context.get(DISPATCH);
    }

    public static void setDispatch(MessageContext context, OracleDispatch dispatch) {
        context.put(DISPATCH, dispatch);
    }
}
