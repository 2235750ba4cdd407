package example;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.bea.alsb.flow.messaging.dispatcher.servicebus.MessageSender;
import com.bea.alsb.flow.messaging.serviceref.FlowServiceReference;
import com.bea.bpel.messaging.InboundDispatcher;
import com.bea.bpel.messaging.OpaqueCorrelation;
import com.bea.bpel.messaging.OutboundDispatcher;
import com.bea.bpel.state.messaging.Fault;
import com.bea.bpel.state.messaging.Message;
import com.bea.bpel.state.messaging.MessageExchange;
import com.bea.bpel.state.messaging.PartnerLink;
import com.bea.wli.sb.context.Endpoint;
import com.bea.wli.sb.context.MessageContext;
import com.bea.wli.sb.pipeline.PipelineContextImpl;
import com.bea.wli.sb.pipeline.PipelineException;
import com.bea.wli.sb.pipeline.RouterContext;
import com.bea.wli.sb.service.Service;
import com.bea.wli.sb.service.ServiceCache;
import com.bea.wli.sb.service.ServiceRef;
import com.bea.wli.sb.sources.Source;
import com.bea.wli.sb.sources.XmlObjectSource;
import com.bea.wli.sb.transports.EndPointConfiguration;
import com.bea.wli.sb.transports.OutboundTransportMessageContext;
import com.bea.wli.sb.transports.RequestMetaData;
import com.bea.wli.sb.transports.ResponseMetaData;
import com.bea.wli.sb.transports.TransportEndPoint;
import com.bea.wli.sb.transports.TransportSendListener;

/**
 * The service bus's jobs, the bus played by the example on its stand-ins:
 * <pre>
 *   osb &lt;proxy&gt; &lt;business&gt; &lt;op&gt; &lt;request-xml&gt; &lt;response-xml|fail:text&gt;
 *   osb-splitjoin &lt;proxy&gt; &lt;splitjoin&gt; &lt;op&gt; &lt;request-xml&gt; &lt;business&gt;=&lt;response-xml|fail:text&gt;...
 * </pre>
 * The proxy default/&lt;proxy&gt; (http, URI /&lt;proxy&gt;) routes the request to a business service at
 * http://localhost:9090/&lt;business&gt;, or to the split-join default/&lt;splitjoin&gt; (flow transport), whose flow
 * sends it to each business service on a thread of its own and joins their responses.
 */
final class Osb {

    static final List<String> JOBS = Arrays.asList("osb", "osb-splitjoin");

    private static final String ACTIONS = "com.raldevik.nanoagent.esb.osb11g.wldf.";

    private Osb() {
    }

    static void run(String job, String[] input) throws Throwable {
        final ServiceRef proxy = service(input[0], "http", "/" + input[0], true);
        MessageContext message;
        RouterContext router;
        if ("osb".equals(job)) {
            ServiceRef business = service(input[1], "http", "http://localhost:9090/" + input[1], false);
            message = new MessageContext(new Endpoint(proxy), new Endpoint(business));
            router = router(message, input[4]);
        } else {
            ServiceRef splitJoin = service(input[1], "flow", "flow:default/" + input[1], false);
            message = new MessageContext(new Endpoint(proxy), new Endpoint(splitJoin));
            router = splitJoin(message, input[2], Arrays.copyOfRange(input, 4, input.length));
        }
        message.setVariableValue("operation", input[2]);
        message.setVariableValue("body", input[3]);
        message.setVariableValue("messageID", "1");
        proxy(router, message);
    }

    /** A service in the service cache, under the project "default". */
    private static ServiceRef service(String name, String transport, String uri, boolean proxy) {
        ServiceRef ref = new ServiceRef("default/" + name);
        ServiceCache.getInstance().put(new Service(ref,
                new TransportEndPoint(new EndPointConfiguration(transport, uri)), proxy));
        return ref;
    }

