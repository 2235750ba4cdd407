package example;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.handler.Handler;
import javax.xml.ws.soap.SOAPBinding;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.util.StAXUtils;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axiom.soap.impl.builder.StAXSOAPModelBuilder;
import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.OperationClient;
import org.apache.axis2.client.Options;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.client.async.AxisCallback;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.ConfigurationContextFactory;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.context.ServiceContext;
import org.apache.axis2.description.AxisOperation;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.description.InOutAxisOperation;
import org.apache.axis2.description.TransportOutDescription;
import org.apache.axis2.engine.AxisEngine;
import org.apache.axis2.handlers.AbstractHandler;
import org.apache.axis2.jaxws.core.InvocationContext;
import org.apache.axis2.jaxws.core.InvocationContextImpl;
import org.apache.axis2.jaxws.core.controller.InvocationController;
import org.apache.axis2.receivers.RawXMLINOutMessageReceiver;
import org.apache.axis2.transport.TransportSender;
import org.apache.axis2.util.MessageContextBuilder;
import org.apache.axis2.util.threadpool.ThreadFactory;

/**
 * The axis2 and axis2-async jobs: an Axis2 server with WebServicesShop as service ShopService, and a
 * client calling it, blocking or with a callback, over an in-JVM transport. With jaxws the blocking
 * call is made inside the JAX-WS runtime's woven InvocationController.invoke.
 */
final class WebServicesAxis2 {

    static final String ACTIONS = "com.raldevik.nanoagent.axis2.wldf.Axis2Invocation$";
    static final String ADDRESS = "http://localhost:8080/axis2/services/ShopService";

    private WebServicesAxis2() {
    }

    /** The service's message receiver: its invokeBusinessLogic plays the woven one. */
    static class WovenReceiver extends RawXMLINOutMessageReceiver {
        public void invokeBusinessLogic(final MessageContext in, final MessageContext out) throws AxisFault {
            try {
                Woven.around(ACTIONS + "ServerInvocation", Woven.execution(RawXMLINOutMessageReceiver.class.getMethod(
                        "invokeBusinessLogic", MessageContext.class, MessageContext.class)), RawXMLINOutMessageReceiver.class,
                        this, new Object[] {in, out}, new Woven.Call() {
                            public Object run() throws Throwable {
                                WovenReceiver.super.invokeBusinessLogic(in, out);
                                return null;
                            }
                        });
            } catch (Throwable t) {
                throw AxisFault.makeFault(t);
            }
        }
    }

    /**
     * The in-JVM transport: a client's request goes to the server's engine as a new message, and what
     * the server sends back becomes the client's response stream.
     */
    static class Transport extends AbstractHandler implements TransportSender {
        private final ConfigurationContext server;
        private final AxisService service;
        private final TransportOutDescription description = new TransportOutDescription("local");

        Transport(ConfigurationContext server, AxisService service) {
            this.server = server;
            this.service = service;
            description.setSender(this);
        }

        public InvocationResponse invoke(MessageContext message) throws AxisFault {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                message.getEnvelope().serialize(bytes);
                if (message.isServerSide()) {
                    ((OutputStream) message.getProperty(MessageContext.TRANSPORT_OUT)).write(bytes.toByteArray());
                    return InvocationResponse.CONTINUE;
                }
                MessageContext in = server.createMessageContext();
                in.setServerSide(true);
                in.setTransportOut(description);
                in.setTo(message.getTo());
                in.setSoapAction(message.getSoapAction());
                in.setEnvelope(new StAXSOAPModelBuilder(StAXUtils.createXMLStreamReader(
                        new ByteArrayInputStream(bytes.toByteArray()))).getSOAPEnvelope());
                AxisOperation operation = service.getOperation(new QName(WebServicesShop.NS, "price"));
                ServiceContext context = server.createServiceGroupContext(service.getAxisServiceGroup()).getServiceContext(service);
                in.setAxisService(service);
                in.setServiceContext(context);
                operation.registerOperationContext(in, context.createOperationContext(operation));
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                in.setProperty(MessageContext.TRANSPORT_OUT, answer);
                try {
                    AxisEngine.receive(in);
                } catch (AxisFault e) {
                    AxisEngine.sendFault(MessageContextBuilder.createFaultMessageContext(in, e));
                }
                message.setProperty(MessageContext.TRANSPORT_IN, new ByteArrayInputStream(answer.toByteArray()));
            } catch (AxisFault e) {
                throw e;
            } catch (Exception e) {
                throw AxisFault.makeFault(e);
            }
            return InvocationResponse.CONTINUE;
        }

        public void init(ConfigurationContext context, TransportOutDescription transportOut) {
        }

        public void cleanup(MessageContext message) {
        }

