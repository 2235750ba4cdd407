package example;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.ejb.EJBException;
import javax.ejb.Timer;
import javax.ejb.TimerHandle;

import org.jboss.aop.advice.Interceptor;
import org.jboss.aop.joinpoint.Invocation;
import org.jboss.ejb3.EJBContainer;
import org.jboss.invocation.InvocationContext;
import org.jboss.invocation.InvocationKey;
import org.jboss.invocation.InvocationType;
import org.jboss.invocation.InvokerInterceptor;
import org.jboss.invocation.unified.interfaces.UnifiedInvokerProxy;
import org.jboss.ejb3.context.base.BaseSessionInvocationContext;
import org.jboss.ejb3.proxy.impl.handler.session.SessionRemoteProxyInvocationHandler;
import org.jboss.ejb3.remoting.IsLocalInterceptor;
import org.jboss.ejb3.session.SessionContainerInvocation;
import org.jboss.remoting.InvokerLocator;
import org.omg.CORBA.portable.ObjectImpl;

import com.ibm.rmi.IOR;
import com.ibm.rmi.Profile;
import com.ibm.rmi.corba.ClientDelegate;

import weblogic.ejb.container.interfaces.BeanInfo;
import weblogic.ejb.container.interfaces.BeanManager;
import weblogic.ejb.container.interfaces.WLEnterpriseBean;
import weblogic.ejb.container.internal.RemoteBusinessIntfProxy;
import weblogic.ejb.container.internal.SessionEJBContextImpl;
import weblogic.protocol.Protocol;
import weblogic.protocol.ProtocolManager;
import weblogic.rjvm.JVMID;
import weblogic.rmi.cluster.ClusterableRemoteRef;
import weblogic.rmi.extensions.server.RemoteReference;
import weblogic.rmi.internal.StubInfo;
import weblogic.rmi.internal.StubInfoIntf;

/**
 * The ejb jobs: a client in an observed Java call lends a title from the Library bean through the
 * stub or proxy of a server (wls9, wls12, was6, was7, jboss2, jboss3), which hands the call to the
 * container's wrapper or invocation around the bean; wls12-timer is a timer's timeout on the bean.
 * Each host class plays its woven code: the advice of its action around the method's body.
 */
public class Ejbs {

    static final List<String> JOBS = Arrays.asList("ejb");

    private static final String ACTIONS = "com.raldevik.nanoagent.java.wldf.ejb.";
    private static final String WLS_CLIENT = ACTIONS + "weblogic.EjbWls9CallLoggingAction";
    private static final String WLS9_SERVER = ACTIONS + "weblogic.EjbWls9LoggingAction";
    private static final String WLS9_CS = ACTIONS + "weblogic.EjbWls9ClientServerLoggingAction";
    private static final String WLS_CLUSTER = ACTIONS + "weblogic.EjbClusterCallLoggingAction";
    private static final String WLS_PROXY = ACTIONS + "weblogic.EjbRemoteBusinessIntfProxyAction";
    private static final String WLS12_SERVER = ACTIONS + "weblogic12.EjbWls12LoggingAction";
    private static final String WLS12_TIMER = ACTIONS + "weblogic12.EjbWls12TimerAction";
    private static final String WAS6_CLIENT = ACTIONS + "websphere.EjbWasCallLoggingAction";
    private static final String WAS6_SERVER = ACTIONS + "websphere.EjbWasLoggingAction";
    private static final String WAS6_CS = ACTIONS + "websphere.EjbWasClientServerLoggingAction";
    private static final String WAS7_CLIENT = ACTIONS + "websphere7.EjbWas7ClientAction";
    private static final String WAS7_SERVER = ACTIONS + "websphere7.EjbWas7ServerAction";
    private static final String WAS7_CS = ACTIONS + "websphere7.EjbWas7ClientServerAction";
    private static final String JBOSS2_CLIENT = ACTIONS + "jboss.Ejb2JbossClientAction";
    private static final String JBOSS2_SERVER = ACTIONS + "jboss.Ejb2JbossServerAction";
    private static final String JBOSS3_CLIENT = ACTIONS + "jboss.Ejb3JbossClientAction";
    private static final String JBOSS3_SERVER = ACTIONS + "jboss.Ejb3JbossServerAction";
    private static final String JBOSS3_CS = ACTIONS + "jboss.Ejb3JbossClientServerAction";