    /** The proxy's pipeline: the request pipeline routes the message, the response pipeline answers the client. */
    private static void proxy(final RouterContext router, final MessageContext message) throws Throwable {
        final PipelineContextImpl pipeline = new PipelineContextImpl(true, Boolean.TRUE) {
            public void execute(RouterContext routerContext, MessageContext messageContext) throws PipelineException {
                ServiceRef target = messageContext.getOutbound().getServiceRef();
                dispatch(routerContext, target, messageContext);
                receive(routerContext, target, messageContext);
            }

            public void respond(RouterContext routerContext) throws PipelineException {
                System.out.println("response: " + routerContext.getMessageContext().getVariableValue("body"));
            }
        };
        try {
            Woven.around(ACTIONS + "ProxyServiceRequest$LogInvocation", Woven.execution(method(PipelineContextImpl.class,
                    "execute", RouterContext.class, MessageContext.class)), PipelineContextImpl.class, pipeline,
                    new Object[] {router, message}, new Woven.Call() {
                        public Object run() throws Throwable {
                            pipeline.execute(router, message);
                            return null;
                        }
                    });
            Woven.around(ACTIONS + "ProxyServiceResponse$LogInvocation", Woven.execution(method(PipelineContextImpl.class,
                    "respond", RouterContext.class)), PipelineContextImpl.class, pipeline, new Object[] {router},
                    new Woven.Call() {
                        public Object run() throws Throwable {
                            pipeline.respond(router);
                            return null;
                        }
                    });
        } catch (PipelineException e) {
            System.out.println("error: " + e.getMessage());
        }
    }

    /** Routes to a business service that answers with the response, or fails with the text after "fail:". */
    private static RouterContext router(MessageContext message, final String response) {
        return new RouterContext(message) {
            public void dispatch(ServiceRef service, MessageContext messageContext, TransportSendListener listener)
                    throws PipelineException {
                if (response.startsWith("fail:")) {
                    throw new PipelineException(response.substring("fail:".length()));
                }
            }

            public void receive(ServiceRef service, MessageContext messageContext, ResponseMetaData metadata,
                    Source payload, Object outboundContext) {
                messageContext.setVariableValue("body", response);
            }
        };
    }

    private static void dispatch(final RouterContext router, final ServiceRef target, final MessageContext message)
            throws PipelineException {
        call(ACTIONS + "BusinessServiceRequest$LogInvocation", method(RouterContext.class, "dispatch", ServiceRef.class,
                MessageContext.class, TransportSendListener.class), RouterContext.class, router,
                new Object[] {target, message, null}, new Woven.Call() {
                    public Object run() throws Throwable {
                        router.dispatch(target, message, null);
                        return null;
                    }
                });
    }

    private static void receive(final RouterContext router, final ServiceRef target, final MessageContext message)
            throws PipelineException {
        final ResponseMetaData metadata = new ResponseMetaData();
        call(ACTIONS + "BusinessServiceResponse$LogInvocation", method(RouterContext.class, "receive", ServiceRef.class,
                MessageContext.class, ResponseMetaData.class, Source.class, Object.class), RouterContext.class, router,
                new Object[] {target, message, metadata, null, null}, new Woven.Call() {
                    public Object run() throws Throwable {
                        router.receive(target, message, metadata, null, null);
                        return null;
                    }
                });
    }

    /**
     * Routes to a split-join: the flow engine starts an instance of the flow, which sends the request to each
     * business service (branches "name=response" or "name=fail:text") on its own thread and joins the responses.
     */
    private static RouterContext splitJoin(MessageContext message, final String op, final String[] branches) {
        final String[] responses = new String[branches.length];
        return new RouterContext(message) {
            public void dispatch(ServiceRef service, MessageContext messageContext, TransportSendListener listener)
                    throws PipelineException {
                final String request = (String) messageContext.getVariableValue("body");
                final OpaqueCorrelation flow = new OpaqueCorrelation(service.getFullName() + "#1");
                InboundDispatcher engine = new InboundDispatcher() {
                    public void dispatch(Message start, InboundContext context) {
                        List<Thread> threads = new ArrayList<Thread>();
                        for (int i = 0; i < branches.length; i++) {
                            final int branch = i;
                            Thread thread = new Thread(new Runnable() {
                                public void run() {
                                    String[] parts = branches[branch].split("=", 2);
                                    responses[branch] = invoke(flow, service(parts[0], "http",
                                            "http://localhost:9090/" + parts[0], false), op, request, parts[1]);
                                }
                            });
                            threads.add(thread);
                            thread.start();
                        }
                        for (Thread thread : threads) {
                            try {
                                thread.join();
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                            }
                        }
                    }
                };
                InboundDispatcher.InboundContext context = new InboundDispatcher.InboundContext(flow);
                Message start = new Message();
                process(ACTIONS + "SplitJoinRequest$TraceSplitJoinToProcess", method(InboundDispatcher.class, "dispatch",
                        Message.class, InboundDispatcher.InboundContext.class), engine, new Object[] {start, context});
                engine.dispatch(start, context);
            }

            public void receive(ServiceRef service, MessageContext messageContext, ResponseMetaData metadata,
                    Source payload, Object outboundContext) {
                StringBuilder joined = new StringBuilder("<" + op + "Responses>");
                for (String response : responses) {
                    joined.append(response);
                }
                messageContext.setVariableValue("body", joined.append("</" + op + "Responses>").toString());
            }
        };
    }

