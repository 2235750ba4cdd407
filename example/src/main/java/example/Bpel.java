package example;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import javax.wsdl.Binding;
import javax.wsdl.Definition;
import javax.wsdl.Input;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Output;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.factory.WSDLFactory;
import javax.xml.namespace.QName;

import com.collaxa.cube.engine.CubeContext;
import com.collaxa.cube.engine.ICubeContext;
import com.collaxa.cube.engine.core.CubeInstance;
import com.collaxa.cube.engine.core.ICubeProcess;
import com.collaxa.cube.engine.core.IScopeContext;
import com.collaxa.cube.engine.core.IScopeImpl;
import com.collaxa.cube.engine.core.IWorkItemImpl;
import com.collaxa.cube.engine.core.WorkItem;
import com.collaxa.cube.engine.core.WorkItemKey;
import com.collaxa.cube.engine.core.map.ICubeMap;
import com.collaxa.cube.engine.core.map.ICubeNode;
import com.collaxa.cube.engine.delivery.DeliveryService;
import com.collaxa.cube.engine.ext.wmp.BPELInvokeWMP;
import com.collaxa.cube.engine.ext.wmp.BPELReceiveWMP;
import com.collaxa.cube.engine.ext.wmp.BPELReplyWMP;
import com.collaxa.cube.engine.types.bpel.CXMessageVariable;
import com.collaxa.cube.engine.types.bpel.CXPartnerLink;
import com.collaxa.cube.engine.types.bpel.PartnerLinkBinding;
import com.collaxa.cube.ws.WSIFInvoker;
import com.collaxa.cube.ws.wsdl.WSDLManager;
import com.oracle.bpel.client.BPELFault;
import com.oracle.bpel.client.BPELProcessId;
import com.oracle.bpel.client.NormalizedMessage;
import com.oracle.bpel.client.delivery.CallStatus;

import oracle.webservices.provider.MessageContext;
import oracle.webservices.provider.Provider;
import oracle.xml.parser.v2.XMLElement;

/**
 * The process engine's jobs, the engine played by the example on its stand-ins:
 * <pre>
 *   bpel &lt;process&gt; &lt;op&gt; &lt;request-xml&gt; &lt;reply-xml|fault:text&gt; [&lt;partner&gt; &lt;partner-op&gt; &lt;partner-reply-xml&gt; [async]]
 *   bpel-callback &lt;process&gt; &lt;partner&gt; &lt;op&gt; &lt;payload-xml&gt;
 * </pre>
 * A process of the domain http://localhost:8080/bpel/default, revision 1.0, namespace urn:example:bpel:&lt;process&gt;,
 * is called by a client, calls its partner at http://localhost:8080/partner/&lt;partner&gt; and replies or throws a
 * fault (async: the invoke does not block, the partner's reply comes as the callback that completes it); or a
 * partner's callback reaches the process at the address of its role &lt;partner&gt;Callback.
 */
final class Bpel {

    static final List<String> JOBS = Arrays.asList("bpel", "bpel-callback");

    private static final String ACTIONS = "com.raldevik.nanoagent.bpel.wldf.";
    private static final String DOMAIN = "http://localhost:8080/bpel/default";
    private static final String REVISION = "1.0";
    private static final String INSTANCE = "1";

    private Bpel() {
    }

    static void run(String job, String[] input) throws Throwable {
        if ("bpel".equals(job)) {
            process(input[0], input[1], input[2], input[3], Arrays.copyOfRange(input, 4, input.length));
        } else {
            callback(input[0], input[1], input[2], input[3]);
        }
    }