    static void run(String job, String[] input) throws Throwable {
        if ("wls12-timer".equals(input[0])) {
            timeout(new LibraryBean(), "Dune");
            return;
        }
        Method outer = Ejbs.class.getMethod("call", String.class, String.class, String.class);
        final Ejbs ejbs = new Ejbs();
        final Object[] params = {input[0], input[1], input.length > 2 ? input[2] : ""};
        try {
            Object result = Woven.around(Example.JAVA_INVOCATION, Woven.execution(outer), Ejbs.class, ejbs, params,
                    new Woven.Call() {
                        public Object run() throws Throwable {
                            return ejbs.call((String) params[0], (String) params[1], (String) params[2]);
                        }
                    });
            System.out.println("result: " + result);
        } catch (Exception e) {
            System.out.println("exception: " + e);
        }
    }

    /** The outer call: the client's call of the operation of the Library bean on the server. */
    public String call(String server, String operation, final String title) throws Throwable {
        LibraryBean bean = new LibraryBean();
        String cs = "wls9-cs".equals(server) ? WLS9_CS : "was6-cs".equals(server) ? WAS6_CS
                : "was7-cs".equals(server) ? WAS7_CS : null;
        if (cs != null) {
            // a client in the bean's own server calls the container's wrapper, woven with the client-server form
            return new LibraryBean_abc123_LibraryImpl(cs, bean).lend(title);
        } else if ("wls9".equals(server) || "wls12".equals(server) || "wls9-cluster".equals(server)) {
            // the stub of the bean on the server's JVM, reached at t3://localhost:8080
            ProtocolManager.registerProtocol(0, new Protocol("t3"));
            String action = server.startsWith("wls9") ? WLS9_SERVER : WLS12_SERVER;
            Library wrapper = new Remote(new LibraryBean_abc123_LibraryImpl(action, bean));
            if ("wls9-cluster".equals(server)) {
                // the clustered stub's reference sends the call to the replica it picks, the server at 8081
                WlsClusterRef ref = new WlsClusterRef(reference(8081), wrapper);
                return new WlsStub(new StubInfo(ref, "example.LibraryBeanLibrary_1036_WLStub1036101036"), ref)
                        .lend(title);
            }
            StubInfo stubInfo = new StubInfo(reference(8080), "example.LibraryBeanLibrary_1036_WLStub1036101036");
            if ("wls12".equals(server)) {
                // an EJB 3 client holds the business-interface proxy over the stub of the generated interface
                return ((Library) Proxy.newProxyInstance(Library.class.getClassLoader(), new Class[] {Library.class},
                        new WlsBusinessProxy(new WlsIntfStub(stubInfo, wrapper)))).lend(title);
            }
            return new WlsStub(stubInfo, wrapper).lend(title);
        } else if ("was6".equals(server)) {
            // the client's call on the bean's remote object, which reaches the container's wrapper
            final Library remote = new Remote(new LibraryBean_abc123_LibraryImpl(WAS6_SERVER, bean));
            Method caller = Ejbs.class.getMethod("call", String.class, String.class, String.class);
            return (String) Woven.around(WAS6_CLIENT, Woven.call(caller, Library.class, "lend", String.class),
                    Ejbs.class, remote, new Object[] {title}, new Woven.Call() {
                        public Object run() throws Throwable {
                            return remote.lend(title);
                        }
                    });
        } else if ("was7".equals(server)) {
            return new Was7Stub("localhost", 8080, new Remote(new LibraryBean_abc123_LibraryImpl(WAS7_SERVER, bean)))
                    .lend(title);
        } else if ("jboss2".equals(server)) {
            // the client proxy's interceptors end in the invoker's, which reaches the server's connector
            InvocationContext context = new InvocationContext();
            context.setValue(InvocationKey.JNDI_NAME, "LibraryBean");
            context.setInvoker(new UnifiedInvokerProxy(new InvokerLocator("socket://localhost:8080")));
            Jboss2Interceptor client = new Jboss2Interceptor(new Jboss2Container(bean));
            client.setNext(new InvokerInterceptor(false));
            return (String) client.invoke(new org.jboss.invocation.Invocation(Library.class.getMethod("lend",
                    String.class), new Object[] {title}, InvocationType.REMOTE, context));
        } else if ("jboss3".equals(server) || "jboss3-cs".equals(server)) {
            // remote: through the remoting connector to the server; -cs: the proxy's bean is in this JVM
            boolean local = "jboss3-cs".equals(server);
            Jboss3Container container = new Jboss3Container(bean, local ? null
                    : new InvokerLocator("socket://localhost:8080"));
            Library proxy = (Library) Proxy.newProxyInstance(Library.class.getClassLoader(),
                    new Class[] {Library.class}, new Jboss3ProxyHandler("jboss.j2ee:service=EJB3,name=LibraryBean",
                            local, local ? container : new Remote(container), "socket://localhost:8080"));
            return proxy.lend(title);
        }
        throw new IllegalArgumentException("no server " + server);
    }

