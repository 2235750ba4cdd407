package example;

import java.lang.reflect.Method;
import java.util.List;

import org.apache.cxf.endpoint.Client;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.interceptor.Interceptor;
import org.apache.cxf.interceptor.OneWayProcessorInterceptor;
import org.apache.cxf.jaxws.JaxWsClientProxy;
import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.apache.cxf.jaxws.JaxWsServerFactoryBean;
import org.apache.cxf.message.Message;
import org.apache.cxf.phase.AbstractPhaseInterceptor;
import org.apache.cxf.phase.Phase;

/**
 * The jaxws-cxf job: CXF's server and client factories on the local transport, each with its JBoss
 * action, and the service's one-way interceptor with the JBoss one-way action around it.
 */
final class JaxWsCxf {

    private static final String ACTION = JaxWs.ACTIONS + "jaxws.jboss.wldf.HandlerInsertionAction$";
    private static final String ADDRESS = "local://shop";

    private JaxWsCxf() {
    }

    static JaxWsShop client() throws Throwable {
        final JaxWsServerFactoryBean server = new JaxWsServerFactoryBean();
        server.setServiceBean(new JaxWsShop.Impl());
        server.setAddress(ADDRESS);
        // the local transport sets no request URL, which the server's chain needs
        server.getInInterceptors().add(new AbstractPhaseInterceptor<Message>(Phase.RECEIVE) {
            public void handleMessage(Message message) {
                message.put(Message.REQUEST_URL, ADDRESS);
            }
        });
        Woven.around(ACTION + "ServerAction", Woven.execution(JaxWsServerFactoryBean.class.getMethod("create")),
                JaxWsServerFactoryBean.class, server, new Object[0], new Woven.Call() {
                    public Object run() {
                        return server.create();
                    }
                });
        List<Interceptor<? extends Message>> in = server.getServer().getEndpoint().getService().getInInterceptors();
        for (int i = 0; i < in.size(); i++) {
            if (in.get(i) instanceof OneWayProcessorInterceptor) {
                in.set(i, new OneWay());
            }
        }
        JaxWsProxyFactoryBean client = new JaxWsProxyFactoryBean() {
            protected ClientProxy clientClientProxy(Client c) {
                final ClientProxy proxy = super.clientClientProxy(c);
                final JaxWsProxyFactoryBean factory = this;
                try {
                    // the factory's buildHandlerChain(proxy) once more, with the action around it
                    final Method build = JaxWsProxyFactoryBean.class.getDeclaredMethod("buildHandlerChain",
                            JaxWsClientProxy.class);
                    build.setAccessible(true);
                    Woven.around(ACTION + "ClientAction", Woven.execution(build), JaxWsProxyFactoryBean.class, factory,
                            new Object[] {proxy}, new Woven.Call() {
                                public Object run() throws Throwable {
                                    return build.invoke(factory, proxy);
                                }
                            });
                } catch (Throwable t) {
                    throw new IllegalStateException(t);
                }
                return proxy;
            }
        };
        client.setServiceClass(JaxWsShop.class);
        client.setServiceName(JaxWs.SERVICE);
        client.setAddress(ADDRESS);
        return (JaxWsShop) client.create();
    }

    /** The one-way interceptor CXF adds to a service, its handleMessage woven with the one-way action. */
    static class OneWay extends OneWayProcessorInterceptor {
        public void handleMessage(final Message message) {
            try {
                Woven.around(JaxWs.ACTIONS + "jaxws.jboss.wldf.JaxWsServerAction$ServerAction",
                        Woven.execution(OneWayProcessorInterceptor.class.getMethod("handleMessage", Message.class)),
                        OneWayProcessorInterceptor.class, this, new Object[] {message}, new Woven.Call() {
                            public Object run() {
                                OneWay.super.handleMessage(message);
                                return null;
                            }
                        });
            } catch (Fault f) {
                throw f;
            } catch (Throwable t) {
                throw new Fault(t);
            }
        }
    }
}
