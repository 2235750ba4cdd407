package example;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.SimpleTargetedChain;
import org.apache.axis.client.AxisClient;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.configuration.SimpleProvider;
import org.apache.axis.handlers.soap.SOAPService;
import org.apache.axis.providers.java.RPCProvider;
import org.apache.axis.server.AxisServer;
import org.apache.axis.transport.local.LocalSender;
import org.apache.axis.transport.local.LocalTransport;

/** The axis job: an Axis 1.4 server with the example's Shop as RPC service, and a client calling it over Axis's local transport. */
final class WebServicesAxis {

    static final String INVOCATION = "com.raldevik.nanoagent.jaxrpc.axis.wldf.AxisJaxrpcInvocation$JaxrpcInvocation";
    static final String ADDRESS = "http://localhost:8080/axis/services/Shop";

    private WebServicesAxis() {
    }

    /** The server's service: its invoke plays the woven SOAPService.invoke. */
    static class WovenService extends SOAPService {
        WovenService() {
            super(new RPCProvider());
        }

        public void invoke(final MessageContext context) throws AxisFault {
            around(SOAPService.class, this, context, new Woven.Call() {
                public Object run() throws Throwable {
                    WovenService.super.invoke(context);
                    return null;
                }
            });
        }
    }

    /** The client's engine: its invoke plays the woven AxisClient.invoke. */
    static class WovenClient extends AxisClient {
        WovenClient(SimpleProvider config) {
            super(config);
        }

        public void invoke(final MessageContext context) throws AxisFault {
            around(AxisClient.class, this, context, new Woven.Call() {
                public Object run() throws Throwable {
                    WovenClient.super.invoke(context);
                    return null;
                }
            });
        }
    }

    private static void around(Class<?> woven, Object target, MessageContext context, Woven.Call call) throws AxisFault {
        try {
            Woven.around(INVOCATION, Woven.execution(woven.getMethod("invoke", MessageContext.class)), woven, target,
                    new Object[] {context}, call);
        } catch (AxisFault e) {
            throw e;
        } catch (Throwable t) {
            throw AxisFault.makeFault(t instanceof Exception ? (Exception) t : new Exception(t));
        }
    }

    static int price(String item, int count) throws Exception {
        SimpleProvider serverConfig = new SimpleProvider();
        SOAPService shop = new WovenService();
        shop.setOption("className", Shop.class.getName());
        shop.setOption("allowedMethods", "price");
        serverConfig.deployService("Shop", shop);
        AxisServer server = new AxisServer(serverConfig);

        SimpleProvider clientConfig = new SimpleProvider();
        clientConfig.deployTransport("local", new SimpleTargetedChain(new LocalSender()));
        Call call = (Call) new Service(clientConfig, new WovenClient(clientConfig)).createCall();
        LocalTransport transport = new LocalTransport(server);
        transport.setRemoteService("Shop");
        transport.setUrl(ADDRESS);
        call.setTransport(transport);
        call.setOperationName(new QName("urn:shop", "price"));
        return ((Integer) call.invoke(new Object[] {item, count})).intValue();
    }
}
