package example;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.Remote;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.TextMessage;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.hornetq.core.client.impl.ClientMessageImpl;
import org.hornetq.jms.client.HornetQTextMessage;

import com.bea.alsb.flow.messaging.dispatcher.servicebus.MessageSender;
import com.bea.alsb.flow.messaging.dispatcher.servicebus.OutboundDispatcherDelegate;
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
import com.bea.wli.sb.transports.client.impl.SBClientConnection;
import com.bea.wli.sb.transports.ejb.EJBOutboundConnection;
import com.bea.wli.sb.transports.jejb.JEJBOutboundConnection;
import com.bea.wli.sb.transports.jms.JmsAsyncResponseMDB;
import com.bea.wli.sb.transports.jms.JmsEndPointConfiguration;
import com.bea.wli.sb.transports.jms.JmsInboundMDB;
import com.bea.wli.sb.transports.jms.JmsOutboundMessageContext;
import com.bea.wli.sb.transports.sb.SBOutboundConnection;
import com.bea.wli.sb.transports.sb.bean.SBDispatcher;

import weblogic.ejb.container.internal.RemoteBusinessIntfProxy;
import weblogic.rjvm.JVMID;
import weblogic.rmi.extensions.server.RemoteReference;
import weblogic.rmi.internal.StubInfo;
import weblogic.rmi.internal.StubInfoIntf;

/**
 * The service bus's jobs, the bus played by the example on its stand-ins:
 * <pre>
 *   osb &lt;proxy&gt; &lt;business&gt; &lt;op&gt; &lt;request-xml&gt; &lt;response-xml|fail:text&gt; [sb|ejb|jejb|jms]
 *   osb-splitjoin &lt;proxy&gt; &lt;splitjoin&gt; &lt;op&gt; &lt;request-xml&gt; &lt;business&gt;=&lt;response-xml|fail:text&gt;... [old]
 * </pre>
 * The proxy default/&lt;proxy&gt; (http, URI /&lt;proxy&gt;) routes the request to a business service at
 * http://localhost:9090/&lt;business&gt;, or to the split-join default/&lt;splitjoin&gt; (flow transport), whose flow
 * sends it to each business service on a thread of its own and joins their responses (old: through the older
 * send). Over sb, ejb or jejb the business service's transport reaches its server, a JVM at localhost:7001, through
 * a stub; over jms the proxy listens on its queue, the business service's reply comes to the bus's reply listener.
 */
final class Osb {

    static final List<String> JOBS = Arrays.asList("osb", "osb-splitjoin");

    private static final String ACTIONS = "com.raldevik.nanoagent.esb.osb11g.wldf.";

    private Osb() {
    }

    static void run(String job, String[] input) throws Throwable {
        String transport = "osb".equals(job) && input.length > 5 ? input[5] : "http";
        boolean jms = "jms".equals(transport);
        final ServiceRef proxy = service(input[0], jms ? "jms" : "http", (jms ? "jms://localhost:8080/" : "/") + input[0],
                true);
        MessageContext message;
        RouterContext router;
        if ("osb".equals(job)) {
            ServiceRef business = service(input[1], transport, address(transport, input[1]), false);
            message = new MessageContext(new Endpoint(proxy), new Endpoint(business));
            router = router(message, input[4], transport);
        } else {
            boolean old = !input[input.length - 1].contains("=");
            ServiceRef splitJoin = service(input[1], "flow", "flow:default/" + input[1], false);
            message = new MessageContext(new Endpoint(proxy), new Endpoint(splitJoin));
            router = splitJoin(message, input[2], Arrays.copyOfRange(input, 4, input.length - (old ? 1 : 0)), old);
        }
        message.setVariableValue("operation", input[2]);
        message.setVariableValue("body", input[3]);
        message.setVariableValue("messageID", "1");
        if (jms) {
            jms(router, message, text(input[0], input[3]), text(input[1] + "Reply", input[4]));
        } else {
            proxy(router, message);
        }
    }

    /** A service in the service cache, under the project "default"; a JMS service's destination is a queue. */
    private static ServiceRef service(String name, String transport, String uri, boolean proxy) {
        ServiceRef ref = new ServiceRef("default/" + name);
        ServiceCache.getInstance().put(new Service(ref, new TransportEndPoint("jms".equals(transport)
                ? new JmsEndPointConfiguration(transport, uri, true) : new EndPointConfiguration(transport, uri)), proxy));
        return ref;
    }

