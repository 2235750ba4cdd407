/*
 * Records the client side of a JBoss EJB 3 session-bean call. The instrumented call's arguments
 * are a bean proxy, the invoked Method and its argument array, and the instrumented object is
 * handed to getHostPort as the proxy handler. needProcess runs first and keeps only calls that are
 * asynchronous or go through a non-local handler. The base flow then builds the invocation info in
 * CLIENT mode. fetchExtraInfo names the service after the proxy's first interface, takes the bean
 * name from the container name, and for remote handlers takes the server host, port and scheme
 * from the handler URL.
 */
package com.raldevik.nanoagent.java.wldf.ejb.jboss;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.java.bootstrap.ejb.jboss.Ejb3Jboss43CommonInfo;
import com.raldevik.nanoagent.java.wldf.ejb.BaseEjbAction;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jboss.aop.advice.Interceptor;
import org.jboss.ejb3.async.impl.interceptor.AsynchronousClientInterceptor;
import org.jboss.ejb3.async.spi.AsyncUtil;
import org.jboss.ejb3.proxy.impl.handler.session.SessionLocalProxyInvocationHandler;
import org.jboss.ejb3.proxy.impl.handler.session.SessionProxyInvocationHandlerBase;
import org.jboss.ejb3.proxy.impl.handler.session.SessionRemoteProxyInvocationHandler;
import org.jboss.ejb3.remoting.IsLocalInterceptor;
import org.jboss.metadata.ejb.spec.AsyncMethodsMetaData;

/**
 * Jboss EJB3 client side action class.
 *
 */