    /** A client's request reaches the process through the web-service provider and the delivery service. */
    private static void process(final String process, final String op, String request, final String reply,
            final String[] partner) throws Throwable {
        final String url = DOMAIN + "/" + process + "/" + REVISION;
        final IScopeImpl root = new IScopeImpl();
        final ICubeProcess processClass = new ICubeProcess(process, Collections.<String, ICubeMap>emptyMap());
        final CubeInstance instance = new CubeInstance(INSTANCE, process, REVISION, processClass, new IScopeContext(root));
        WSDLManager wsdls = new WSDLManager();
        wsdls.putProcessWSDL(process, wsdl(process, op, true, url));
        final CubeContext ctx = context(wsdls, instance);
        ctx.putInEnvironment("__is-sync-operation", Boolean.TRUE);

        final DeliveryService delivery = new DeliveryService() {
            public void post(String domain, String processId, String operation, Map properties, NormalizedMessage message)
                    throws Exception {
                Object[] args = {instance, operation, message, ctx};
                before("BeforeInvokeMethodAction", method(ICubeProcess.class, "invokeMethod", CubeInstance.class,
                        String.class, NormalizedMessage.class, ICubeContext.class), processClass, args);
                processClass.invokeMethod(instance, operation, message, ctx);
                if (partner.length >= 3) {
                    invokePartner(process, partner[0], partner[1], (Map) root.getObject(operation), partner[2],
                            partner.length == 4 && "async".equals(partner[3]), ctx);
                }
                WorkItem workItem = new WorkItem(instance);
                if (reply.startsWith("fault:")) {
                    throwFault(workItem, new BPELFault(reply.substring("fault:".length())), ctx);
                } else {
                    root.declare("reply");
                    root.set("reply", variable(reply));
                    BPELReplyWMP performer = new BPELReplyWMP("reply");
                    before("BeforeReplyAction", method(BPELReplyWMP.class, "perform", WorkItem.class,
                            IScopeImpl.class, ICubeContext.class), performer, new Object[] {workItem, root, ctx});
                    System.out.println("reply: " + print((Map) performer.perform(workItem, root, ctx)));
                }
            }
        };
        Provider provider = new Provider() {
            public void processMessage(MessageContext context) throws Exception {
                NormalizedMessage message = new NormalizedMessage(variable((String) context.getProperty("payload")));
                Object[] args = {"default", process, op, new HashMap<String, Object>(), message};
                before("ProcessOnRequestAction", method(DeliveryService.class, "post", String.class, String.class,
                        String.class, Map.class, NormalizedMessage.class), delivery, args);
                delivery.post("default", process, op, new HashMap<String, Object>(), message);
            }

            public SOAPMessage processMessage(SOAPMessage soap, MessageContext context) throws SOAPException {
                throw new UnsupportedOperationException("the process is posted from the message context");
            }
        };
        MessageContext context = new MessageContext();
        context.setProperty("transport.http.requestURL", url);
        context.setProperty("transport.http.remoteHost", "127.0.0.1");
        context.setProperty("payload", request);
        before("BeforeProcessBpelMessageAction", method(Provider.class, "processMessage", MessageContext.class),
                provider, new Object[] {context});
        provider.processMessage(context);
    }

    /**
     * The process's invoke activity: its request to the partner, whose reply comes back in the outputs, or
     * (non-blocking) in the callback that completes the invoke.
     */
    private static void invokePartner(String process, String partner, String op, Map<String, XMLElement> request,
            String partnerReply, boolean async, CubeContext ctx) throws Exception {
        String address = "http://localhost:8080/partner/" + partner;
        final Definition partnerWsdl = wsdl(partner, op, true, address);
        String ns = partnerWsdl.getTargetNamespace();
        String conversation = DOMAIN + "/" + process + "/" + REVISION + "/" + INSTANCE + "/" + partner;
        Map<String, String> binding = new HashMap<String, String>();
        if (async) {
            binding.put("nonBlockingInvoke", "true");
        }
        final CXPartnerLink link = new CXPartnerLink(null, null, new QName(ns, partner),
                new QName(ns, partner + "PortType"), address, new PartnerLinkBinding(binding), conversation);
        final CXMessageVariable input = new CXMessageVariable();
        input.putAll(request);
        final Map<String, Object> outputs = new HashMap<String, Object>();
        final Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("process-id", new BPELProcessId(process, REVISION));
        final WSIFInvoker invoker = new WSIFInvoker(async ? new CXMessageVariable() : variable(partnerReply));
        final Object[] args = {op, partnerWsdl, input, outputs, link, properties, ctx};
        Method invoke = method(WSIFInvoker.class, "invoke", String.class, Definition.class, CXMessageVariable.class,
                Map.class, CXPartnerLink.class, Map.class, ICubeContext.class);
        before("BeforeInvokeActivityAction", invoke, invoker, args);
        try {
            Woven.around(ACTIONS + "OnWsifInvokeAction", Woven.execution(invoke), WSIFInvoker.class, invoker, args,
                    new Woven.Call() {
                        public Object run() throws Throwable {
                            invoker.invoke((String) args[0], partnerWsdl, input, outputs, link, properties,
                                    (ICubeContext) args[6]);
                            return null;
                        }
                    });
        } catch (Throwable t) {
            throw exception(t);
        }
        if (async) {
            outputs.putAll(invokeCallback(conversation, variable(partnerReply), ctx));
        }
        System.out.println("partner reply: " + print(outputs));
    }

