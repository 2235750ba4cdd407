package example;

import java.net.ServerSocket;
import java.net.URL;

import javax.xml.transform.Source;
import javax.xml.ws.Dispatch;
import javax.xml.ws.Endpoint;
import javax.xml.ws.Service;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.http.HTTPBinding;

import com.sun.xml.ws.api.BindingID;
import com.sun.xml.ws.api.pipe.ClientTubeAssemblerContext;
import com.sun.xml.ws.api.pipe.ServerTubeAssemblerContext;
import com.sun.xml.ws.api.pipe.Tube;
import com.sun.xml.ws.api.pipe.TubelineAssembler;
import com.sun.xml.ws.api.pipe.TubelineAssemblerFactory;

/**
 * The jaxws-wls job on the JAX-WS RI: the service published on a free port of localhost, its client
 * from the published WSDL; with xml, the XML service on the HTTP binding and a dispatch of payloads. This class is the RI's tube assembly (as its standalone assembler does
 * it), registered as a service, with the woven code: the WebLogic actions run before each
 * createHandlerTube, as before-advice on its execution.
 */
public class JaxWsRi extends TubelineAssemblerFactory {

    private static final String ACTION = JaxWs.ACTIONS + "jaxws.weblogic.wldf.HandlerInsertionAction$";

    static JaxWsShop client(boolean xml) throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        String address = "http://localhost:" + port + "/shop";
        if (!xml) {
            Endpoint.publish(address, new JaxWsShop.Impl());
            return Service.create(new URL(address + "?wsdl"), JaxWs.SERVICE).getPort(JaxWsShop.class);
        }
        Endpoint.publish(address, new JaxWsXml());
        Service service = Service.create(JaxWs.SERVICE);
        service.addPort(JaxWsXml.PORT, HTTPBinding.HTTP_BINDING, address);
        final Dispatch<Source> dispatch = service.createDispatch(JaxWsXml.PORT, Source.class, Service.Mode.PAYLOAD);
        dispatch.getRequestContext().put(MessageContext.HTTP_REQUEST_METHOD, "POST");
        return new JaxWsXml.Client() {
            Source invoke(Source request) {
                return dispatch.invoke(request);
            }
        };
    }

    public TubelineAssembler doCreate(BindingID bindingId) {
        return new TubelineAssembler() {
            public Tube createClient(ClientTubeAssemblerContext context) {
                Tube head = context.createTransportTube();
                head = context.createSecurityTube(head);
                head = context.createWsaTube(head);
                head = context.createClientMUTube(head);
                head = context.createValidationTube(head);
                before(ACTION + "ClientHandler", ClientTubeAssemblerContext.class, context, head);
                return context.createHandlerTube(head);
            }

            public Tube createServer(ServerTubeAssemblerContext context) {
                Tube head = context.getTerminalTube();
                head = context.createValidationTube(head);
                before(ACTION + "ServerHandler", ServerTubeAssemblerContext.class, context, head);
                head = context.createHandlerTube(head);
                head = context.createMonitoringTube(head);
                head = context.createServerMUTube(head);
                head = context.createWsaTube(head);
                return context.createSecurityTube(head);
            }
        };
    }

    private static void before(String action, Class<?> contextClass, Object context, Tube next) {
        try {
            Woven.process(action, Woven.execution(contextClass.getMethod("createHandlerTube", Tube.class)), contextClass,
                    context, new Object[] {next}, null);
        } catch (Throwable t) {
            throw new IllegalStateException(t);
        }
    }
}