public class Ejb3JbossClientAction extends BaseEjbAction
        implements Ejb3Jboss43CommonInfo {

    @Override
    protected InvocationInfo populateInvocationInfo(LocalHolder holder, BTMActionState state) {
        // The filter runs before the base method because isRemoteClient is not overridden, so
        // CLIENT mode alone would let local calls through.
        if (needProcess(holder, state)) {
            return super.populateInvocationInfo(holder, state);
        } else {
            return null;
        }
    }

    protected boolean needProcess(LocalHolder holder, BTMActionState state) {
        Object beanProxy = getParam(holder, state, 0);
        // Proxy.getInvocationHandler throws IllegalArgumentException when argument 0 is not a
        // java.lang.reflect.Proxy instance. The cast assumes a JBoss session proxy handler.
        SessionProxyInvocationHandlerBase proxyHandler =
                (SessionProxyInvocationHandlerBase) Proxy.getInvocationHandler(beanProxy);

        Method invokeMethod = (Method) getParam(holder, state, 1);

        // The async check comes before the locality check, so an asynchronous call on a local
        // proxy is still processed.
        if (isAsyncMethod(proxyHandler, invokeMethod)) { //EJB async method will be always considered as remote client
            return true;
        }

        // isLocal answers false when it cannot decide, so such calls are treated as remote and
        // processed.
        if (!isLocal(proxyHandler)) {//remote ejb calls only.
            return true;
        }

        return false;
    }


    @Override
    protected InvocationInfo fetchExtraInfo(InvocationInfo info, LocalHolder holder, BTMActionState state) {

        Object beanProxy = getParam(holder, state, 0);
        // Proxy classes list interfaces in the order given at creation, so a proxy for several
        // interfaces reports only the first one.
        Class clazz = beanProxy.getClass().getInterfaces()[0];
        info.serviceName = clazz.getSimpleName();
        info.serviceNamespace = clazz.getName();

        SessionProxyInvocationHandlerBase proxyHandler =
                (SessionProxyInvocationHandlerBase) Proxy.getInvocationHandler(beanProxy);
        String containerName = proxyHandler.getContainerName();
        // For a container name such as "jboss.j2ee:service=EJB3,name=OrderBean", parseEjbName
        // yields "OrderBean". With no name= token the value put is null.
        info.put("SESSION_BEAN_NAME", parseEjbName(containerName));

        // Only a SessionRemoteProxyInvocationHandler yields address keys. For any other handler,
        // such as on an async call through a local proxy, they stay unset.
        getHostPort(info, getThis(holder, state));

        return info;
    }


    @Override
    protected String getDetectionMode() {
        return "CLIENT";
    }

    @Override
    protected Class getBusinessInterface(Object callee, LocalHolder holder, BTMActionState state) {
        Class businessInterface = null;
        Object beanProxy = getParam(holder, state, 0);
        // This uses the same first-interface rule as fetchExtraInfo, so the business interface and
        // the service name agree.
        businessInterface = beanProxy.getClass().getInterfaces()[0];

        return businessInterface;
    }


    @Override
    protected Method getTargetMethod(LocalHolder holder, BTMActionState state) {
        // Argument 1 is the invoked Method and argument 2 its argument array, the same layout
        // needProcess reads.
        return (Method) getParam(holder, state, 1);
    }

    @Override
    protected Object[] getTargetMethodParams(LocalHolder holder, BTMActionState state) {
        return (Object[]) getParam(holder, state, 2);
    }

    /**
     * Set the host name and the port number of the server the client calls in.
     *
     * @param info   invocation information to fill in
     * @param target the proxy invocation handler
     */
    protected void getHostPort(InvocationInfo info, Object target) {
        try {
            if (target instanceof SessionRemoteProxyInvocationHandler) {
                SessionRemoteProxyInvocationHandler handler = (SessionRemoteProxyInvocationHandler) target;
                String url = handler.getUrl();
                URI uri = new URI(url);
                info.put("JVMID_ADDR", uri.getHost());
                info.put("JVMID_PORT", uri.getPort());
                info.put("SCHEME", uri.getScheme());
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot fetch the EJB remote address", e);
        }
    }

    @Override
    protected InvocationHandler getHandler() {
        return HANDLER;
    }

    @Override
    public Logger getLogger() {
        return LOGGER;
    }

    private static String parseEjbName(String containerName) {
        // The split does not trim, so a token with a leading space such as " name=X" is not
        // matched.
        String[] tokens = containerName.split(",");
        for (String token : tokens) {
            if (token.startsWith("name=")) {
                // Everything after the first '=' is kept, so "name=a=b" yields "a=b".
                return token.substring(token.indexOf('=') + 1);
            }
        }
        return null;
    }

    private boolean isLocal(SessionProxyInvocationHandlerBase proxyHandler) {
        // A local handler class settles the answer at once. Otherwise the answer comes from the
        // first IsLocalInterceptor in the chain, through reflection on its declared isLocal
        // method.
        if (proxyHandler instanceof SessionLocalProxyInvocationHandler) {
            return true;
        }

        Interceptor[] interceptors = proxyHandler.getInterceptors();
        for (Interceptor interceptor : interceptors) {
            if (interceptor instanceof IsLocalInterceptor) {
                try {
                    Method method = interceptor.getClass().getDeclaredMethod("isLocal");
                    method.setAccessible(true);
                    return (Boolean) method.invoke(interceptor);
                } catch (Exception e) {//NOPMD
                    //ignore
                }
                // Only the first IsLocalInterceptor is consulted. If the reflective call fails,
                // the loop stops and the handler counts as not local.
                break;
            }
        }

        return false;
    }

    private boolean isAsyncMethod(SessionProxyInvocationHandlerBase proxyHandler,
                                  Method invokeMethod) {
        Interceptor[] interceptors = proxyHandler.getInterceptors();
        for (Interceptor interceptor : interceptors) {
            if (interceptor instanceof AsynchronousClientInterceptor) {
                try {
                    // The async method metadata is read reflectively from the interceptor's
                    // declared field asyncMethods.
                    Field asyncMethod = interceptor.getClass().getDeclaredField("asyncMethods");
                    asyncMethod.setAccessible(true);
                    AsyncMethodsMetaData asyncMethods = (AsyncMethodsMetaData) asyncMethod.get(interceptor);
                    return AsyncUtil.methodIsAsynchronous(invokeMethod, asyncMethods);
                } catch (Exception e) {//NOPMD
                    //ignore
                }
                // As in isLocal, only the first AsynchronousClientInterceptor is used, and a
                // reflection failure makes the method count as synchronous.
                break;
            }
        }
        return false;
    }
}