    /** The partner's callback reaches the work item of the conversation's non-blocking invoke and completes it. */
    @SuppressWarnings("unchecked")
    private static Map<String, XMLElement> invokeCallback(String conversation, Map<String, XMLElement> reply,
            CubeContext ctx) throws Exception {
        CubeInstance instance = (CubeInstance) ctx.getFromEnvironment("__cube-instance");
        IWorkItemImpl workItem = new IWorkItemImpl(instance, new WorkItemKey("invoke"),
                instance.getScopeContext().getRootScope(), conversation);
        ctx.putInEnvironment("__OUTPUT", new CallStatus(reply, null));
        BPELInvokeWMP invoke = new BPELInvokeWMP();
        before("BeforeInvokeActivityCallbackAction", method(BPELInvokeWMP.class, "handleCallback", IWorkItemImpl.class,
                Object.class, ICubeContext.class), invoke, new Object[] {workItem, reply, ctx});
        return (Map<String, XMLElement>) invoke.handleCallback(workItem, reply, ctx);
    }

    private static void throwFault(WorkItem workItem, BPELFault fault, CubeContext ctx) throws Exception {
        before("BeforeWorkItemThrowExceptionAction", method(WorkItem.class, "throwException", BPELFault.class,
                CubeContext.class), workItem, new Object[] {fault, ctx});
        try {
            workItem.throwException(fault, ctx);
        } catch (BPELFault e) {
            System.out.println("fault: " + e.getMessage());
        }
    }

    /** A partner's callback reaches the receive activity of a process instance waiting for it. */
    private static void callback(String process, String partner, String op, String payload) throws Throwable {
        String url = DOMAIN + "/" + process + "/" + REVISION;
        BPELReceiveWMP receive = new BPELReceiveWMP(op);
        ICubeMap map = new ICubeMap(Collections.singletonMap("receive", new ICubeNode(receive)));
        ICubeProcess processClass = new ICubeProcess(process, Collections.singletonMap("receive", map));
        CubeInstance instance = new CubeInstance(INSTANCE, process, REVISION, processClass,
                new IScopeContext(new IScopeImpl()));
        WSDLManager wsdls = new WSDLManager();
        wsdls.putProcessWSDL(process, wsdl(process, op, false, url));
        String partnerAddress = "http://localhost:8080/partner/" + partner;
        Definition partnerWsdl = wsdl(partner + "Callback", op, false, url + "/" + partner + "Callback");
        partnerWsdl.setDocumentBaseURI(partnerAddress + "?WSDL");
        wsdls.putPartnerWSDL(process, partner, partnerWsdl);
        String ns = partnerWsdl.getTargetNamespace();
        CXPartnerLink link = new CXPartnerLink(new QName("urn:example:bpel:" + process, partner + "Callback"),
                url + "/" + partner + "Callback",
                new QName(ns, partner), new QName(ns, partner + "PortType"), partnerAddress,
                new PartnerLinkBinding(new HashMap<String, String>()), url + "/" + INSTANCE + "/" + partner);
        IScopeImpl scope = new IScopeImpl();
        scope.declare(partner);
        scope.set(partner, link);
        CubeContext ctx = context(wsdls, instance);
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("partner-link-name", partner);
        properties.put("role-name", partner + "Callback");
        ctx.putInEnvironment("__call-properties", properties);
        ctx.putInEnvironment("__call-payload", variable(payload));
        IWorkItemImpl workItem = new IWorkItemImpl(instance, new WorkItemKey("receive"), scope, INSTANCE + "-receive");
        before("BeforeReceiveActivityCallbackAction", method(BPELReceiveWMP.class, "handleCallback",
                IWorkItemImpl.class, ICubeContext.class), receive, new Object[] {workItem, ctx});
        System.out.println("callback: " + print((Map) receive.handleCallback(workItem, ctx)));
    }

