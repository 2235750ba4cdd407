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
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.Binding;
import javax.xml.ws.handler.Handler;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPMessageContext;
import javax.xml.ws.soap.SOAPBinding;

import org.apache.axis2.jaxws.binding.BindingImpl;

/**
 * The jaxws-was job: the WebSphere action adds the agent's handler to the chain a SOAP 1.1 binding
 * returns; the example then runs that chain around the service on the server, as the server's
 * runtime would, for a request that came in on a servlet at JaxWs.URL.
 */
final class JaxWsWas {

    private static final String ACTION = JaxWs.ACTIONS + "jaxws.websphere.wldf.HandlerInsertionAction$";

    private JaxWsWas() {
    }

    static JaxWsShop client() throws Throwable {
        final WasBinding binding = new WasBinding();
        final List<?> chain = (List<?>) Woven.around(ACTION + "InsertHandlerInBinding",
                Woven.execution(BindingImpl.class.getMethod("getHandlerChain")), BindingImpl.class, binding,
                new Object[0], new Woven.Call() {
                    public Object run() {
                        return binding.getHandlerChain();
                    }
                });
        return new JaxWsShop() {
            public int price(String item, int count) {
                try {
                    return serve(chain, item, count);
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    /** The server side of a call: the handlers on the request, the service, the handlers on its response or fault. */
    static int serve(List<?> chain, String item, int count) throws Exception {
        WasContext context = new WasContext();
        SOAPMessage request = MessageFactory.newInstance().createMessage();
        SOAPElement price = request.getSOAPBody().addChildElement("price", "ns", "urn:shop");
        price.addChildElement("item").addTextNode(item);
        price.addChildElement("count").addTextNode(String.valueOf(count));
        request.saveChanges();
        context.setMessage(request);
        context.put(MessageContext.MESSAGE_OUTBOUND_PROPERTY, Boolean.FALSE);
        context.put(MessageContext.WSDL_SERVICE, JaxWs.SERVICE);
        context.put(MessageContext.WSDL_PORT, new QName("urn:shop", "ShopPort"));
        context.put(MessageContext.WSDL_INTERFACE, new QName("urn:shop", "Shop"));
        context.put(MessageContext.WSDL_OPERATION, new QName("urn:shop", "price"));
        context.put(MessageContext.SERVLET_REQUEST, servletRequest());
        for (Object handler : chain) {
            ((Handler) handler).handleMessage(context);
        }
        SOAPMessage response = MessageFactory.newInstance().createMessage();
        context.setMessage(response);
        context.put(MessageContext.MESSAGE_OUTBOUND_PROPERTY, Boolean.TRUE);
        List<?> reversed = new ArrayList<Object>(chain);
        Collections.reverse(reversed);
        try {
            int result = new Shop().price(item, count);
            response.getSOAPBody().addChildElement("priceResponse", "ns", "urn:shop").addChildElement("return")
                    .addTextNode(String.valueOf(result));
            response.saveChanges();
            for (Object handler : reversed) {
                ((Handler) handler).handleMessage(context);
            }
            return result;
        } catch (IllegalArgumentException e) {
            response.getSOAPBody().addFault(new QName("http://schemas.xmlsoap.org/soap/envelope/", "Server"),
                    e.getMessage());
            response.saveChanges();
            for (Object handler : reversed) {
                ((Handler) handler).handleFault(context);
            }
            throw e;
        } finally {
            for (Object handler : reversed) {
                ((Handler) handler).close(context);
            }
        }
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

    /** A SOAP 1.1 binding of the server, which gives its handler chain. */
    static class WasBinding implements Binding {
        private List<Handler> chain = new ArrayList<Handler>();

        public List<Handler> getHandlerChain() {
            return chain;
        }

        public void setHandlerChain(List<Handler> chain) {
            this.chain = chain;
        }

        public String getBindingID() {
            return SOAPBinding.SOAP11HTTP_BINDING;
        }
    }

    /** The server runtime's message context: properties with their scopes, and the current message. */
    static class WasContext extends HashMap<String, Object> implements SOAPMessageContext {
        private final Map<String, Scope> scopes = new HashMap<String, Scope>();
        private SOAPMessage message;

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
            scopes.put(name, scope);
        }

        public Scope getScope(String name) {
            return scopes.containsKey(name) ? scopes.get(name) : Scope.HANDLER;
        }
    }
}