    /** A business service's URI: sb, ejb and jejb name the JNDI provider of its server ("remote"). */
    private static String address(String transport, String name) {
        if ("http".equals(transport) || "jms".equals(transport)) {
            return transport + "://localhost:9090/" + name;
        }
        return "sb".equals(transport) ? "sb://remote/" + name : transport + ":remote:" + name;
    }

    /**
     * The proxy's pipeline: the request pipeline routes the message and, but over JMS, takes the business service's
     * response; the response pipeline answers the client.
     */
    private static PipelineContextImpl pipeline(final boolean receives) {
        return new PipelineContextImpl(true, Boolean.TRUE) {
            public void execute(RouterContext routerContext, MessageContext messageContext) throws PipelineException {
                ServiceRef target = messageContext.getOutbound().getServiceRef();
                dispatch(routerContext, target, messageContext);
                if (receives) {
                    receive(routerContext, target, messageContext, null);
                }
            }

            public void respond(RouterContext routerContext) throws PipelineException {
                System.out.println("response: " + routerContext.getMessageContext().getVariableValue("body"));
            }
        };
    }

    private static void proxy(final RouterContext router, final MessageContext message) throws Throwable {
        PipelineContextImpl pipeline = pipeline(true);
        try {
            execute(pipeline, router, message);
            respond(pipeline, router);
        } catch (PipelineException e) {
            System.out.println("error: " + e.getMessage());
        }
    }

    private static void execute(final PipelineContextImpl pipeline, final RouterContext router,
            final MessageContext message) throws Throwable {
        Woven.around(ACTIONS + "ProxyServiceRequest$LogInvocation", Woven.execution(method(PipelineContextImpl.class,
                "execute", RouterContext.class, MessageContext.class)), PipelineContextImpl.class, pipeline,
                new Object[] {router, message}, new Woven.Call() {
                    public Object run() throws Throwable {
                        pipeline.execute(router, message);
                        return null;
                    }
                });
    }

    private static void respond(final PipelineContextImpl pipeline, final RouterContext router) throws Throwable {
        Woven.around(ACTIONS + "ProxyServiceResponse$LogInvocation", Woven.execution(method(PipelineContextImpl.class,
                "respond", RouterContext.class)), PipelineContextImpl.class, pipeline, new Object[] {router},
                new Woven.Call() {
                    public Object run() throws Throwable {
                        pipeline.respond(router);
                        return null;
                    }
                });
    }

    /**
     * A JMS proxy: the transport's listener of its queue hands the request to the request pipeline, which sends it
     * to the business service's queue; the reply comes to the bus's reply listener on a thread of its own, which
     * hands it to the route in a JMS outbound context and runs the response pipeline.
     */
    private static void jms(final RouterContext router, final MessageContext message, final TextMessage request,
            final TextMessage reply) throws Throwable {
        final PipelineContextImpl pipeline = pipeline(false);
        final JmsInboundMDB inbound = new JmsInboundMDB() {
            public void onMessage(javax.jms.Message received) {
                listen(new Woven.Call() {
                    public Object run() throws Throwable {
                        execute(pipeline, router, message);
                        return null;
                    }
                });
            }
        };
        Woven.around(ACTIONS + "ProxyServiceResponse$TraceJMSTransport", Woven.execution(method(JmsInboundMDB.class,
                "onMessage", javax.jms.Message.class)), JmsInboundMDB.class, inbound, new Object[] {request},
                new Woven.Call() {
                    public Object run() {
                        inbound.onMessage(request);
                        return null;
                    }
                });
        final JmsAsyncResponseMDB replies = new JmsAsyncResponseMDB() {
            public void onMessage(final javax.jms.Message received) {
                listen(new Woven.Call() {
                    public Object run() throws Throwable {
                        receive(router, message.getOutbound().getServiceRef(), message,
                                new JmsOutboundMessageContext(received));
                        respond(pipeline, router);
                        return null;
                    }
                });
            }
        };
        Thread listener = new Thread(new Runnable() {
            public void run() {
                listen(new Woven.Call() {
                    public Object run() throws Throwable {
                        return Woven.around("com.raldevik.nanoagent.jms.weblogic.wldf.OsbJmsAsyncResponseMDBAction",
                                Woven.execution(method(JmsAsyncResponseMDB.class, "onMessage", javax.jms.Message.class)),
                                JmsAsyncResponseMDB.class, replies, new Object[] {reply}, new Woven.Call() {
                                    public Object run() {
                                        replies.onMessage(reply);
                                        return null;
                                    }
                                });
                    }
                });
            }
        });
        listener.start();
        listener.join();
    }

