package example;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.xml.bind.JAXBContext;
import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.ws.Binding;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.WebServiceFeature;
import javax.xml.ws.handler.Handler;
import javax.xml.ws.handler.HandlerResolver;
import javax.xml.ws.handler.LogicalMessageContext;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.PortInfo;
import javax.xml.ws.handler.soap.SOAPMessageContext;
import javax.xml.ws.http.HTTPBinding;
import javax.xml.ws.soap.SOAPBinding;

import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.jaxws.binding.BindingImpl;
import org.w3c.dom.Document;

/**
 * The jaxws-was job: the WebSphere action adds the agent's handler to the chain a SOAP 1.1 binding
 * returns on the server, and, inside the client's woven binding-provider initialization, to the
 * chain the service's handler resolver builds for the client's port. The example then runs both
 * chains around the service, as the runtimes would, for a request to a servlet at JaxWs.URL; with
 * xml, the binding is the HTTP one and the message an XML payload.
 */
final class JaxWsWas {

    private static final String ACTION = JaxWs.ACTIONS + "jaxws.websphere.wldf.HandlerInsertionAction$";

    private JaxWsWas() {
    }

    static JaxWsShop client(boolean xml) throws Throwable {
        String bindingId = xml ? HTTPBinding.HTTP_BINDING : SOAPBinding.SOAP11HTTP_BINDING;
        final WasBinding binding = new WasBinding(bindingId);
        final List<?> server = (List<?>) Woven.around(ACTION + "InsertHandlerInBinding",
                Woven.execution(BindingImpl.class.getMethod("getHandlerChain")), BindingImpl.class, binding,
                new Object[0], new Woven.Call() {
                    public Object run() {
                        return binding.getHandlerChain();
                    }
                });
        final List<?> client = clientChain(bindingId);
        if (xml) {
            return new JaxWsXml.Client() {
                Source invoke(Source request) throws Exception {
                    XmlContext out = new XmlContext(JaxWsXml.parse(request));
                    call(client, server, out, new XmlContext(null), new Service() {
                        public void answer(WasContext context) {
                            Source answer = JaxWsXml.answer(((XmlContext) context).getPayload(), context);
                            context.message = JaxWsXml.parse(answer);
                        }
                    });
                    return out.getPayload();
                }
            };
        }
        return new JaxWsShop() {
            public int price(String item, int count) {
                try {
                    return JaxWsWas.price(client, server, item, count);
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }

            public void order(String item, int count) {
                throw new UnsupportedOperationException("the job's one-way order runs on CXF");
            }
        };
    }

    /**
     * The client's chain: the binding provider's initialization, woven with the action that marks
     * its control flow, asks the service's handler resolver for the port's chain, a call woven with
     * the action that adds the handler.
     */
    static List<?> clientChain(String bindingId) throws Throwable {
        final HandlerResolver resolver = new HandlerResolver() {
            public List<Handler> getHandlerChain(PortInfo port) {
                return new ArrayList<Handler>();
            }
        };
        final PortInfo port = new WasPort(bindingId);
        final Method initialize = JaxWsWas.class.getDeclaredMethod("clientChain", String.class);
        return (List<?>) Woven.around(ACTION + "EnableCFlow", Woven.execution(
                org.apache.axis2.jaxws.BindingProvider.class, "initialize", void.class, EndpointReference.class,
                String.class, WebServiceFeature[].class), org.apache.axis2.jaxws.BindingProvider.class, null,
                new Object[] {null, null, new WebServiceFeature[0]}, new Woven.Call() {
                    public Object run() throws Throwable {
                        return Woven.around(ACTION + "InsertHandlerInHandlerResolver", Woven.call(initialize,
                                HandlerResolver.class, "getHandlerChain", PortInfo.class), JaxWsWas.class, resolver,
                                new Object[] {port}, new Woven.Call() {
                                    public Object run() {
                                        return resolver.getHandlerChain(port);
                                    }
                                });
                    }
                });
    }

    /** The price call as SOAP messages: the service's fault comes back as the exception it reports. */
    static int price(List<?> client, List<?> server, String item, int count) throws Exception {
        SOAPMessage request = MessageFactory.newInstance().createMessage();
        SOAPElement price = request.getSOAPBody().addChildElement("price", "ns", "urn:shop");
        price.addChildElement("item").addTextNode(item);
        price.addChildElement("count").addTextNode(String.valueOf(count));
        request.saveChanges();
        SoapContext out = new SoapContext(request);
        call(client, server, out, new SoapContext(null), new Service() {
            public void answer(WasContext context) throws SOAPException {
                SOAPBody call = ((SOAPMessage) context.message).getSOAPBody();
                SOAPMessage response = MessageFactory.newInstance().createMessage();
                try {
                    int result = new Shop().price(call.getElementsByTagName("item").item(0).getTextContent(),
                            Integer.parseInt(call.getElementsByTagName("count").item(0).getTextContent()));
                    response.getSOAPBody().addChildElement("priceResponse", "ns", "urn:shop").addChildElement("return")
                            .addTextNode(String.valueOf(result));
                } catch (IllegalArgumentException e) {
                    response.getSOAPBody().addFault(new QName("http://schemas.xmlsoap.org/soap/envelope/", "Server"),
                            e.getMessage());
                }
                response.saveChanges();
                context.message = response;
            }
        });
        SOAPMessage response = out.getMessage();
        if (response.getSOAPBody().hasFault()) {
            throw new IllegalArgumentException(response.getSOAPBody().getFault().getFaultString());
        }
        return Integer.parseInt(response.getSOAPBody().getElementsByTagName("return").item(0).getTextContent());
    }

    /** The service of a call: it reads the request of the context and puts its answer there. */
    interface Service {
        void answer(WasContext context) throws Exception;
    }

    /**
     * One call as the runtimes run it: the client's chain on the request, the server's chain, the
     * service, the server's chain in reverse on its answer (handleFault on a SOAP fault), the
     * client's the same; then each chain's close. The answer ends in the client's context.
     */
    static void call(List<?> client, List<?> server, WasContext out, WasContext in, Service service) throws Exception {
        out.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, JaxWs.URL);
        in.put(MessageContext.SERVLET_REQUEST, servletRequest());
        out.handle(client, true);
        in.message = out.message;
        in.handle(server, false);
        service.answer(in);
        in.handle(reverse(server), true);
        out.message = in.message;
        out.put(MessageContext.HTTP_RESPONSE_CODE, in.get(MessageContext.HTTP_RESPONSE_CODE));
        out.handle(reverse(client), false);
        for (Object handler : reverse(server)) {
            ((Handler) handler).close(in);
        }
        for (Object handler : reverse(client)) {
            ((Handler) handler).close(out);
        }
    }