    /** A reference to the bean on the server's JVM at localhost and that port. */
    static RemoteReference reference(int port) {
        final JVMID server = new JVMID("localhost", port, new int[] {port}, false);
        return new RemoteReference() {
            public Object getHostID() {
                return server;
            }
        };
    }

    /**
     * The host's transport: the call reaches the server on a thread of its own, carrying the call
     * itself and nothing the client's thread holds; its result or throwable comes back.
     */
    static Object onServer(final Woven.Call call) throws Throwable {
        final Object[] outcome = new Object[2];
        Thread server = new Thread(new Runnable() {
            public void run() {
                try {
                    outcome[0] = call.run();
                } catch (Throwable t) {
                    outcome[1] = t;
                }
            }
        }, "server");
        server.start();
        server.join();
        if (outcome[1] != null) {
            throw (Throwable) outcome[1];
        }
        return outcome[0];
    }

    /** The remote end of a stub or proxy: the server's wrapper or container, reached on the server's thread. */
    static class Remote implements Library {
        private final Library server;

        Remote(Library server) {
            this.server = server;
        }

        public String lend(final String title) {
            return unchecked(new Woven.Call() {
                public Object run() throws Throwable {
                    return onServer(new Woven.Call() {
                        public Object run() throws Throwable {
                            return server.lend(title);
                        }
                    });
                }
            });
        }
    }

    /** The container's timer service: the bean's timeout method called on the timer's expiry. */
    static void timeout(LibraryBean bean, String info) throws Throwable {
        TimerManager manager = new TimerManager();
        try {
            manager.timeout(bean, new LibraryTimer(info), LibraryBean.class.getMethod("remind", Timer.class));
            System.out.println("timeout: " + info);
        } catch (Exception e) {
            System.out.println("exception: " + e);
        }
    }

    /** The advice of an execution action around the body of a method of the class. */
    static Object execution(String action, Class<?> cls, Object target, String name, Class<?>[] types, Object[] params,
            Woven.Call body) throws Throwable {
        return Woven.around(action, Woven.execution(cls.getMethod(name, types)), cls, target, params, body);
    }

    static Object invoke(Method method, Object target, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** The bean: lends a title; an empty title is refused. */
    public static class LibraryBean implements Library, WLEnterpriseBean {

        public String lend(String title) {
            if (title.length() == 0) {
                throw new IllegalArgumentException("no title to lend");
            }
            return title + " lent";
        }

        public void remind(Timer timer) {
            System.out.println("reminder: " + timer.getInfo() + " is due");
        }

        public Object __WL_getEJBContext() {
            return new SessionEJBContextImpl("LibraryBean", Library.class);
        }
    }

    /** The server's generated wrapper of the bean (the name WebLogic gives it), woven with the server's action. */
    static class LibraryBean_abc123_LibraryImpl implements Library {
        private final Class<?> bIClass = Library.class;
        private final String action;
        private final LibraryBean bean;

        LibraryBean_abc123_LibraryImpl(String action, LibraryBean bean) {
            this.action = action;
            this.bean = bean;
        }

        public String lend(String title) {
            // WebLogic 12 weaves the wrapper's call of the bean, the others the wrapper's method
            return forward(action, WLS12_SERVER.equals(action), LibraryBean_abc123_LibraryImpl.class, this, bean,
                    title);
        }
    }

    /** WebLogic's client stub: its stub information names the server's JVM; the call goes to the server's wrapper. */
    static class WlsStub implements StubInfoIntf, Library {
        private final StubInfo stubInfo;
        private final Library server;

        WlsStub(StubInfo stubInfo, Library server) {
            this.stubInfo = stubInfo;
            this.server = server;
        }

        public StubInfo getStubInfo() {
            return stubInfo;
        }

        public String lend(final String title) {
            return forward(WLS_CLIENT, false, WlsStub.class, this, server, title);
        }
    }

    /** The remote interface WebLogic generates from the business interface of an EJB 3 bean. */
    interface LibraryBean_abc123_LibraryIntf extends Library {
    }

    /** The stub of an EJB 3 bean: it implements the generated interface, not the business interface itself. */
    static class WlsIntfStub extends WlsStub implements StubInfoIntf, LibraryBean_abc123_LibraryIntf {

        WlsIntfStub(StubInfo stubInfo, Library server) {
            super(stubInfo, server);
        }
    }

    /** WebLogic's business-interface proxy handler over the stub, woven with the proxy action. */
    static class WlsBusinessProxy extends RemoteBusinessIntfProxy {

        WlsBusinessProxy(Object stub) {
            super(stub);
        }

        public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
            return execution(WLS_PROXY, RemoteBusinessIntfProxy.class, this, "invoke",
                    new Class[] {Object.class, Method.class, Object[].class}, new Object[] {proxy, method, args},
                    new Woven.Call() {
                        public Object run() throws Throwable {
                            return WlsBusinessProxy.super.invoke(proxy, method, args);
                        }
                    });
        }
    }

