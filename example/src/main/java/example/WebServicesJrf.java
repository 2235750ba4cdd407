package example;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.wsdl.Operation;
import javax.wsdl.OperationType;
import javax.xml.bind.JAXBContext;
import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import oracle.bpel.services.workflow.ws.WorkflowProvider;
import oracle.j2ee.ws.common.InternalMessageProperties;
import oracle.j2ee.ws.common.jaxws.AddressingWSDLInfo;
import oracle.j2ee.ws.common.jaxws.OracleDispatch;
import oracle.j2ee.ws.server.provider.ProviderOperation;
import oracle.j2ee.ws.server.provider.ProviderPort;
import oracle.j2ee.ws.wsdl.factory.WSDLFactoryImpl;
import oracle.webservices.SOAPFaultException;
import oracle.webservices.provider.MessageContext;
import oracle.webservices.provider.Provider;

/**
 * The jrf and hwf jobs on the JRF stand-ins: the price service as a JRF provider called by a JRF
 * client dispatch (jrf), or as a human-workflow web service (hwf). The example plays the runtime's
 * HTTP transport: each message crosses as its bytes.
 */
final class WebServicesJrf {

    static final String ACTIONS = "com.raldevik.nanoagent.jaxws.jrf.wldf.";
    static final String ADDRESS = "http://localhost:8080/shop/ShopService";
    static final QName SERVICE = new QName(WebServicesShop.NS, "ShopService");
    static final QName PRICE = new QName(WebServicesShop.NS, "price");

    private WebServicesJrf() {
    }

    /** The price service as JRF provider. */
    public static class ShopProvider implements Provider {
        public SOAPMessage processMessage(SOAPMessage request, MessageContext context) throws SOAPException {
            return answer(request);
        }

        public void processMessage(MessageContext context) {
            throw new UnsupportedOperationException("the price service answers SOAP messages");
        }
    }

    /** The price service as workflow web service. */
    public static class ShopWorkflow implements WorkflowProvider {
        public SOAPMessage processMessage(SOAPMessage request, MessageContext context) throws SOAPException {
            return answer(request);
        }
    }

    /** The JRF client's dispatch: invoke plays the woven invoke, send the step that hands the request's context on. */
    public static class Dispatch extends OracleDispatch {
        Dispatch() {
            super(ADDRESS, SERVICE, new AddressingWSDLInfo(Collections.singletonList(operation())));
        }

        public SOAPMessage invoke(final SOAPMessage request) throws Throwable {
            return (SOAPMessage) Woven.around(ACTIONS + "JrfClientActions$OuterInvoke",
                    Woven.execution(Dispatch.class.getMethod("invoke", SOAPMessage.class)), Dispatch.class, this,
                    new Object[] {request}, new Woven.Call() {
                        public Object run() throws Throwable {
                            Context context = new Context(request);
                            InternalMessageProperties.setDispatch(context, Dispatch.this);
                            send(context);
                            return checked(context.getMessage());
                        }
                    });
        }

        public void send(SOAPMessageContext context) throws Throwable {
            Woven.process(ACTIONS + "JrfClientActions$HandleRequest",
                    Woven.execution(Dispatch.class.getMethod("send", SOAPMessageContext.class)), Dispatch.class, this,
                    new Object[] {context}, null);
            context.setMessage(wire(serve(wire(context.getMessage()), false)));
        }
    }

    /** The request context of a client call. */
    static class Context extends HashMap<String, Object> implements SOAPMessageContext {
        private SOAPMessage message;

        Context(SOAPMessage message) {
            this.message = message;
        }

        public SOAPMessage getMessage() {
            return message;
        }

        public void setMessage(SOAPMessage message) {
            this.message = message;
        }

        public Object[] getHeaders(QName header, JAXBContext context, boolean allRoles) {
            return new Object[0];
        }

        public Set<String> getRoles() {
            return Collections.emptySet();
        }

        public void setScope(String name, Scope scope) {
        }

        public Scope getScope(String name) {
            return Scope.APPLICATION;
        }
    }

