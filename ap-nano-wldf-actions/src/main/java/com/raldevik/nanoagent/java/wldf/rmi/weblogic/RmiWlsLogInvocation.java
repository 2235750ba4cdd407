/*
 * Server-side capture of WebLogic RMI invocations. preProcess does nothing while the Axis-internal
 * counter is positive and otherwise defers to the base action. populateInvocationInfo finds the
 * target's remote interface, drops WebLogic-internal targets through filter, resolves the method
 * name against that interface, and packs method, arguments, parameter types, interface and
 * detection mode into an InvocationInfo. The client and Spring subclasses reuse this logic by
 * overriding the detection mode or this method.
 */
package com.raldevik.nanoagent.java.wldf.rmi.weblogic;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.ActionUtils;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.ExcludeAxisInternalRmiFlow;
import com.raldevik.nanoagent.java.bootstrap.JavaUtils;
import com.raldevik.nanoagent.java.bootstrap.rmi.weblogic.RmiWlsCommonInfo;
import com.raldevik.nanoagent.java.wldf.rmi.BaseRmiAction;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.rmi.Remote;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RmiWlsLogInvocation extends BaseRmiAction implements RmiWlsCommonInfo {

    @Override
    protected String getDetectionMode() {
        return "SERVER";
    }

    @Override
    protected InvocationHandler getHandler() {
        return HANDLER;
    }

    @Override
    public Logger getLogger() {
        return LOGGER;
    }

    @Override
    public void preProcess(LocalHolder tls, BTMActionState btmActionState) {
        // This is the same Axis-internal guard as in discovery: a positive counter stops the
        // capture before the parent's preProcess runs.
        Integer axisInternalCount = (Integer) ExcludeAxisInternalRmiFlow.axisInternalCount.get();
        if (axisInternalCount != null && axisInternalCount > 0) {
            if (LOGGER.isLoggable(Level.FINEST))
                LOGGER.log(Level.FINEST, "Filter Axis internal RMI service " + getThis(tls, btmActionState).toString());
            return;
        }
        super.preProcess(tls, btmActionState);
    }

    @Override
    protected InvocationInfo populateInvocationInfo(LocalHolder tls, BTMActionState btmActionState) {
        Object target = getThis(tls, btmActionState);
        if (null == target) {
            if (LOGGER.isLoggable(Level.FINER))
                LOGGER.log(Level.FINER, "Null class captured by aspect in Rmi Logging of request");
            return null;
        }

        String targetClassName = target.getClass().getName();
        if (LOGGER.isLoggable(Level.FINEST))
            LOGGER.log(Level.FINEST, "Target RMI Class=" + targetClassName + "; Detection Mode=" + getDetectionMode());

        // The remote interface, not the implementation class, becomes the recorded interface and
        // the basis for naming the method; if there is no match, null is returned before filter is
        // consulted.
        Class remoteIntf = JavaUtils.getMatchRemoteInterface(target.getClass(), Remote.class);
        if (null == remoteIntf) {
            if (LOGGER.isLoggable(Level.FINER))
                LOGGER.log(Level.FINER,
                        "Could not obtain the EJB local or remote interface for " + target.getClass().getName());
            return null;
        }

        // skip filtered internal targets
        if (filter(target))
            return null;

        if (LOGGER.isLoggable(Level.FINEST))
            LOGGER.log(Level.FINEST, "Target Remote Interface= " + remoteIntf.getName());

        // The intercepted method is mapped to a name through the remote interface found above, and
        // a null name makes the method return null.
        String method = super.getBtmMethodName(remoteIntf, ActionUtils.getMethod(tls));
        if (method == null) {
            if (LOGGER.isLoggable(Level.FINER))
                LOGGER.log(Level.FINER, "Null method capture by aspect in Logging of RMI request : "
                        + target.getClass().getName());
            return null;
        }

        // Arguments and their declared parameter types are read from the interception state.
        Object[] params = ActionUtils.getParams(tls);
        Class[] paramTypes = ActionUtils.getParameterTypes(tls);

        // The detection mode lets the same record serve as SERVER here and as CLIENT in
        // RmiWlsLogCall; the target object is stored under the "target" key.
        InvocationInfo invocationInfo = new InvocationInfo(method, params, paramTypes, remoteIntf, getDetectionMode());
        invocationInfo.put("target", target);
        return invocationInfo;
    }

    /**
     * @param target target to check
     * @return true if need to filter
     */
    public boolean filter(Object target) {
        // The checks use class names only. For example, weblogic.rmi.Foo is kept and
        // weblogic.ejb.Foo is filtered, while app.OrderImpl is judged by its superclasses.
        Class clazz = target.getClass();
        if (clazz.getName().startsWith("weblogic.rmi"))
            return false;

        if (clazz.getName().startsWith("weblogic")) {
            if (LOGGER.isLoggable(Level.FINEST))
                LOGGER.log(Level.FINEST, "Filter Weblogic/WSEE/EJB internal RMI: " + clazz.getName());
            return true;
        }

        // For classes outside the weblogic prefix, the superclass chain is walked upward until
        // getSuperclass returns null, and the first ancestor whose name starts with weblogic
        // decides. For example, app.OrderImpl extending weblogic.rmi.internal.Stub is kept, while
        // one extending weblogic.servlet.Base is filtered.
        for (Class superClass = clazz.getSuperclass();
             superClass != null;
             superClass = superClass.getSuperclass()) {
            // This exact-name test must come before the prefix test, because the Stub name itself
            // starts with weblogic. Unlike the direct class check, other weblogic.rmi ancestors
            // are still filtered.
            if (superClass.getName().equals("weblogic.rmi.internal.Stub"))
                return false;

            if (superClass.getName().startsWith("weblogic")) {
                if (LOGGER.isLoggable(Level.FINEST))
                    LOGGER.log(Level.FINEST, "Filter Weblogic/WSEE/EJB internal RMI: " + clazz.getName());
                return true;
            }
        }
        // The target is kept when none of its ancestors has a weblogic name.
        return false;
    }
}