    /**
     * WebLogic's clustered reference, which a clustered stub holds: its invoke sends the stub's call
     * to the replica it picked, woven with the cluster action.
     */
    static class WlsClusterRef extends ClusterableRemoteRef implements Library {
        private final Library server;

        WlsClusterRef(RemoteReference replica, Library server) {
            super(replica);
            this.server = server;
        }

        public String lend(final String title) {
            return unchecked(new Woven.Call() {
                public Object run() throws Throwable {
                    return Woven.around(WLS_CLUSTER, Woven.execution(ClusterableRemoteRef.class, "invoke", Object.class,
                            RemoteReference.class, Method.class, Object[].class), ClusterableRemoteRef.class,
                            WlsClusterRef.this, new Object[] {getCurrentReplica(),
                                    Library.class.getMethod("lend", String.class), new Object[] {title}},
                            new Woven.Call() {
                                public Object run() throws Throwable {
                                    return server.lend(title);
                                }
                            });
                }
            });
        }
    }

    /** WebSphere 7's CORBA client stub: its delegate holds the server's IOR. */
    static class Was7Stub extends ObjectImpl implements Library {
        private final Library server;

        Was7Stub(String host, int port, Library server) {
            _set_delegate(new ClientDelegate(new IOR(new Profile(host, port))));
            this.server = server;
        }

        public String[] _ids() {
            return new String[] {"RMI:example.Library:0000000000000000"};
        }

        public String lend(final String title) {
            return forward(WAS7_CLIENT, false, Was7Stub.class, this, server, title);
        }
    }

    /**
     * The woven lend of a stub or wrapper: the action around its method's execution, or around its
     * call of the next object's lend, which carries the call on to the server or the bean.
     */
    static String forward(final String action, final boolean call, final Class<?> cls, final Object stub,
            final Library next, final String title) {
        return unchecked(new Woven.Call() {
            public Object run() throws Throwable {
                Method lend = cls.getMethod("lend", String.class);
                return Woven.around(action,
                        call ? Woven.call(lend, next.getClass(), "lend", String.class) : Woven.execution(lend), cls,
                        call ? next : stub, new Object[] {title}, new Woven.Call() {
                            public Object run() throws Throwable {
                                return next.lend(title);
                            }
                        });
            }
        });
    }

    /** Runs a call of lend: a runtime exception goes on as it is, any other throwable as an EJBException. */
    static String unchecked(Woven.Call call) {
        try {
            return (String) call.run();
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable t) {
            throw new EJBException(t.toString());
        }
    }

    /** The first interceptor of JBoss' EJB 2 client proxy, woven with the client action; it calls the container. */
    static class Jboss2Interceptor extends org.jboss.proxy.Interceptor {
        private final Jboss2Container server;

        Jboss2Interceptor(Jboss2Container server) {
            this.server = server;
        }

        public Object invoke(final org.jboss.invocation.Invocation invocation) throws Throwable {
            return execution(JBOSS2_CLIENT, Jboss2Interceptor.class, this, "invoke",
                    new Class[] {org.jboss.invocation.Invocation.class}, new Object[] {invocation}, new Woven.Call() {
                        public Object run() throws Throwable {
                            return onServer(new Woven.Call() {
                                public Object run() throws Throwable {
                                    return server.invoke(invocation);
                                }
                            });
                        }
                    });
        }
    }

    /** JBoss' EJB 2 container of the Library bean, woven with the server action. */
    public static class Jboss2Container extends org.jboss.ejb.Container {
        private final LibraryBean bean;

