package example;

import java.io.StringReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.Context;
import javax.resource.cci.Record;
import javax.security.auth.Subject;
import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Input;
import javax.wsdl.Message;
import javax.wsdl.OperationType;
import javax.wsdl.Output;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.wsdl.factory.WSDLFactory;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import com.oracle.btm.repackaged.instrumentor.instrumentation.JoinPoint;

import oracle.bpel.services.workflow.fabric.WorkflowServiceEngine;
import oracle.bpel.services.workflow.task.model.TaskImpl;
import oracle.bpel.services.workflow.task.notification.TaskNotificationPublisher;
import oracle.fabric.blocks.BPELServiceEngine;
import oracle.fabric.blocks.BPMNServiceEngine;
import oracle.fabric.blocks.BindingType;
import oracle.fabric.blocks.BusinessRulesServiceEngine;
import oracle.fabric.blocks.ImplementationType;
import oracle.fabric.blocks.MediatorServiceEngine;
import oracle.fabric.blocks.ServiceEngine;
import oracle.fabric.blocks.SpringServiceEngine;
import oracle.fabric.blocks.event.ComponentId;
import oracle.fabric.common.BusinessEvent;
import oracle.fabric.blocks.ReferenceTarget;
import oracle.fabric.blocks.mesh.FabricMesh;
import oracle.fabric.common.InvocationContext;
import oracle.fabric.common.NormalizedMessage;
import oracle.fabric.common.Operation;
import oracle.fabric.common.wsdl.WSDLManager;
import oracle.fabric.composite.model.ComponentModel;
import oracle.fabric.composite.model.ComponentTypeModel;
import oracle.fabric.composite.model.CompositeModel;
import oracle.fabric.composite.model.DirectBindingModel;
import oracle.fabric.composite.model.InterfaceTypeModel;
import oracle.fabric.composite.model.JavaInterfaceModel;
import oracle.fabric.composite.model.ReferenceModel;
import oracle.fabric.composite.model.ServiceModel;
import oracle.fabric.composite.model.WsBindingModel;
import oracle.fabric.composite.model.WsdlInterfaceModel;
import oracle.integration.platform.blocks.PathInfo;
import oracle.integration.platform.blocks.adapter.AdapterExternalBindingComponent;
import oracle.integration.platform.blocks.adapter.fw.jca.mdb.AdapterServiceMDB;
import oracle.integration.platform.blocks.adapter.fw.jca.mdb.JcaBindingInfo;
import oracle.integration.platform.blocks.direct.DirectEntryBindingComponent;
import oracle.integration.platform.blocks.direct.DirectExternalBindingComponent;
import oracle.integration.platform.blocks.soap.EndpointManager;
import oracle.integration.platform.blocks.soap.WebServiceEntryBindingComponent;
import oracle.integration.platform.blocks.soap.WebServiceExternalBindingComponent;
import oracle.integration.platform.common.NMUtil;
import oracle.integration.platform.kernel.FabricMeshUtils;
import oracle.integration.platform.metrics.DmsMetrics;
import oracle.j2ee.ws.server.provider.ProviderOperation;
import oracle.j2ee.ws.server.provider.ProviderPort;
import oracle.tip.adapter.api.record.XMLRecord;
import oracle.webservices.provider.MessageContext;
import oracle.webservices.provider.ProviderConfig;
import oracle.xml.parser.v2.XMLElement;