    private static List<?> reverse(List<?> chain) {
        List<?> reversed = new ArrayList<Object>(chain);
        Collections.reverse(reversed);
        return reversed;
    }

    /** The servlet request the server's chain runs for: its URL, method and client. */
    private static HttpServletRequest servletRequest() {
        return (HttpServletRequest) Proxy.newProxyInstance(JaxWsWas.class.getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if ("getRequestURL".equals(method.getName())) {
                            return new StringBuffer(JaxWs.URL);
                        } else if ("getMethod".equals(method.getName())) {
                            return "POST";
                        } else if ("getRemoteAddr".equals(method.getName())) {
                            return "127.0.0.1";
                        }
                        return null;
                    }
                });
    }

    /** A binding of the server, of the SOAP 1.1 or the HTTP binding, which gives its handler chain. */
    static class WasBinding implements Binding {
        private final String bindingId;
        private List<Handler> chain = new ArrayList<Handler>();

        WasBinding(String bindingId) {
            this.bindingId = bindingId;
        }

        public List<Handler> getHandlerChain() {
            return chain;
        }

        public void setHandlerChain(List<Handler> chain) {
            this.chain = chain;
        }

        public String getBindingID() {
            return bindingId;
        }
    }

    /** The client's port of ShopService on the binding. */
    static class WasPort implements PortInfo {
        private final String bindingId;

        WasPort(String bindingId) {
            this.bindingId = bindingId;
        }

        public QName getServiceName() {
            return JaxWs.SERVICE;
        }

        public QName getPortName() {
            return JaxWsXml.PORT;
        }

        public String getBindingID() {
            return bindingId;
        }
    }

    /**
     * The runtime's message context of one side: properties with their scopes, the current message
     * and the service's port.
     */
    abstract static class WasContext extends HashMap<String, Object> implements MessageContext {
        private final Map<String, Scope> scopes = new HashMap<String, Scope>();
        Object message;

        WasContext(Object message) {
            this.message = message;
            put(MessageContext.WSDL_SERVICE, JaxWs.SERVICE);
            put(MessageContext.WSDL_PORT, JaxWsXml.PORT);
            put(MessageContext.HTTP_REQUEST_METHOD, "POST");
        }

        /** The chain's handlers on the message, on a SOAP fault their handleFault. */
        void handle(List<?> chain, boolean outbound) throws SOAPException {
            put(MessageContext.MESSAGE_OUTBOUND_PROPERTY, outbound);
            boolean fault = message instanceof SOAPMessage && ((SOAPMessage) message).getSOAPBody().hasFault();
            for (Object handler : chain) {
                if (fault) {
                    ((Handler) handler).handleFault(this);
                } else {
                    ((Handler) handler).handleMessage(this);
                }
            }
        }

        public void setScope(String name, Scope scope) {
            scopes.put(name, scope);
        }

        public Scope getScope(String name) {
            return scopes.containsKey(name) ? scopes.get(name) : Scope.HANDLER;
        }
    }

    /** The context of the SOAP binding's handlers, with the WSDL operation. */
    static class SoapContext extends WasContext implements SOAPMessageContext {
        SoapContext(SOAPMessage message) {
            super(message);
            put(MessageContext.WSDL_INTERFACE, new QName("urn:shop", "Shop"));
            put(MessageContext.WSDL_OPERATION, new QName("urn:shop", "price"));
        }

        public SOAPMessage getMessage() {
            return (SOAPMessage) message;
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
    }

    /** The context of the HTTP binding's logical handlers: the message is its XML payload. */
    static class XmlContext extends WasContext implements LogicalMessageContext, javax.xml.ws.LogicalMessage {
        XmlContext(Document payload) {
            super(payload);
        }

        public XmlContext getMessage() {
            return this;
        }

        public Source getPayload() {
            return new DOMSource((Document) message);
        }

        public void setPayload(Source payload) {
            message = JaxWsXml.parse(payload);
        }

        public Object getPayload(JAXBContext context) {
            throw new UnsupportedOperationException();
        }

        public void setPayload(Object payload, JAXBContext context) {
            throw new UnsupportedOperationException();
        }
    }
}