        Jboss2Container(LibraryBean bean) {
            super(null, Library.class, null);
            this.bean = bean;
        }

        public Object invoke(final org.jboss.invocation.Invocation invocation) throws Throwable {
            return execution(JBOSS2_SERVER, Jboss2Container.class, this, "invoke",
                    new Class[] {org.jboss.invocation.Invocation.class}, new Object[] {invocation}, new Woven.Call() {
                        public Object run() throws Throwable {
                            return Ejbs.invoke(invocation.getMethod(), bean, invocation.getArguments());
                        }
                    });
        }
    }

    /**
     * JBoss' remote session proxy handler, woven with the EJB 3 client action; its bean is the
     * server's container, in this JVM where it is local.
     */
    static class Jboss3ProxyHandler extends SessionRemoteProxyInvocationHandler {

        Jboss3ProxyHandler(String containerName, boolean local, Library container, String url) {
            super(containerName, new Interceptor[] {new IsLocalInterceptor(local)}, container, url);
        }

        public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
            return execution(JBOSS3_CLIENT, Jboss3ProxyHandler.class, this, "invoke",
                    new Class[] {Object.class, Method.class, Object[].class}, new Object[] {proxy, method, args},
                    new Woven.Call() {
                        public Object run() throws Throwable {
                            return Jboss3ProxyHandler.super.invoke(proxy, method, args);
                        }
                    });
        }
    }

    /**
     * JBoss' EJB 3 container: a call arriving through its remoting connector is invoked on the bean;
     * one from this JVM (no connector's locator) goes through its dynamic invocation first.
     */
    public static class Jboss3Container extends EJBContainer implements Library {
        private final LibraryBean bean;
        private final InvokerLocator locator;

        Jboss3Container(LibraryBean bean, InvokerLocator locator) {
            super("LibraryBean", LibraryBean.class);
            this.bean = bean;
            this.locator = locator;
        }

        public String lend(final String title) {
            return unchecked(new Woven.Call() {
                public Object run() throws Throwable {
                    SessionContainerInvocation invocation = new SessionContainerInvocation(Jboss3Container.this,
                            Library.class.getMethod("lend", String.class), new Object[] {title},
                            new BaseSessionInvocationContext(Library.class));
                    if (locator == null) {
                        return dynamicInvoke(invocation);
                    }
                    invocation.addMetaData("REMOTING", "INVOKER_LOCATOR", locator);
                    return localInvoke(invocation);
                }
            });
        }

        public Object dynamicInvoke(final Invocation invocation) throws Throwable {
            return execution(JBOSS3_CS, Jboss3Container.class, this, "dynamicInvoke", new Class[] {Invocation.class},
                    new Object[] {invocation}, new Woven.Call() {
                        public Object run() throws Throwable {
                            return localInvoke(invocation);
                        }
                    });
        }

        public Object localInvoke(final Invocation invocation) throws Throwable {
            return execution(JBOSS3_SERVER, Jboss3Container.class, this, "localInvoke", new Class[] {Invocation.class},
                    new Object[] {invocation}, new Woven.Call() {
                        public Object run() throws Throwable {
                            SessionContainerInvocation call = (SessionContainerInvocation) invocation;
                            return invoke(call.getActualMethod(), bean, call.getArguments());
                        }
                    });
        }
    }

    /** WebLogic 12's bean manager of the Library bean, woven with the timer action. */
    public static class TimerManager extends BeanManager {

        TimerManager() {
            super(new BeanInfo(LibraryBean.class));
        }

        public void timeout(final Object bean, final Timer timer, final Method method) throws Throwable {
            execution(WLS12_TIMER, TimerManager.class, this, "timeout",
                    new Class[] {Object.class, Timer.class, Method.class}, new Object[] {bean, timer, method},
                    new Woven.Call() {
                        public Object run() throws Throwable {
                            return invoke(method, bean,
                                    method.getParameterTypes().length == 0 ? new Object[0] : new Object[] {timer});
                        }
                    });
        }
    }

    /** A timer that has expired, holding the info it was created with. */
    static class LibraryTimer implements Timer, Serializable {
        private final Serializable info;

        LibraryTimer(Serializable info) {
            this.info = info;
        }

        public void cancel() {
        }

        public long getTimeRemaining() {
            return 0L;
        }

        public Date getNextTimeout() {
            return new Date();
        }

        public Serializable getInfo() {
            return info;
        }

        public TimerHandle getHandle() {
            throw new IllegalStateException("not a persistent timer");
        }
    }
}