/**
 * The SOA fabric's jobs: a composite built from the command line (DN default/&lt;name&gt;!1.0,
 * namespace urn:shop) receives, routes and sends messages through the fabric's bindings. A reply
 * "-" makes a one-way call, "fault:&lt;text&gt;" makes the host throw.
 * <pre>
 *   soa-ws &lt;composite&gt; &lt;service&gt; &lt;request-xml&gt; &lt;reply-xml&gt;
 *   soa-wsa-callback &lt;composite&gt; &lt;reference&gt; &lt;component&gt; &lt;operation&gt; &lt;request-xml&gt;
 *   soa-direct &lt;composite&gt; &lt;service&gt; &lt;operation&gt; &lt;request-xml&gt; &lt;reply-xml&gt;
 *   soa-jca &lt;composite&gt; &lt;service&gt; &lt;operation&gt; &lt;request-xml&gt; [&lt;reply-xml&gt; [&lt;binding mode&gt;]]
 *   soa-callback ws|direct &lt;composite&gt; &lt;service&gt; &lt;operation&gt; &lt;request-xml&gt; [&lt;reply-xml&gt;]
 *   soa-ref wsa|direct|jca &lt;composite&gt; &lt;reference&gt; &lt;operation&gt; &lt;request-xml&gt; [&lt;reply-xml&gt;]
 *   soa-out wsa|ws|direct &lt;composite&gt; &lt;service&gt; &lt;request-xml&gt; &lt;address&gt; &lt;call-xml&gt; &lt;reply-xml&gt; [jrf]
 *   soa-engine bpel|bpmn|mediator|spring|rules|workflow &lt;composite&gt; &lt;component&gt; &lt;operation&gt; &lt;request-xml&gt; [&lt;reply-xml&gt; [direct]]
 *   soa-edn-publish java &lt;event-qname&gt; &lt;payload-xml&gt; [-]
 *   soa-edn-publish soa &lt;event-qname&gt; &lt;payload-xml&gt; &lt;composite&gt; &lt;component&gt; [-]
 *   soa-edn-deliver bpel|mediator &lt;composite&gt; &lt;component&gt; &lt;event-qname&gt; &lt;payload-xml&gt;
 *   soa-hwf-callback &lt;composite&gt; &lt;task component&gt; &lt;operation&gt; &lt;request-xml&gt;
 *   soa-hwf-notify &lt;composite&gt; &lt;task component&gt; &lt;task action&gt; &lt;task-xml&gt;
 * </pre>
 * A service "-" leaves the service out of the path, a component "-" the component. soa-engine ... direct
 * sends the request through the composite's direct entry (service &lt;component&gt;), whose fabric hands
 * the message to the engine on a thread of its own. soa-out wsa ... jrf sends the call with the JRF client's
 * dispatch to the price service of WebServicesJrf, whose answer is the call's reply.
 */
final class Soa {

    static final List<String> JOBS = Arrays.asList("soa-ws", "soa-wsa-callback", "soa-direct", "soa-jca",
            "soa-callback", "soa-ref", "soa-out", "soa-engine", "soa-edn-publish", "soa-edn-deliver", "soa-hwf-callback",
            "soa-hwf-notify");

    private static final String ACTIONS = "com.raldevik.nanoagent.fabric.wldf.";
    static final String NS = "urn:shop";

    /** The composite of this run, with its services, references and components by name. */
    private static CompositeModel composite;
    private static final Map<String, ServiceModel> services = new HashMap<String, ServiceModel>();
    private static final Map<String, ReferenceModel> references = new HashMap<String, ReferenceModel>();
    private static final Map<String, ComponentModel> components = new HashMap<String, ComponentModel>();
    private static final Map<String, List> definitions = new HashMap<String, List>();

    private Soa() {
    }

    static void run(String job, String[] in) throws Throwable {
        // the web-service runtime's SAAJ: Axis 1.4 in stubs.jar
        System.setProperty("javax.xml.soap.MessageFactory", "com.raldevik.org.apache.axis.soap.MessageFactoryImpl");
        if ("soa-ws".equals(job)) {
            build(in[0]);
            wsEntry(in[1], in[2], in[3], null);
        } else if ("soa-wsa-callback".equals(job)) {
            build(in[0]);
            wsaCallback(in[1], in[2], in[3], in[4]);
        } else if ("soa-direct".equals(job)) {
            build(in[0]);
            direct(in[1], in[2], in[3], in[4]);
        } else if ("soa-jca".equals(job)) {
            build(in[0]);
            jca(in[1], in[2], in[3], in.length > 4 ? in[4] : "-", in.length > 5 ? in[5] : "entryPoint");
        } else if ("soa-callback".equals(job)) {
            build(in[1]);
            callback(in[0], in[2], in[3], in[4], in.length > 5 ? in[5] : "-");
        } else if ("soa-ref".equals(job)) {
            build(in[1]);
            reference(in[0], in[2], in[3], in[4], in.length > 5 ? in[5] : "-");
        } else if ("soa-out".equals(job)) {
            build(in[1]);
            outbound(in[0], in[2], in[3], in[4], in[5], in[6], in.length > 7 && "jrf".equals(in[7]));
        } else if ("soa-engine".equals(job)) {
            build(in[1]);
            engine(in[0], in[2], in[3], in[4], in.length > 5 ? in[5] : "-", in.length > 6 && "direct".equals(in[6]));
        } else if ("soa-edn-publish".equals(job)) {
            boolean soa = "soa".equals(in[0]);
            if (soa) {
                build(in[3]);
            }
            ComponentId publisher = soa ? new ComponentId(composite.getDN(), in[4]) : null;
            publish(publisher, in[1], in[2], !"-".equals(in[in.length - 1]));
        } else if ("soa-edn-deliver".equals(job)) {
            build(in[1]);
            deliver(in[0], in[2], in[3], in[4]);
        } else {
            build(in[0]);
            workflow(job, in[1], in[2], in[3]);
        }
    }

