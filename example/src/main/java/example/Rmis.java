package example;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RemoteObject;
import java.rmi.server.RemoteStub;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;
import java.util.List;

import org.springframework.remoting.rmi.RmiBasedExporter;
import org.springframework.remoting.rmi.RmiInvocationHandler;
import org.springframework.remoting.rmi.RmiServiceExporter;
import org.springframework.remoting.support.RemoteInvocation;

import weblogic.protocol.Protocol;
import weblogic.protocol.ProtocolManager;
import weblogic.rjvm.JVMID;
import weblogic.rmi.extensions.server.RemoteReference;
import weblogic.rmi.internal.Stub;
import weblogic.rmi.internal.StubInfo;
import weblogic.rmi.internal.StubInfoIntf;

/**
 * The rmi jobs: a client in an observed Java call asks the quote service, exported on this JVM, for
 * a price through a stub (generic: a JDK stub; jboss: the JDK's dynamic stub; wls: a WebLogic stub;
 * spring: Spring's RMI invoker stub); the call crosses JDK RMI to the service on the RMI thread.
 * Each host class plays its woven code: discovery before its method, the invocation around it.
 */
public class Rmis {

    static final List<String> JOBS = Arrays.asList("rmi");

    private static final String ACTIONS = "com.raldevik.nanoagent.java.wldf.";
    private static final String[] GENERIC = {ACTIONS + "RmiLogging$LogCall", ACTIONS + "RmiLogging$LogInvocation",
        ACTIONS + "RmiDiscoveryLogging$LogDiscovery"};
    private static final String[] JBOSS = {ACTIONS + "rmi.jboss.RmiJBossLogCall",
        ACTIONS + "rmi.jboss.RmiJBossLogInvocation", ACTIONS + "rmi.jboss.RmiJBossDiscoveryLogging$LogDiscovery"};
    private static final String[] WLS = {ACTIONS + "rmi.weblogic.RmiWlsLogCall",
        ACTIONS + "rmi.weblogic.RmiWlsLogInvocation", ACTIONS + "rmi.weblogic.RmiWlsDiscoveryLogging$LogDiscovery"};
    private static final String[] SPRING = {ACTIONS + "rmi.weblogic.spring.RmiSpringLogCall",
        ACTIONS + "rmi.weblogic.spring.RmiSpringLogInvocation",
        ACTIONS + "rmi.weblogic.spring.RmiSpringDiscoveryLogging$LogDiscovery"};

    static void run(String job, String[] input) throws Throwable {
        // the exported objects' references name this host as the example's server does
        System.setProperty("java.rmi.server.hostname", "localhost");
        Method outer = Rmis.class.getMethod("call", String.class, String.class, String.class, int.class);
        final Rmis rmis = new Rmis();
        final Object[] params = {input[0], input[1], input[2], Integer.valueOf(input[3])};
        try {
            Object result = Woven.around(Example.JAVA_INVOCATION, Woven.execution(outer), Rmis.class, rmis, params,
                    new Woven.Call() {
                        public Object run() throws Throwable {
                            return rmis.call((String) params[0], (String) params[1], (String) params[2],
                                    ((Integer) params[3]).intValue());
                        }
                    });
            System.out.println("result: " + result);
        } catch (Exception e) {
            System.out.println("exception: " + e);
        }
    }

    /** The outer call: the client's call of the operation of the quote service through the server's stub. */
    public int call(String server, String operation, final String item, final int quantity) throws Throwable {
        final Method caller = Rmis.class.getMethod("call", String.class, String.class, String.class, int.class);
        if ("spring".equals(server)) {
            QuoteService service = new QuoteService(null);
            SpringExporter exporter = new SpringExporter(service);
            final RmiInvocationHandler stub =
                    (RmiInvocationHandler) UnicastRemoteObject.exportObject(exporter.wrapper, 0);
            final RemoteInvocation invocation = new RemoteInvocation(operation, new Class[] {String.class, int.class},
                    new Object[] {item, Integer.valueOf(quantity)});
            try {
                return ((Integer) Woven.around(SPRING[0], Woven.execution(stub.getClass().getMethod("invoke",
                        RemoteInvocation.class)), stub.getClass(), stub, new Object[] {invocation}, new Woven.Call() {
                            public Object run() throws Throwable {
                                return stub.invoke(invocation);
                            }
                        })).intValue();
            } finally {
                UnicastRemoteObject.unexportObject(exporter.wrapper, true);
            }
        }
        String[] actions = "jboss".equals(server) ? JBOSS : "wls".equals(server) ? WLS : GENERIC;
        QuoteService service = new QuoteService(actions);
        final Quote proxy = (Quote) UnicastRemoteObject.exportObject(service, 0);
        try {
            if ("wls".equals(server)) {
                ProtocolManager.registerProtocol(0, new Protocol("t3"));
                return new WlsQuoteStub(new JVMID("localhost", 8080, new int[] {8080}, false), proxy).price(item,
                        quantity);
            }
            final Quote stub = "jboss".equals(server) ? proxy : new QuoteStub(proxy);
            return ((Integer) Woven.around(actions[0],
                    Woven.call(caller, Quote.class, "price", String.class, int.class), Rmis.class, stub,
                    new Object[] {item, Integer.valueOf(quantity)}, new Woven.Call() {
                        public Object run() throws Throwable {
                            return Integer.valueOf(stub.price(item, quantity));
                        }
                    })).intValue();
        } finally {
            UnicastRemoteObject.unexportObject(service, true);
        }
    }

