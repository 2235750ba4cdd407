/*
 * Records the client side of a remote EJB 2 call on JBoss, where the instrumented object is a
 * client proxy interceptor and argument 0 is the JBoss Invocation. The target method, arguments
 * and business interface all come from that Invocation. fetchExtraInfo adds the bean's JNDI name
 * and reads the server host, port and protocol from the invoker proxy by reflection. It then walks
 * the interceptor chain to its last element, and a local invoker makes it return null, so only
 * remote calls are recorded.
 */
package com.raldevik.nanoagent.java.wldf.ejb.jboss;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.logging.Level;

import org.jboss.invocation.Invocation;
import org.jboss.invocation.InvocationKey;
import org.jboss.invocation.InvokerInterceptor;
import org.jboss.invocation.unified.interfaces.UnifiedInvokerProxy;
import org.jboss.proxy.Interceptor;
import org.jboss.remoting.InvokerLocator;

/**
 * This class handles EJB 2 client side monitoring
 *
 */
public class Ejb2JbossClientAction extends Ejb2JbossBaseAction {

    @Override
    protected InvocationInfo fetchExtraInfo(InvocationInfo info, LocalHolder holder, BTMActionState state) {
        // Argument 0 must be a JBoss Invocation, or this cast throws ClassCastException.
        Invocation invocation = (Invocation) getParam(holder, state, 0);
        Class clazz = invocation.getMethod().getDeclaringClass();
        info.serviceName = clazz.getSimpleName();
        info.serviceNamespace = clazz.getName();
        // The address is filled in before the locality check below, so this reflective work also
        // runs for local calls that end up returning null.
        getHostPort(info, invocation);

        String jndiName = (String) invocation.getInvocationContext().getValue(InvocationKey.JNDI_NAME);
        info.put("SESSION_BEAN_NAME", jndiName);

        // the last interceptor in the chain is the invoker interceptor
        Interceptor interceptor = (Interceptor) getThis(holder, state);
        // For a chain A -> B -> invoker, the loop stops on invoker because its getNext() is null.
        // The cast below assumes that last element is an InvokerInterceptor.
        while (interceptor.getNext() != null) {
            interceptor = interceptor.getNext();
        }

        InvokerInterceptor invokerInterceptor = (InvokerInterceptor) interceptor;
        // isRemoteClient keeps its default of true, so this check is where CLIENT mode actually
        // drops local calls. A null here makes the base method return null.
        if (invokerInterceptor.isLocal())
            return null;
        return info;
    }


    @Override
    protected String getDetectionMode() {
        return "CLIENT";
    }

    @Override
    protected Class getBusinessInterface(Object callee, LocalHolder holder, BTMActionState state) {
        Class businessInterface = null;
        Invocation invocation = (Invocation) getParam(holder, state, 0);
        // The declaring class of the invoked method serves as the business interface, the same
        // class fetchExtraInfo uses for the service name and namespace.
        businessInterface = invocation.getMethod().getDeclaringClass();

        return businessInterface;
    }


    @Override
    protected Method getTargetMethod(LocalHolder holder, BTMActionState state) {
        return ((Invocation) getParam(holder, state, 0)).getMethod();
    }

    @Override
    protected Object[] getTargetMethodParams(LocalHolder holder, BTMActionState state) {
        return ((Invocation) getParam(holder, state, 0)).getArguments();
    }

    /**
     * Set the host name and the port number of the server the client calls in.
     *
     * @param info       invocation information to fill in
     * @param invocation the client side invocation
     */
    protected void getHostPort(InvocationInfo info, Invocation invocation) {
        try {

            UnifiedInvokerProxy invoker =
                    (UnifiedInvokerProxy) invocation.getInvocationContext().getInvoker();

            // With no invoker, the address keys stay unset, but the invocation is still recorded.
            if (null == invoker) {
                LOGGER.log(Level.WARNING, "Cannot get the invoker proxy at the client side, cannot get the remote host port");
                return;
            }

            // The locator is read through the declared field named locator. A failed cast, a
            // missing field or a failed access is caught below and logged, leaving JVMID_ADDR,
            // JVMID_PORT and SCHEME unset.
            Field locatorField = invoker.getClass().getDeclaredField("locator");
            locatorField.setAccessible(true);
            InvokerLocator invokerLocator = (InvokerLocator) locatorField.get(invoker);
            info.put("JVMID_ADDR", invokerLocator.getHost());
            info.put("JVMID_PORT", invokerLocator.getPort());
            info.put("SCHEME", invokerLocator.getProtocol());

        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot fetch the EJB remote address at the client side", e);
        }
    }
}
