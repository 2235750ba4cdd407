/*
 * Records the server side of a JBoss EJB 3 session-bean call, where argument 0 of the instrumented
 * call is the container's AOP method invocation. The target method, arguments and business
 * interface are read from that invocation. fetchExtraInfo adds the EJB name from the invocation's
 * container and, when remoting metadata is present, the invoker locator's host, port and protocol.
 * Returning the CLIENT_SERVER mode also sets a logging mark through EJBActionContext.
 */
package com.raldevik.nanoagent.java.wldf.ejb.jboss;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.java.bootstrap.ejb.EJBActionContext;
import com.raldevik.nanoagent.java.bootstrap.ejb.jboss.Ejb3Jboss43CommonInfo;
import com.raldevik.nanoagent.java.wldf.ejb.BaseEjbAction;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.lang.reflect.Method;
import java.util.logging.Logger;

import org.jboss.aop.joinpoint.Invocation;
import org.jboss.aop.joinpoint.InvocationBase;
import org.jboss.aop.joinpoint.MethodInvocation;
import org.jboss.ejb3.EJBContainer;
import org.jboss.ejb3.aop.AbstractInterceptor;
import org.jboss.ejb3.context.base.BaseSessionInvocationContext;
import org.jboss.ejb3.session.SessionContainerInvocation;
import org.jboss.ejb3.stateful.StatefulContainerInvocation;
import org.jboss.remoting.InvokerLocator;

/**
 * This class handles EJB 3's client server monitoring
 *
 */
public class Ejb3JbossClientServerAction extends BaseEjbAction
        implements Ejb3Jboss43CommonInfo {

    @Override
    protected String getDetectionMode() {
        // The base populateInvocationInfo calls this once for each invocation that passes
        // needToPopulateInvocationInfo. The mark is therefore set even when the business interface
        // later turns out null and nothing is recorded.
        EJBActionContext.setLoggingMarkTL(new Boolean(true));
        return "CLIENT_SERVER";
    }

    @Override
    protected InvocationInfo fetchExtraInfo(InvocationInfo info, LocalHolder holder, BTMActionState state) {

        info.serviceName = info.getWsdlInterface().getSimpleName();
        info.serviceNamespace = info.getWsdlInterface().getName();
        Invocation invocation = (Invocation) getParam(holder, state, 0);
        // Argument 0 is cast to Invocation, InvocationBase and MethodInvocation in this class, so
        // it must be all three. getEJBContainer resolves the container that owns it.
        EJBContainer ejbContainer = AbstractInterceptor.getEJBContainer(invocation);
        String containerName = ejbContainer.getEjbName();
        info.put("SESSION_BEAN_NAME", containerName);

        InvocationBase invocationBase = (InvocationBase) getParam(holder, state, 0);
        // The locator is looked up under INVOKER_LOCATOR in the REMOTING metadata group. When it
        // is absent, the address keys stay unset and the info is still returned.
        InvokerLocator invokeLocator = (InvokerLocator) invocationBase.getMetaData("REMOTING",
                "INVOKER_LOCATOR");
        if (invokeLocator != null) {
            info.put("JVMID_ADDR", invokeLocator.getHost());
            info.put("JVMID_PORT", invokeLocator.getPort());
            info.put("SCHEME", invokeLocator.getProtocol());
        }
        return info;
    }


    @Override
    protected Class getBusinessInterface(Object callee, LocalHolder holder, BTMActionState state) {
        BaseSessionInvocationContext bsic = null;
        Object invocation = getParam(holder, state, 0);
        // Only stateful or session container invocations are handled. Any other type returns null,
        // which makes the base method log a warning and record nothing.
        if (invocation instanceof StatefulContainerInvocation) {
            bsic = (BaseSessionInvocationContext) ((StatefulContainerInvocation) invocation).getInvocationContext();
        } else if (invocation instanceof SessionContainerInvocation) {
            bsic = (BaseSessionInvocationContext) ((SessionContainerInvocation) invocation).getInvocationContext();
        } else {
            return null;
        }
        Class clazz = null;
        try {
            // If this throws IllegalStateException, the class declaring the actual method is used
            // instead, the same method that getTargetMethod returns.
            clazz = bsic.getInvokedBusinessInterface();

        } catch (IllegalStateException e) {
            // fall back to the class declaring the invoked method
            clazz = ((MethodInvocation) getParam(holder, state, 0)).getActualMethod().getDeclaringClass();

        }
        return clazz;
    }


    @Override
    protected Method getTargetMethod(LocalHolder holder, BTMActionState state) {
        // The base method uses this actual method for the parameter types and the BTM method name.
        return ((MethodInvocation) getParam(holder, state, 0)).getActualMethod();
    }

    @Override
    protected Object[] getTargetMethodParams(LocalHolder holder, BTMActionState state) {
        return ((MethodInvocation) getParam(holder, state, 0)).getArguments();
    }

    @Override
    protected InvocationHandler getHandler() {
        return HANDLER;
    }

    @Override
    public Logger getLogger() {
        return LOGGER;
    }

}