        public void stop() {
        }
    }

    /** The client's callback: each method begins with the woven response actions. */
    public static class Callback implements AxisCallback {
        final CountDownLatch done = new CountDownLatch(1);
        MessageContext response;
        Exception error;

        public void onMessage(MessageContext message) {
            before("ClientAsyncInvocationResponse", "onMessage", MessageContext.class, message);
            response = message;
        }

        public void onFault(MessageContext message) {
            before("ClientAsyncFaultInvocationResponse", "onFault", MessageContext.class, message);
            response = message;
        }

        public void onError(Exception e) {
            before("ClientAsyncFaultInvocationResponse", "onError", Exception.class, e);
            error = e;
        }

        public void onComplete() {
            done.countDown();
        }

        private void before(String action, String method, Class<?> type, Object param) {
            try {
                Woven.process(ACTIONS + action, Woven.execution(Callback.class.getMethod(method, type)), Callback.class, this,
                        new Object[] {param}, null);
            } catch (Throwable t) {
                throw new IllegalStateException(t);
            }
        }
    }

    static int price(String item, int count, boolean async, boolean jaxws) throws Exception {
        ConfigurationContext server = ConfigurationContextFactory.createEmptyConfigurationContext();
        AxisService service = new AxisService("ShopService");
        service.setTargetNamespace(WebServicesShop.NS);
        service.setClassLoader(WebServicesAxis2.class.getClassLoader());
        service.addParameter("ServiceClass", WebServicesShop.class.getName());
        AxisOperation operation = new InOutAxisOperation(new QName(WebServicesShop.NS, "price"));
        operation.setMessageReceiver(new WovenReceiver());
        service.addOperation(operation);
        server.getAxisConfiguration().addService(service);

        ConfigurationContext client = ConfigurationContextFactory.createEmptyConfigurationContext();
        client.setThreadPool(new ThreadFactory() {
            public void execute(final Runnable worker) {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Woven.around(ACTIONS + "StoreContextForClientAsyncFaultResponse",
                                    Woven.execution(worker.getClass().getMethod("run")), worker.getClass(), worker, new Object[0],
                                    new Woven.Call() {
                                        public Object run() {
                                            worker.run();
                                            return null;
                                        }
                                    });
                        } catch (Throwable t) {
                            throw new IllegalStateException(t);
                        }
                    }
                }).start();
            }
        });
        Options options = new Options();
        options.setTo(new EndpointReference(ADDRESS));
        options.setAction("urn:price");
        options.setTransportOut(new Transport(server, service).description);
        final OperationClient call = new ServiceClient(client, null).createClient(ServiceClient.ANON_OUT_IN_OP);
        call.setOptions(options);
        MessageContext request = new MessageContext();
        SOAPEnvelope envelope = OMAbstractFactory.getSOAP11Factory().getDefaultEnvelope();
        envelope.getBody().addChild(WebServicesShop.request(item, count));
        request.setEnvelope(envelope);
        call.addMessageContext(request);
        MessageContext response;
        if (async) {
            Callback callback = new Callback();
            call.setCallback(callback);
            execute(call, false);
            callback.done.await();
            if (callback.error != null) {
                throw callback.error;
            }
            response = callback.response;
        } else {
            if (jaxws) {
                jaxws(call);
            } else {
                execute(call, true);
            }
            response = call.getMessageContext("In");
        }
        OMElement answer = response.getEnvelope().getBody().getFirstElement();
        return Integer.parseInt(answer.getFirstElement().getText());
    }

    /**
     * The JAX-WS runtime's call: the client's handler chain, as its binding provider builds it (JaxWsWas),
     * on the request and on the answer, around the woven InvocationController.invoke, which makes the
     * blocking call; the action reads neither the controller nor its invocation context.
     */
    private static void jaxws(final OperationClient call) throws Exception {
        try {
            List<?> chain = JaxWsWas.clientChain(SOAPBinding.SOAP11HTTP_BINDING);
            JaxWsWas.SoapContext context = new JaxWsWas.SoapContext(saaj(call.getMessageContext("Out").getEnvelope()));
            context.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, ADDRESS);
            context.handle(chain, true);
            try {
                Woven.around(ACTIONS + "MarkJaxws", Woven.execution(InvocationController.class.getMethod("invoke",
                        InvocationContext.class)), InvocationController.class, null,
                        new Object[] {new InvocationContextImpl()}, new Woven.Call() {
                            public Object run() throws Throwable {
                                execute(call, true);
                                return null;
                            }
                        });
            } finally {
                // the answer, or the fault the call ended in, goes back through the chain
                MessageContext in = call.getMessageContext("In");
                context.message = in != null ? saaj(in.getEnvelope()) : context.message;
                context.handle(chain, false);
                for (Object handler : chain) {
                    ((Handler) handler).close(context);
                }
            }
        } catch (Exception e) {
            throw e;
        } catch (Throwable t) {
            throw new IllegalStateException(t);
        }
    }

    private static SOAPMessage saaj(SOAPEnvelope envelope) throws Exception {
        return MessageFactory.newInstance().createMessage(null,
                new ByteArrayInputStream(envelope.toString().getBytes(StandardCharsets.UTF_8)));
    }

    /** The woven OperationClient.execute. */
    private static void execute(final OperationClient call, final boolean block) throws Exception {
        try {
            Woven.around(ACTIONS + "ClientInvocation", Woven.execution(OperationClient.class.getMethod("execute", boolean.class)),
                    OperationClient.class, call, new Object[] {block}, new Woven.Call() {
                        public Object run() throws Throwable {
                            call.execute(block);
                            return null;
                        }
                    });
        } catch (Exception e) {
            throw e;
        } catch (Throwable t) {
            throw new IllegalStateException(t);
        }
    }
}
