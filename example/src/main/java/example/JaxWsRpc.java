package example;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.wsdl.OperationType;
import javax.xml.rpc.Stub;
import javax.xml.rpc.handler.HandlerInfo;

import org.apache.axis.AxisFault;
import org.apache.axis.Constants;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.configuration.SimpleProvider;
import org.apache.axis.handlers.HandlerInfoChainFactory;
import org.apache.axis.handlers.soap.SOAPService;
import org.apache.axis.providers.java.JavaProvider;
import org.apache.axis.providers.java.RPCProvider;
import org.apache.axis.server.AxisServer;
import org.jboss.ws.core.soap.MessageContextAssociation;

import com.raldevik.nanoagent.bootstrap.BootstrapUrlClassLoader;

/**
 * The jaxrpc-post job on Axis 1.4: ShopService's price as a one-way operation, the server's
 * post-processing handler in the service's JAX-RPC handler chain, and the dispatch to the class as
 * the woven method of the server's action (JBoss's finds the context through the message context
 * association).
 */
final class JaxWsRpc {

    private JaxWsRpc() {
    }

    static void run(String server, String item, String count) throws Throwable {
        String prefix = JaxWs.ACTIONS + "jaxrpc." + ("jboss".equals(server) ? "jboss." : "weblogic.");
        String handler = prefix + ("jboss".equals(server) ? "handlers.JBossPostProcess" : "handlers.WlsPostProcess");
        String action = prefix + "wldf.PostJaxrpcAction$" + ("jboss".equals(server) ? "JBossJaxrpcInvocation"
                : "WlsJaxrpcInvocation");
        SimpleProvider config = new SimpleProvider();
        AxisServer axis = new AxisServer(config);
        SOAPService service = new SOAPService(new Dispatch(action));
        service.setOption("className", Shop.class.getName());
        service.setOption("allowedMethods", "price");
        List<HandlerInfo> handlers = new ArrayList<HandlerInfo>();
        handlers.add(new HandlerInfo(Class.forName(handler, true, BootstrapUrlClassLoader.getInstance()),
                new HashMap<Object, Object>(), null));
        service.setOption(Constants.ATTR_HANDLERINFOCHAIN, new HandlerInfoChainFactory(handlers));
        config.deployService("ShopService", service);

        MessageContext context = new MessageContext(axis);
        context.setRequestMessage(new Message("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soapenv:Body><ns:price xmlns:ns=\"urn:shop\"><item>" + item + "</item><count>" + count
                + "</count></ns:price></soapenv:Body></soapenv:Envelope>"));
        context.setTargetService("ShopService");
        context.setProperty(Stub.ENDPOINT_ADDRESS_PROPERTY, JaxWs.URL);
        context.setOperation(service.getInitializedServiceDesc(context).getOperationByName("price"));
        context.getOperation().setMep(OperationType.ONE_WAY);
        if ("jboss".equals(server)) {
            MessageContextAssociation.pushMessageContext(context);
        }
        try {
            service.invoke(context);
            System.out.println("one-way " + context.getOperation().getName() + " of " + context.getTargetService()
                    + " served, response: " + context.getResponseMessage());
        } catch (AxisFault fault) {
            // a one-way call has no reply to carry its fault: the server logs it
            System.out.println("one-way " + context.getOperation().getName() + " of " + context.getTargetService()
                    + " failed: " + fault.getFaultString());
        } finally {
            if ("jboss".equals(server)) {
                MessageContextAssociation.popMessageContext();
            }
        }
    }

    /** The service's dispatch to the class, the woven method of the server's JAX-RPC action. */
    static class Dispatch extends RPCProvider {
        private final String action;

        Dispatch(String action) {
            this.action = action;
        }

        public void invoke(final MessageContext context) throws AxisFault {
            try {
                Woven.around(action, Woven.execution(JavaProvider.class.getMethod("invoke", MessageContext.class)),
                        JavaProvider.class, this, new Object[] {context}, new Woven.Call() {
                            public Object run() throws Throwable {
                                Dispatch.super.invoke(context);
                                return null;
                            }
                        });
            } catch (Throwable t) {
                throw AxisFault.makeFault(t instanceof Exception ? (Exception) t : new Exception(t));
            } finally {
                System.out.println("after the dispatch, CALLER_SET: " + context.getProperty("CALLER_SET"));
            }
        }
    }
}