    private static CubeContext context(WSDLManager wsdls, CubeInstance instance) {
        CubeContext ctx = new CubeContext();
        ctx.bind("__domain-url", DOMAIN);
        ctx.bind("__wsdl-mgr", wsdls);
        ctx.putInEnvironment("__cube-instance", instance);
        return ctx;
    }

    /** A WSDL of one service with one operation on a SOAP port; names from the service, namespace urn:example:bpel:&lt;name&gt;. */
    private static Definition wsdl(String name, String op, boolean twoWay, String address) throws WSDLException {
        String ns = "urn:example:bpel:" + name;
        Definition def = WSDLFactory.newInstance().newDefinition();
        def.setQName(new QName(ns, name));
        def.setTargetNamespace(ns);
        def.addNamespace("tns", ns);
        def.addNamespace("xsd", "http://www.w3.org/2001/XMLSchema");
        def.addNamespace("soap", "http://schemas.xmlsoap.org/wsdl/soap/");
        PortType portType = def.createPortType();
        portType.setQName(new QName(ns, name + "PortType"));
        portType.setUndefined(false);
        Operation operation = def.createOperation();
        operation.setName(op);
        operation.setUndefined(false);
        Input input = def.createInput();
        input.setMessage(message(def, op + "Request"));
        operation.setInput(input);
        if (twoWay) {
            Output output = def.createOutput();
            output.setMessage(message(def, op + "Response"));
            operation.setOutput(output);
        }
        portType.addOperation(operation);
        def.addPortType(portType);
        Binding binding = def.createBinding();
        binding.setQName(new QName(ns, name + "Binding"));
        binding.setPortType(portType);
        binding.setUndefined(false);
        def.addBinding(binding);
        Port port = def.createPort();
        port.setName(name + "Port");
        port.setBinding(binding);
        SOAPAddress soapAddress = (SOAPAddress) def.getExtensionRegistry().createExtension(Port.class,
                new QName("http://schemas.xmlsoap.org/wsdl/soap/", "address"));
        soapAddress.setLocationURI(address);
        port.addExtensibilityElement(soapAddress);
        Service service = def.createService();
        service.setQName(new QName(ns, name));
        service.addPort(port);
        def.addService(service);
        return def;
    }

    /** A message of one part, "payload". */
    private static Message message(Definition def, String name) {
        Message message = def.createMessage();
        message.setQName(new QName(def.getTargetNamespace(), name));
        message.setUndefined(false);
        Part part = def.createPart();
        part.setName("payload");
        part.setTypeName(new QName("http://www.w3.org/2001/XMLSchema", "anyType"));
        message.addPart(part);
        def.addMessage(message);
        return message;
    }

    private static CXMessageVariable variable(String xml) {
        CXMessageVariable variable = new CXMessageVariable();
        variable.put("payload", new XMLElement(xml));
        return variable;
    }

    /** The text of a message's part "payload". */
    private static String print(Map<?, ?> parts) throws java.io.IOException {
        java.io.StringWriter out = new java.io.StringWriter();
        ((XMLElement) parts.get("payload")).print(out);
        return out.toString();
    }

    private static Method method(Class<?> cls, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        return cls.getMethod(name, parameterTypes);
    }

    /** A hook's throwable as the Exception a host's method declares (the hooks throw only in the engine's unit tests). */
    static Exception exception(Throwable t) {
        return t instanceof Exception ? (Exception) t : new IllegalStateException(t);
    }

    /** Before advice of a woven method's execution. */
    private static void before(String action, Method method, Object target, Object[] args) throws Exception {
        try {
            Woven.process(ACTIONS + action, Woven.execution(method), method.getDeclaringClass(), target, args, null);
        } catch (Throwable t) {
            throw exception(t);
        }
    }
}