    /** A listener's work: a failure of the pipeline is printed. */
    private static void listen(Woven.Call work) {
        try {
            work.run();
        } catch (PipelineException e) {
            System.out.println("error: " + e.getMessage());
        } catch (Throwable t) {
            throw new IllegalStateException(t);
        }
    }

    /** A text message that came from a queue. */
    private static TextMessage text(final String queue, String text) throws JMSException {
        TextMessage message = new HornetQTextMessage(new ClientMessageImpl(HornetQTextMessage.TYPE, true, 0,
                System.currentTimeMillis(), (byte) 4, 1024), null);
        message.clearBody();
        message.setText(text);
        message.setJMSDestination(new Queue() {
            public String getQueueName() {
                return queue;
            }

            public String toString() {
                return queue;
            }
        });
        return message;
    }

    /**
     * Routes to a business service that answers with the response, or fails with the text after "fail:"; over JMS
     * the response is the reply the JMS outbound context holds.
     */
    private static RouterContext router(MessageContext message, final String response, final String transport) {
        return new RouterContext(message) {
            public void dispatch(ServiceRef service, MessageContext messageContext, TransportSendListener listener)
                    throws PipelineException {
                connect(transport, service, messageContext);
                if (response.startsWith("fail:") && !"jms".equals(transport)) {
                    throw new PipelineException(response.substring("fail:".length()));
                }
            }

            public void receive(ServiceRef service, MessageContext messageContext, ResponseMetaData metadata,
                    Source payload, Object outboundContext) throws PipelineException {
                String reply = response;
                if (outboundContext instanceof JmsOutboundMessageContext) {
                    try {
                        reply = ((TextMessage) ((JmsOutboundMessageContext) outboundContext).getMessage()).getText();
                    } catch (JMSException e) {
                        throw new IllegalStateException(e);
                    }
                    if (reply.startsWith("fail:")) {
                        throw new PipelineException(reply.substring("fail:".length()));
                    }
                }
                messageContext.setVariableValue("body", reply);
            }
        };
    }

    /**
     * The transport's part in a dispatch: over sb, ejb and jejb it reaches the business service's server through a
     * stub (the SB transport's dispatcher, the EJB looked up: an EJB 3 business object over ejb, the EJB 2 object
     * itself over jejb).
     */
    private static void connect(String transport, final ServiceRef service, MessageContext message)
            throws PipelineException {
        if ("sb".equals(transport)) {
            SBOutboundConnection connection = new SBOutboundConnection(
                    new SBClientConnection(new RemoteDispatcher(remote(service)))) {
                public void send(MessageContext messageContext) {
                }
            };
            process(ACTIONS + "BusinessServiceRequest$TraceSBTransport", method(SBOutboundConnection.class, "send",
                    MessageContext.class), connection, new Object[] {message});
            connection.send(message);
        } else if ("ejb".equals(transport)) {
            final EJBOutboundConnection connection = new EJBOutboundConnection() {
                public Object lookup(String jndiName) {
                    return Proxy.newProxyInstance(Osb.class.getClassLoader(), new Class[] {Remote.class},
                            new RemoteBusinessIntfProxy(stub(remote(service))));
                }
            };
            call(ACTIONS + "BusinessServiceResponse$TraceEJBTransport", method(EJBOutboundConnection.class, "lookup",
                    String.class), EJBOutboundConnection.class, connection, new Object[] {service.getFullName()},
                    new Woven.Call() {
                        public Object run() {
                            return connection.lookup(service.getFullName());
                        }
                    });
        } else if ("jejb".equals(transport)) {
            final JEJBOutboundConnection connection = new JEJBOutboundConnection() {
                public Object lookup(String providerName, String jndiName, Boolean ejb30) {
                    return stub(remote(service));
                }
            };
            call(ACTIONS + "BusinessServiceResponse$TraceJEJBTransport", method(JEJBOutboundConnection.class, "lookup",
                    String.class, String.class, Boolean.class), JEJBOutboundConnection.class, connection,
                    new Object[] {"remote", service.getFullName(), Boolean.FALSE}, new Woven.Call() {
                        public Object run() {
                            return connection.lookup("remote", service.getFullName(), Boolean.FALSE);
                        }
                    });
        }
    }

    /** The stub information of an object of the business service's server, a JVM at localhost:7001. */
    private static StubInfo remote(ServiceRef service) {
        return new StubInfo(new RemoteReference() {
            public Object getHostID() {
                return new JVMID("localhost", 7001, new int[] {7001, -1}, false);
            }
        }, service.getFullName() + "_Stub");
    }