    /** Builds the composite and deploys it, so the fabric's managers find it by DN. */
    private static void build(String name) {
        composite = new CompositeModel("default/" + name + "!1.0", name, "default", components, references, services,
                new WSDLManager(definitions));
        FabricMeshUtils.getDeployedCompositesManager().put(composite, true);
    }

    private static FabricMesh mesh() {
        return new FabricMesh(Collections.singletonMap(composite.getName(), composite));
    }

    private static WsdlInterfaceModel wsdlInterface(String name) {
        return new WsdlInterfaceModel(new QName(NS, name + "PortType"), new QName(NS, name + "CallbackPortType"));
    }

    private static ServiceModel service(String name, String bindingMode) {
        ServiceModel service = new ServiceModel(name, wsdlInterface(name), new BindingType("service", bindingMode), composite);
        services.put(name, service);
        return service;
    }

    private static ReferenceModel reference(String name) {
        ReferenceModel reference = new ReferenceModel(wsdlInterface(name), composite);
        references.put(name, reference);
        return reference;
    }

    /** The path of a composite's endpoint: composite, service, component and reference, each "-" left out. */
    private static String path(String... parts) {
        StringBuilder path = new StringBuilder(composite.getName());
        for (String part : parts) {
            if (!"-".equals(part)) {
                path.append('/').append(part);
            }
        }
        return path.toString();
    }

    // ---- the host's replies

    /**
     * The host's work: the reply as a SOAP envelope (or a normalized message), null for "-"; a
     * reply "fault:<text>" throws.
     */
    private static Woven.Call call(final String reply, final boolean soap) {
        return new Woven.Call() {
            public Object run() throws Throwable {
                if (reply.startsWith("fault:")) {
                    throw new SOAPException(reply.substring("fault:".length()));
                }
                return "-".equals(reply) ? null : soap ? soap(reply) : nm(reply);
            }
        };
    }

    /** Runs the call and prints the reply's root element or the fault. */
    private static void print(Woven.Call call) throws Throwable {
        try {
            Object reply = call.run();
            System.out.println("reply: " + (reply == null ? "none" : root(reply)));
        } catch (SOAPException e) {
            System.out.println("fault: " + e.getMessage());
        }
    }

    private static String root(Object message) throws Exception {
        if (message instanceof SOAPMessage) {
            org.w3c.dom.Node node = ((SOAPMessage) message).getSOAPBody().getFirstChild();
            while (!(node instanceof Element)) {
                node = node.getNextSibling();
            }
            return node.getLocalName();
        }
        return ((NormalizedMessage) message).getPayload().values().iterator().next().getLocalName();
    }

    // ---- messages