    /** The remote object: prices an item at 10 a letter; a negative quantity is refused. */
    public static class QuoteService extends RemoteObject implements Quote {
        private final String[] actions;

        QuoteService(String[] actions) {
            this.actions = actions;
        }

        public int price(final String item, final int quantity) throws RemoteException {
            if (actions == null) {
                return quote(item, quantity);
            }
            Object[] params = {item, Integer.valueOf(quantity)};
            try {
                Method method = QuoteService.class.getMethod("price", String.class, int.class);
                Woven.process(actions[2], Woven.execution(method), QuoteService.class, this, params, null);
                return ((Integer) Woven.around(actions[1], Woven.execution(method), QuoteService.class, this, params,
                        new Woven.Call() {
                            public Object run() throws Throwable {
                                return Integer.valueOf(quote(item, quantity));
                            }
                        })).intValue();
            } catch (RuntimeException e) {
                throw e;
            } catch (Throwable t) {
                throw new RemoteException("quote failed", t);
            }
        }

        private static int quote(String item, int quantity) {
            if (quantity < 0) {
                throw new IllegalArgumentException("negative quantity " + quantity + " of " + item);
            }
            return item.length() * 10 * quantity;
        }
    }

    /** A JDK stub of the quote service on the reference of its exported dynamic stub. */
    static class QuoteStub extends RemoteStub implements Quote {
        private final Quote proxy;

        QuoteStub(Quote proxy) {
            super(((RemoteObject) Proxy.getInvocationHandler(proxy)).getRef());
            this.proxy = proxy;
        }

        public int price(String item, int quantity) throws RemoteException {
            return proxy.price(item, quantity);
        }
    }

    /** WebLogic's stub of the quote service: its stub information names the server's JVM. */
    static class WlsQuoteStub extends Stub implements Quote, StubInfoIntf {
        private final StubInfo stubInfo;
        private final Quote proxy;

        WlsQuoteStub(final JVMID server, Quote proxy) {
            this.stubInfo = new StubInfo(new RemoteReference() {
                public Object getHostID() {
                    return server;
                }
            }, "example.Rmis$WlsQuoteStub");
            this.proxy = proxy;
        }

        public StubInfo getStubInfo() {
            return stubInfo;
        }

        public int price(final String item, final int quantity) throws RemoteException {
            try {
                Method method = WlsQuoteStub.class.getMethod("price", String.class, int.class);
                return ((Integer) Woven.around(WLS[0], Woven.execution(method), WlsQuoteStub.class, this,
                        new Object[] {item, Integer.valueOf(quantity)}, new Woven.Call() {
                            public Object run() throws Throwable {
                                return Integer.valueOf(proxy.price(item, quantity));
                            }
                        })).intValue();
            } catch (RemoteException e) {
                throw e;
            } catch (RuntimeException e) {
                throw e;
            } catch (Throwable t) {
                throw new RemoteException("price failed", t);
            }
        }
    }

    /**
     * Spring's RMI exporter of the quote service: its invoker wrapper is the remote object, and the
     * wrapper's invoke, which hands each call to the exporter, is woven with Spring's actions.
     */
    static class SpringExporter extends RmiServiceExporter {
        final Remote wrapper;

        SpringExporter(QuoteService service) throws Exception {
            setService(service);
            setServiceInterface(Quote.class);
            Constructor<?> constructor = Class.forName("org.springframework.remoting.rmi.RmiInvocationWrapper")
                    .getConstructor(Object.class, RmiBasedExporter.class);
            constructor.setAccessible(true);
            wrapper = (Remote) constructor.newInstance(service, this);
        }

        protected Object invoke(final RemoteInvocation invocation, final Object targetObject)
                throws java.lang.NoSuchMethodException, IllegalAccessException,
                java.lang.reflect.InvocationTargetException {
            try {
                Method method = wrapper.getClass().getMethod("invoke", RemoteInvocation.class);
                Object[] params = {invocation};
                Woven.process(SPRING[2], Woven.execution(method), wrapper.getClass(), wrapper, params, null);
                return Woven.around(SPRING[1], Woven.execution(method), wrapper.getClass(), wrapper, params,
                        new Woven.Call() {
                            public Object run() throws Throwable {
                                return SpringExporter.super.invoke(invocation, targetObject);
                            }
                        });
            } catch (RuntimeException e) {
                throw e;
            } catch (java.lang.reflect.InvocationTargetException e) {
                throw e;
            } catch (Throwable t) {
                throw new java.lang.reflect.InvocationTargetException(t);
            }
        }
    }
}