    private static StubInfoIntf stub(final StubInfo stubInfo) {
        return new StubInfoIntf() {
            public StubInfo getStubInfo() {
                return stubInfo;
            }
        };
    }

    /** The SB transport's dispatcher: a stub of the server's. */
    private static final class RemoteDispatcher extends SBDispatcher implements StubInfoIntf {
        private final StubInfo stubInfo;

        RemoteDispatcher(StubInfo stubInfo) {
            this.stubInfo = stubInfo;
        }

        public StubInfo getStubInfo() {
            return stubInfo;
        }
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

    private static void receive(final RouterContext router, final ServiceRef target, final MessageContext message,
            final Object outboundContext) throws PipelineException {
        final ResponseMetaData metadata = new ResponseMetaData();
        call(ACTIONS + "BusinessServiceResponse$LogInvocation", method(RouterContext.class, "receive", ServiceRef.class,
                MessageContext.class, ResponseMetaData.class, Source.class, Object.class), RouterContext.class, router,
                new Object[] {target, message, metadata, null, outboundContext}, new Woven.Call() {
                    public Object run() throws Throwable {
                        router.receive(target, message, metadata, null, outboundContext);
                        return null;
                    }
                });
    }

    /**
     * Routes to a split-join: the flow engine starts an instance of the flow, which sends the request to each
     * business service (branches "name=response" or "name=fail:text") on its own thread and joins the responses.
     */
    private static RouterContext splitJoin(MessageContext message, final String op, final String[] branches,
            final boolean old) {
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
                                            "http://localhost:9090/" + parts[0], false), op, request, parts[1], old);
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
     * transport (old: the older send, its dispatch context and an XML object) and the business service's response
     * or error coming back to the send's listener.
     */
    private static String invoke(OpaqueCorrelation flow, final ServiceRef business, final String op,
            final String request, final String response, final boolean old) {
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
                RequestMetaData metadata = new RequestMetaData();
                if (old) {
                    OutboundDispatcherDelegate delegate = new OutboundDispatcherDelegate() {
                        public void send(RequestMetaData metadata, XmlObject payload, TransportSendListener to,
                                ServiceRef target, DispatchContext context) {
                            answer(to, response);
                        }
                    };
                    XmlObject payload = parse(request);
                    OutboundDispatcherDelegate.DispatchContext context =
                            new OutboundDispatcherDelegate.DispatchContext(business, op);
                    process(ACTIONS + "SplitJoinRequest$LogInvocation", method(OutboundDispatcherDelegate.class, "send",
                            RequestMetaData.class, XmlObject.class, TransportSendListener.class, ServiceRef.class,
                            OutboundDispatcherDelegate.DispatchContext.class), delegate,
                            new Object[] {metadata, payload, listener, business, context});
                    delegate.send(metadata, payload, listener, business, context);
                    return;
                }
                MessageSender sender = new MessageSender() {
                    public void send(RequestMetaData metadata, XmlObjectSource payload, TransportSendListener to,
                            ServiceRef target, SendContext context) {
                        answer(to, response);
                    }
                };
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

    /** The business service's response or error coming back to the send's listener. */
    private static void answer(final TransportSendListener to, final String response) {
        final OutboundTransportMessageContext answer = new OutboundTransportMessageContext(new XmlObjectSource(response));
        try {
            if (response.startsWith("fail:")) {
                call(ACTIONS + "SplitJoinResponse$LogFault", method(TransportSendListener.class, "onError",
                        OutboundTransportMessageContext.class, String.class, String.class), TransportSendListener.class,
                        to, new Object[] {answer, "500", response.substring("fail:".length())}, new Woven.Call() {
                            public Object run() {
                                to.onError(answer, "500", response.substring("fail:".length()));
                                return null;
                            }
                        });
            } else {
                call(ACTIONS + "SplitJoinResponse$LogInvocation", method(TransportSendListener.class, "onReceiveResponse",
                        OutboundTransportMessageContext.class), TransportSendListener.class, to, new Object[] {answer},
                        new Woven.Call() {
                            public Object run() {
                                to.onReceiveResponse(answer);
                                return null;
                            }
                        });
            }
        } catch (PipelineException e) {
            throw new IllegalStateException(e);
        }
    }

    private static XmlObject parse(String xml) {
        try {
            return XmlObject.Factory.parse(xml);
        } catch (XmlException e) {
            throw new IllegalArgumentException(e);
        }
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