    static Element parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        return doc.getDocumentElement();
    }

    static SOAPMessage soap(String xml) throws Exception {
        SOAPMessage message = MessageFactory.newInstance().createMessage();
        message.getSOAPBody().addDocument(parse(xml).getOwnerDocument());
        message.saveChanges();
        return message;
    }

    /** A normalized message with one part "payload" (payload type 0: XML). */
    static NormalizedMessage nm(String xml) throws Exception {
        Map<String, Element> payload = new LinkedHashMap<String, Element>();
        payload.put("payload", parse(xml));
        return new NormalizedMessage(0, new HashMap<String, Object>(), payload);
    }

    // ---- WSDL

    /** The WSDL of a service with one operation, two-way unless oneWay. */
    static Definition definition(String service, String operation, boolean oneWay) throws Exception {
        Definition def = WSDLFactory.newInstance().newDefinition();
        def.setQName(new QName(NS, service));
        def.setTargetNamespace(NS);
        def.addNamespace("tns", NS);
        PortType portType = def.createPortType();
        portType.setQName(new QName(NS, service + "PortType"));
        portType.setUndefined(false);
        javax.wsdl.Operation op = def.createOperation();
        op.setName(operation);
        op.setUndefined(false);
        Input input = def.createInput();
        input.setMessage(message(def, operation + "Request", operation));
        op.setInput(input);
        if (oneWay) {
            op.setStyle(OperationType.ONE_WAY);
        } else {
            Output output = def.createOutput();
            output.setMessage(message(def, operation + "Response", operation + "Response"));
            op.setOutput(output);
            op.setStyle(OperationType.REQUEST_RESPONSE);
        }
        portType.addOperation(op);
        def.addPortType(portType);
        Binding binding = def.createBinding();
        binding.setQName(new QName(NS, service + "Binding"));
        binding.setPortType(portType);
        binding.setUndefined(false);
        BindingOperation bindingOp = def.createBindingOperation();
        bindingOp.setName(operation);
        bindingOp.setOperation(op);
        binding.addBindingOperation(bindingOp);
        def.addBinding(binding);
        Port port = def.createPort();
        port.setName(service + "Port");
        port.setBinding(binding);
        Service svc = def.createService();
        svc.setQName(new QName(NS, service));
        svc.addPort(port);
        def.addService(svc);
        return def;
    }

    private static Message message(Definition def, String name, String element) {
        Message message = def.createMessage();
        message.setQName(new QName(NS, name));
        message.setUndefined(false);
        Part part = def.createPart();
        part.setName("payload");
        part.setElementName(new QName(NS, element));
        message.addPart(part);
        def.addMessage(message);
        return message;
    }

    // ---- web-service entry: WSEntryAction routes to the service target or the WS-Addressing callback

    /** What the composite does inside its web-service entry (an outbound call). */
    private interface Inside {
        Object run(WebServiceEntryBindingComponent entry) throws Throwable;
    }

    private static WebServiceEntryBindingComponent wsEntryBinding(Definition def, String service) {
        return new WebServiceEntryBindingComponent(new BindingType("ws", "service"), mesh(),
                new EndpointManager(new HashMap<String, PathInfo>(),
                        new ProviderConfig(def, new QName(NS, service), new QName(NS, service + "Port"))));
    }

    private static MessageContext context(String path) {
        MessageContext context = new MessageContext();
        context.setProperty("transport.http.requestURL", "http://localhost:8080/soa-infra/services/default/" + path);
        return context;
    }

    /** A SOAP request to the composite's service; its operation is the request's root element. */
    private static void wsEntry(String service, String request, String reply, final Inside inside) throws Throwable {
        service(service, "service");
        String operation = parse(request).getLocalName();
        boolean oneWay = "-".equals(reply) && inside == null;
        final WebServiceEntryBindingComponent entry = wsEntryBinding(definition(service, operation, oneWay), service);
        MessageContext context = context(path(service));
        context.setProperty("oracle.integration.platform.web.service.endpoint",
                new ProviderPort(new QName(NS, service), new QName(NS, service + "Binding"), null,
                        Collections.singletonList(new ProviderOperation(new QName(NS, operation),
                                oneWay ? OperationType.ONE_WAY : OperationType.REQUEST_RESPONSE))));
        final Woven.Call host = call(reply, true);
        entry(entry, path(service), context, request, inside == null ? host : new Woven.Call() {
            public Object run() throws Throwable {
                inside.run(entry);
                return host.run();
            }
        });
    }

    private static void entry(final WebServiceEntryBindingComponent entry, String path, MessageContext context,
            String request, final Woven.Call host) throws Throwable {
        final Object[] params = {new Subject(), path, context, soap(request), null, new DmsMetrics()};
        print(new Woven.Call() {
            public Object run() throws Throwable {
                return Woven.around(ACTIONS + "WSEntryAction", Woven.execution(WebServiceEntryBindingComponent.class,
                        "request", SOAPMessage.class, Subject.class, String.class, MessageContext.class, SOAPMessage.class,
                        SOAPMessage.class, DmsMetrics.class), WebServiceEntryBindingComponent.class, entry, params, host);
            }
        });
    }

    /** A WS-Addressing callback to the composite's reference, at composite/reference/component/reference. */
    private static void wsaCallback(String reference, String component, String operation, String request)
            throws Throwable {
        reference(reference);
        WebServiceEntryBindingComponent entry = wsEntryBinding(definition(reference, operation, true), reference);
        String path = path(reference, component, "-".equals(component) ? "-" : reference);
        MessageContext context = context(path);
        context.setProperty("oracle.integration.platform.operationName", operation);
        entry(entry, path, context, request, call("-", true));
    }

    // ---- direct binding and adapter entries

    private static void direct(String service, String operation, String request, String reply) throws Throwable {
        direct(service, operation, nm(request), reply, call(reply, false));
    }

    /** The direct entry's woven call with the message; the host does the entry's work. */
    private static void direct(String service, String operation, NormalizedMessage request, String reply,
            final Woven.Call host) throws Throwable {
        service(service, "service");
        final DirectEntryBindingComponent entry = new DirectEntryBindingComponent(new BindingType("direct", "service"), mesh());
        final Object[] params = {path(service), operation, request};
        final String method = "-".equals(reply) ? "post" : "request";
        print(new Woven.Call() {
            public Object run() throws Throwable {
                return Woven.around(ACTIONS + "DirectBindingServiceTargetAction", Woven.execution(
                        DirectEntryBindingComponent.class, method, NormalizedMessage.class, String.class, String.class,
                        NormalizedMessage.class), DirectEntryBindingComponent.class, entry, params, host);
            }
        });
    }

    /** An adapter's message: its outer call on the record runs the inner call on the normalized message. */
    private static void jca(String service, String operation, String request, String reply, String mode) throws Throwable {
        ServiceModel model = service(service, mode);
        Definition def = definition(service, operation, "-".equals(reply));
        final AdapterServiceMDB adapter = new AdapterServiceMDB(model, def,
                new JcaBindingInfo(def.getBinding(new QName(NS, service + "Binding")),
                        new JcaBindingInfo.JcaOperation("-".equals(reply) ? null : operation + "Response")),
                operation, null);
        final Object[] inner = {nm(request), new InvocationContext(composite.getDN(), null, false)};
        final Woven.Call host = call(reply, false);
        final String method = "-".equals(reply) ? "post" : "request";
        print(new Woven.Call() {
            public Object run() throws Throwable {
                return Woven.around(ACTIONS + "JCAServiceTargetAction$Outer", Woven.execution(AdapterServiceMDB.class,
                        "onMessage", Object.class, Record.class), AdapterServiceMDB.class, adapter,
                        new Object[] {new XMLRecord(new HashMap<String, Object>())}, new Woven.Call() {
                            public Object run() throws Throwable {
                                return Woven.around(ACTIONS + "JCAServiceTargetAction$Inner", Woven.execution(
                                        AdapterServiceMDB.class, method, NormalizedMessage.class, NormalizedMessage.class,
                                        InvocationContext.class), AdapterServiceMDB.class, adapter, inner, host);
                            }
                        });
            }
        });
    }

    // ---- calls between components and bindings: (message, operation, invocation context)

    /** A call of the fabric on a binding: "post" when one-way, else "request" with a reply. */
    private static void fabricCall(final String action, final Object target, String operation, String request,
            InvocationContext.Wire wire, boolean callback, String reply) throws Throwable {
        print(fabricCall(action, target, operation, nm(request), wire, callback, reply));
    }

    /** The woven call of the binding or engine with the message. */
    private static Woven.Call fabricCall(final String action, final Object target, String operation,
            NormalizedMessage request, InvocationContext.Wire wire, boolean callback, String reply) {
        final Object[] params = {request, new Operation(operation),
                new InvocationContext(composite.getDN(), wire, callback)};
        final Woven.Call host = call(reply, false);
        final String method = "-".equals(reply) ? "post" : "request";
        return new Woven.Call() {
            public Object run() throws Throwable {
                return Woven.around(ACTIONS + action, Woven.execution(target.getClass(), method, NormalizedMessage.class,
                        NormalizedMessage.class, Operation.class, InvocationContext.class), target.getClass(), target,
                        params, host);
            }
        };
    }

    /**
     * The fabric hands the entry's message to the engine on a thread of its own: a copy keeping the
     * properties whose names NMUtil.getProperties() (woven) gives, the engine's reply or fault handed back.
     */
    @SuppressWarnings("unchecked")
    private static Object handOff(NormalizedMessage message, final String action, final Object engine,
            final String operation, final InvocationContext.Wire wire, final String reply) throws Throwable {
        Set<String> names = (Set<String>) Woven.around(ACTIONS + "ProtoNMUtilAction",
                Woven.execution(NMUtil.class.getMethod("getProperties")), NMUtil.class, null, new Object[0],
                new Woven.Call() {
                    public Object run() {
                        return NMUtil.getProperties();
                    }
                });
        Map<String, Object> properties = new HashMap<String, Object>(message.getProperties());
        properties.keySet().retainAll(names);
        final NormalizedMessage copy = new NormalizedMessage(message.getPayloadType(), properties, message.getPayload());
        final Object[] result = new Object[2];
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    result[0] = fabricCall(action, engine, operation, copy, wire, false, reply).run();
                } catch (Throwable t) {
                    result[1] = t;
                }
            }
        });
        thread.start();
        thread.join();
        if (result[1] != null) {
            throw (Throwable) result[1];
        }
        return result[0];
    }

    /** A callback arriving at the composite service's entry binding: the wire from the service back. */
    private static void callback(String kind, String service, String operation, String request, String reply)
            throws Throwable {
        service(service, "service");
        Object entry = "ws".equals(kind) ? wsEntryBinding(definition(service, operation, true), service)
                : new DirectEntryBindingComponent(new BindingType("direct", "service"), mesh());
        fabricCall("ws".equals(kind) ? "WSCallBackAction" : "DirectBindingCallBackAction", entry, operation, request,
                new InvocationContext.Wire(service, service), true, reply);
    }

    /** A component's call to the composite's reference: the wire to the reference. */
    private static void reference(String kind, String reference, String operation, String request, String reply)
            throws Throwable {
        reference(reference);
        String action = "wsa".equals(kind) ? "WSAReferenceTargetAction"
                : "direct".equals(kind) ? "DirectBindingReferenceTargetAction" : "JCAReferenceTargetAction";
        ReferenceTarget target = "wsa".equals(kind) ? new WebServiceExternalBindingComponent(new BindingType("ws", "reference"))
                : "direct".equals(kind) ? new DirectExternalBindingComponent(new BindingType("direct", "reference"))
                : new AdapterExternalBindingComponent(new BindingType("jca", "reference"));
        fabricCall(action, target, operation, request, new InvocationContext.Wire(reference, reference), false, reply);
    }

    // ---- outbound calls inside a web-service entry

    /** The client of a direct binding: made with its binding model, then called. */
    public static final class DirectClient {
        final DirectBindingModel model;

        public DirectClient(DirectBindingModel model) {
            this.model = model;
        }
    }

    /**
     * The composite's service gets the request and, inside, calls out at the address: a WS-Addressing
     * call of an external service (wsa), a one-way send from its entry (ws) or a direct call (direct).
     */
    private static void outbound(final String kind, String service, String request, final String address,
            final String call, final String reply, final boolean jrf) throws Throwable {
        final String name = address.substring(address.lastIndexOf('/') + 1);
        final String operation = parse(call).getLocalName();
        final ReferenceModel reference = reference(name);
        wsEntry(service, request, reply, new Inside() {
            public Object run(WebServiceEntryBindingComponent entry) throws Throwable {
                if ("direct".equals(kind)) {
                    return directCall(address, operation, call, reply, reference);
                }
                final Object target = "wsa".equals(kind) ? new WebServiceExternalBindingComponent(
                        new BindingType("ws", "reference")) : entry;
                Map<String, Object> context = new HashMap<String, Object>();
                context.put("oracle.webservices.wsdldefinition", definition(name, operation, "-".equals(reply)));
                context.put("oracle.jaxws.dispatch.policy.subject",
                        new WsBindingModel(name, new QName(NS, name + "Port"), composite.getName(), reference));
                final Object[] params = {address, new QName(NS, name), name + "Port", soap(call),
                        Boolean.valueOf("-".equals(reply)), context, address + "?WSDL", null};
                final JoinPoint jp = Woven.execution(target.getClass(), "request", SOAPMessage.class, String.class,
                        QName.class, String.class, SOAPMessage.class, boolean.class, Map.class, String.class, String.class);
                final Woven.Call host = !jrf ? call(reply, true) : new Woven.Call() {
                    public Object run() throws Throwable {
                        try {
                            return new WebServicesJrf.Dispatch().invoke((SOAPMessage) params[3]);
                        } catch (javax.xml.ws.soap.SOAPFaultException e) {
                            throw new SOAPException(e.getMessage()); // the service's fault, as the binding throws it
                        }
                    }
                };
                return Woven.around(ACTIONS + "OutboundAction", jp, target.getClass(), target, params,
                        !"wsa".equals(kind) ? host : new Woven.Call() {
                            public Object run() throws Throwable {
                                // the external binding's request is woven with the JRF client's exclusion too
                                return Woven.around(WebServicesJrf.ACTIONS + "JrfClientActions$HandleExclusion", jp,
                                        target.getClass(), target, params, host);
                            }
                        });
            }
        });
    }

    private static Object directCall(String address, String operation, String call, String reply,
            ReferenceModel reference) throws Throwable {
        final DirectBindingModel model = new DirectBindingModel("DirectConnectionFactory", address,
                Collections.<String, Object>singletonMap(Context.PROVIDER_URL, "t3://localhost:8001"),
                new BindingType("direct", "reference"), reference);
        final DirectClient[] client = new DirectClient[1];
        Woven.around(ACTIONS + "DirectBindingOutboundAction", Woven.execution(DirectClient.class, "<init>",
                void.class, DirectBindingModel.class), DirectClient.class, null, new Object[] {model}, new Woven.Call() {
                    public Object run() throws Throwable {
                        client[0] = new DirectClient(model);
                        return null;
                    }
                });
        return Woven.around(ACTIONS + "DirectBindingOutboundAction", Woven.execution(DirectClient.class, "request",
                NormalizedMessage.class, String.class, NormalizedMessage.class), DirectClient.class, client[0],
                new Object[] {operation, nm(call)}, call(reply, false));
    }

    // ---- service engines: the fabric calls a component (message, operation, invocation context)

    /** A component of the composite with one service of that interface. */
    private static ComponentModel component(String name, String service, InterfaceTypeModel type) {
        ComponentModel component = new ComponentModel(name, composite.getName() + "/" + name, new ComponentTypeModel(
                new HashMap<String, ReferenceModel>(), Collections.singletonMap(service,
                        new ServiceModel(service, type, null, composite))), composite);
        components.put(name, component);
        return component;
    }

    /** The fabric calls the component's service "client" on its engine: the wire &lt;component&gt;/client. */
    private static void engine(String kind, String name, final String operation, String request, final String reply,
            boolean direct) throws Throwable {
        ImplementationType type = new ImplementationType();
        final ServiceEngine engine;
        final String action;
        if ("spring".equals(kind)) {
            // a Java interface, with its port type in one of the composite's WSDLs
            component(name, "client", new JavaInterfaceModel("example.shop." + name + "PortType"));
            definitions.put(name, Collections.singletonList(definition(name, operation, "-".equals(reply))));
            engine = new SpringServiceEngine(type);
            action = "SPRINGServiceEngineAction";
        } else {
            component(name, "client", wsdlInterface(name));
            engine = "bpel".equals(kind) ? new BPELServiceEngine(type) : "bpmn".equals(kind) ? new BPMNServiceEngine(type)
                    : "mediator".equals(kind) ? new MediatorServiceEngine(type)
                    : "rules".equals(kind) ? new BusinessRulesServiceEngine(type) : WorkflowServiceEngine.getInstance();
            action = "bpel".equals(kind) || "bpmn".equals(kind) ? "CubeServiceEngineAction"
                    : "mediator".equals(kind) ? "MEDIATORServiceEngineAction"
                    : "rules".equals(kind) ? "BIZRULEServiceEngineAction" : "WorkflowServiceEngineAction";
        }
        final InvocationContext.Wire wire = new InvocationContext.Wire("client", name + "/client");
        if (!direct) {
            fabricCall(action, engine, operation, request, wire, false, reply);
            return;
        }
        final NormalizedMessage message = nm(request);
        direct(name, operation, message, reply, new Woven.Call() {
            public Object run() throws Throwable {
                return handOff(message, action, engine, operation, wire, reply);
            }
        });
    }

    // ---- business events

    static BusinessEvent event(String name, String payload) throws Exception {
        return new BusinessEvent(QName.valueOf(name), parse(payload));
    }

    /** The application code that publishes an event (an observed Java call when observed). */
    public static final class Publisher {
        private final ComponentId component;
        /** The event published last. */
        BusinessEvent event;

        Publisher(ComponentId component) {
            this.component = component;
        }

        /** The Java client publishes with (event, priority), a composite's component with (id, event, priority). */
        public String publish(String name, String payload) throws Throwable {
            event = event(name, payload);
            final boolean java = component == null;
            Object[] params = java ? new Object[] {event, Integer.valueOf(4)} : new Object[] {component, event, Integer.valueOf(4)};
            String action = ACTIONS + (java ? "EDNPublisherJavaClientAction$OnPublish" : "EDNPublisherSoaClientAction$OnPublish");
            Woven.around(action, java ? Woven.execution(BusinessEvent.class, "publish", void.class, BusinessEvent.class, int.class)
                    : Woven.execution(ComponentId.class, "publish", void.class, ComponentId.class, BusinessEvent.class, int.class),
                    java ? BusinessEvent.class : ComponentId.class, null, params, new Woven.Call() {
                        public Object run() {
                            return null;
                        }
                    });
            return event.getEventName().getLocalPart();
        }
    }

    /** Publishes the event inside an observed Java call (observed) or on its own. */
    private static BusinessEvent publish(ComponentId component, final String name, final String payload, boolean observed)
            throws Throwable {
        final Publisher publisher = new Publisher(component);
        if (observed) {
            Woven.around(Example.JAVA_INVOCATION, Woven.execution(Publisher.class.getMethod("publish", String.class,
                    String.class)), Publisher.class, publisher, new Object[] {name, payload}, new Woven.Call() {
                        public Object run() throws Throwable {
                            return publisher.publish(name, payload);
                        }
                    });
        } else {
            publisher.publish(name, payload);
        }
        System.out.println("published: " + publisher.event.getEventName().getLocalPart());
        return publisher.event;
    }

    /** Java code publishes the event; then the fabric delivers it to the subscribing component. */
    private static void deliver(String kind, String name, String eventName, String payload) throws Throwable {
        component(name, "client", wsdlInterface(name));
        BusinessEvent event = publish(null, eventName, payload, true);
        final Object[] params = {new ComponentId(composite.getDN(), name), event};
        String action = ACTIONS + ("bpel".equals(kind) ? "EDNSubscriberBpelServerAction$OnEvent"
                : "EDNSubscriberMediatorServerAction$OnEvent");
        ServiceEngine engine = "bpel".equals(kind) ? new BPELServiceEngine(new ImplementationType())
                : new MediatorServiceEngine(new ImplementationType());
        Woven.around(action, Woven.execution(engine.getClass(), "onEvent", void.class, ComponentId.class,
                BusinessEvent.class), engine.getClass(), engine, params, new Woven.Call() {
                    public Object run() {
                        return null;
                    }
                });
        System.out.println("delivered: " + event.getEventName().getLocalPart() + " to " + name);
    }

    // ---- human workflow

    /** The task component (task definition id &lt;composite DN&gt;/&lt;component&gt;) and its task service. */
    private static void workflow(String job, String name, String operation, String xml) throws Throwable {
        String taskDefinitionId = composite.getDN() + "/" + name;
        WorkflowServiceEngine.getInstance().putComponentModel(taskDefinitionId, component(name, "TaskService",
                new WsdlInterfaceModel(new QName(NS, "TaskService"), new QName(NS, "TaskServiceCallback"))));
        final WorkflowServiceEngine engine = WorkflowServiceEngine.getInstance();
        if ("soa-hwf-callback".equals(job)) {
            final Object[] params = {taskDefinitionId, name, operation, nm(xml)};
            print(new Woven.Call() {
                public Object run() throws Throwable {
                    return Woven.around(ACTIONS + "WorkflowCallbackAction", Woven.execution(WorkflowServiceEngine.class,
                            "doCallback", void.class, String.class, String.class, String.class, NormalizedMessage.class),
                            WorkflowServiceEngine.class, engine, params, call("-", false));
                }
            });
            return;
        }
        // the publisher's call collects the task and its action; the notification inside it is reported
        final TaskImpl task = new TaskImpl(taskDefinitionId, name, new XMLElement(xml));
        final TaskNotificationPublisher publisher = new TaskNotificationPublisher();
        final Object[] params = {task, operation};
        Woven.around(ACTIONS + "WorkflowNotificationAction$ArgumentsCollector", Woven.execution(
                TaskNotificationPublisher.class, "publish", void.class, oracle.bpel.services.workflow.task.model.Task.class,
                String.class), TaskNotificationPublisher.class, publisher, params, new Woven.Call() {
                    public Object run() throws Throwable {
                        return Woven.around(ACTIONS + "WorkflowNotificationAction", Woven.execution(
                                TaskNotificationPublisher.class, "notify", void.class), TaskNotificationPublisher.class,
                                publisher, new Object[0], new Woven.Call() {
                                    public Object run() {
                                        return null;
                                    }
                                });
                    }
                });
        System.out.println("notified: " + operation + " of " + name);
    }
}