    static int price(String item, int count, boolean hwf) throws Throwable {
        SOAPMessage request = MessageFactory.newInstance().createMessage();
        request.getMimeHeaders().addHeader("SOAPAction", "\"urn:price\"");
        SOAPElement price = request.getSOAPBody().addChildElement("price", "ns", WebServicesShop.NS);
        price.addChildElement("item", "ns", WebServicesShop.NS).addTextNode(item);
        price.addChildElement("count", "ns", WebServicesShop.NS).addTextNode(String.valueOf(count));
        SOAPMessage response = hwf ? checked(serve(wire(request), true)) : new Dispatch().invoke(request);
        return Integer.parseInt(child(response.getSOAPBody(), "return"));
    }

    /**
     * The runtime's side of a served request: its context names the endpoint and the provider's port,
     * then the provider's woven processMessage runs. A fault the provider throws is the answer.
     */
    static SOAPMessage serve(final SOAPMessage request, final boolean hwf) throws Throwable {
        final MessageContext context = new MessageContext();
        context.setProperty("oracle.j2ee.ws.runtime.endpoint-url", ADDRESS);
        context.setProperty("oracle.integration.platform.web.service.endpoint", new ProviderPort(SERVICE,
                new QName(WebServicesShop.NS, "ShopServiceSoapBinding"), null,
                Collections.singletonList(new ProviderOperation(PRICE, OperationType.REQUEST_RESPONSE))));
        final ShopProvider provider = new ShopProvider();
        final ShopWorkflow workflow = new ShopWorkflow();
        Class<?> woven = hwf ? ShopWorkflow.class : ShopProvider.class;
        try {
            return (SOAPMessage) Woven.around(ACTIONS + (hwf ? "HwfWsServerActions" : "JrfServerActions") + "$ProcessMessage",
                    Woven.execution(woven.getMethod("processMessage", SOAPMessage.class, MessageContext.class)), woven,
                    hwf ? workflow : provider, new Object[] {request, context}, new Woven.Call() {
                        public Object run() throws Throwable {
                            return hwf ? workflow.processMessage(request, context) : provider.processMessage(request, context);
                        }
                    });
        } catch (SOAPFaultException e) {
            return e.getSOAPMessage();
        }
    }

    /** The price of the request's item and count; a negative count gives a SOAP fault, thrown. */
    static SOAPMessage answer(SOAPMessage request) throws SOAPException {
        SOAPBody body = request.getSOAPBody();
        SOAPMessage response = MessageFactory.newInstance().createMessage();
        try {
            int price = new Shop().price(child(body, "item"), Integer.parseInt(child(body, "count")));
            response.getSOAPBody().addChildElement("priceResponse", "ns", WebServicesShop.NS)
                    .addChildElement("return", "ns", WebServicesShop.NS).addTextNode(String.valueOf(price));
        } catch (IllegalArgumentException e) {
            // the SAAJ 1.2 form: the soa jobs answer on the web-service runtime's SAAJ
            response.getSOAPBody().addFault(response.getSOAPPart().getEnvelope().createName("Server", "SOAP-ENV",
                    SOAPConstants.URI_NS_SOAP_ENVELOPE), e.getMessage());
            throw new SOAPFaultException(response);
        }
        return response;
    }

    /** The answer as the client gets it: a fault is thrown. */
    private static SOAPMessage checked(SOAPMessage response) throws SOAPException {
        if (response.getSOAPBody().hasFault()) {
            throw new javax.xml.ws.soap.SOAPFaultException(response.getSOAPBody().getFault());
        }
        return response;
    }

    /** The text of the first element of that name below the element. */
    private static String child(SOAPElement parent, String name) {
        for (Iterator<?> it = parent.getChildElements(); it.hasNext();) {
            Object node = it.next();
            if (node instanceof SOAPElement) {
                SOAPElement element = (SOAPElement) node;
                String found = element.getLocalName().equals(name) ? element.getValue() : child(element, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A message as the other side reads it off the wire. */
    private static SOAPMessage wire(SOAPMessage message) throws Exception {
        message.saveChanges();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        message.writeTo(bytes);
        return MessageFactory.newInstance().createMessage(message.getMimeHeaders(), new ByteArrayInputStream(bytes.toByteArray()));
    }

    private static Operation operation() {
        Operation operation = new WSDLFactoryImpl().newDefinition().createOperation();
        operation.setName(PRICE.getLocalPart());
        operation.setStyle(OperationType.REQUEST_RESPONSE);
        return operation;
    }
}