    /**
     * A branch of the flow: its exchange with the business service's reference, the send through the bus's
     * transport and the business service's response or error coming back to the send's listener.
     */
    private static String invoke(OpaqueCorrelation flow, final ServiceRef business, final String op,
            final String request, final String response) {
        final MessageExchange exchange = new MessageExchange(new PartnerLink(new FlowServiceReference()), flow);
        final String[] result = new String[1];
        final OutboundDispatcher dispatcher = new OutboundDispatcher() {
            public void dispatch(MessageExchange messageExchange) {
                final TransportSendListener listener = new TransportSendListener() {
                    public void onReceiveResponse(OutboundTransportMessageContext context) {
                        result[0] = context.getResponsePayload().getText();
                    }

                    public void onError(OutboundTransportMessageContext context, String errorCode, String errorMessage) {
                        result[0] = "<error code=\"" + errorCode + "\">" + errorMessage + "</error>";
                    }
                };
                MessageSender sender = new MessageSender() {
                    public void send(RequestMetaData metadata, XmlObjectSource payload, TransportSendListener to,
                            ServiceRef target, SendContext context) {
                        final OutboundTransportMessageContext answer = new OutboundTransportMessageContext(
                                new XmlObjectSource(response));
                        try {
                            if (response.startsWith("fail:")) {
                                call(ACTIONS + "SplitJoinResponse$LogFault", method(TransportSendListener.class, "onError",
                                        OutboundTransportMessageContext.class, String.class, String.class),
                                        TransportSendListener.class, to, new Object[] {answer, "500",
                                                response.substring("fail:".length())}, new Woven.Call() {
                                            public Object run() {
                                                listener.onError(answer, "500", response.substring("fail:".length()));
                                                return null;
                                            }
                                        });
                            } else {
                                call(ACTIONS + "SplitJoinResponse$LogInvocation", method(TransportSendListener.class,
                                        "onReceiveResponse", OutboundTransportMessageContext.class),
                                        TransportSendListener.class, to, new Object[] {answer}, new Woven.Call() {
                                            public Object run() {
                                                listener.onReceiveResponse(answer);
                                                return null;
                                            }
                                        });
                            }
                        } catch (PipelineException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                };
                RequestMetaData metadata = new RequestMetaData();
                XmlObjectSource payload = new XmlObjectSource(request);
                MessageSender.SendContext context = new MessageSender.SendContext(business, op);
                Object[] args = {metadata, payload, listener, business, context};
                process(ACTIONS + "SplitJoinRequest$Log11gPS2Invocation", method(MessageSender.class, "send",
                        RequestMetaData.class, XmlObjectSource.class, TransportSendListener.class, ServiceRef.class,
                        MessageSender.SendContext.class), sender, args);
                sender.send(metadata, payload, listener, business, context);
            }

            public void onResponse(MessageExchange messageExchange, Message reply, Fault fault) {
                System.out.println("branch " + business.getFullName() + ": " + result[0]);
            }
        };
        try {
            process(ACTIONS + "SplitJoinRequest$LogFlowInvocation", method(OutboundDispatcher.class, "dispatch",
                    MessageExchange.class), dispatcher, new Object[] {exchange});
            dispatcher.dispatch(exchange);
            call(ACTIONS + "SplitJoinResponse$LogFlowInvocation", method(OutboundDispatcher.class, "onResponse",
                    MessageExchange.class, Message.class, Fault.class), OutboundDispatcher.class, dispatcher,
                    new Object[] {exchange, new Message(), null}, new Woven.Call() {
                        public Object run() {
                            dispatcher.onResponse(exchange, new Message(), null);
                            return null;
                        }
                    });
        } catch (PipelineException e) {
            throw new IllegalStateException(e);
        }
        return result[0];
    }

    private static Method method(Class<?> cls, String name, Class<?>... parameterTypes) {
        try {
            return cls.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Around advice of a woven method's execution, in a pipeline: its failures are the pipeline's. */
    private static void call(String action, Method method, Class<?> woven, Object target, Object[] args, Woven.Call call)
            throws PipelineException {
        try {
            Woven.around(action, Woven.execution(method), woven, target, args, call);
        } catch (PipelineException e) {
            throw e;
        } catch (Throwable t) {
            throw new IllegalStateException(t);
        }
    }

    /** Before advice of a woven method's execution (the hooks throw only in the engine's unit tests). */
    private static void process(String action, Method method, Object target, Object[] args) {
        try {
            Woven.process(action, Woven.execution(method), method.getDeclaringClass(), target, args, null);
        } catch (Throwable t) {
            throw new IllegalStateException(t);
        }
    }
}
