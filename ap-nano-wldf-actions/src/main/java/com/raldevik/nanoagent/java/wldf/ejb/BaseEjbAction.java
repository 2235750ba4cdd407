package com.raldevik.nanoagent.java.wldf.ejb;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.ActionUtils;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.java.bootstrap.ejb.EjbCommonInfo;
import com.raldevik.nanoagent.java.wldf.BaseJava;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.lang.reflect.Method;
import java.util.logging.Level;

/**
 * Extends BaseAction to get invocation info for EJB.
 *
 */
public abstract class BaseEjbAction extends BaseJava
        implements EjbCommonInfo {

    /**
     * Each guard below returns null to skip the call, so nothing is recorded for it. The order
     * matters: the target must be non-null before the business interface is looked up from it.
     * Subclasses supply the mode, the interface and the extra info.
     */
    @Override
    protected InvocationInfo populateInvocationInfo(LocalHolder holder, BTMActionState state) {
        if (!needToPopulateInvocationInfo(holder, state)) {
            getLogger().log(Level.FINER,
                    "We are not suppose to observe this session bean. Maybe it is an internal component");
            return null;
        }

        // The detection mode must not be null, since equals is called on it. Only "CLIENT" mode is
        // checked for a remote caller; other modes skip this test.
        String detectionMode = getDetectionMode();
        if (detectionMode.equals("CLIENT") && !isRemoteClient(holder, state)) {
            getLogger().log(Level.FINER, "This is a local session bean client");
            return null;
        }

        Object target = getThis(holder, state);

        if (null == target) {
            getLogger().log(Level.WARNING,
                    "Null class captured by aspect in Ejb Logging of request");
            return null;
        }

        // The business interface becomes the service class of the InvocationInfo. Without it the
        // call cannot be named, so it is dropped.
        Class clazz = getBusinessInterface(target, holder, state);
        if (null == clazz) {
            getLogger().log(Level.WARNING,
                    "Could not obtain the EJB local or remote interface for " + target.getClass().getName());
            return null;
        }

        // The target method must not be null, because getParameterTypes is called on it without a
        // check. Parameter types come from the declared signature rather than from the runtime
        // classes of params, so null arguments still have a type.
        Method targetMethod = getTargetMethod(holder, state);
        Object params[] = getTargetMethodParams(holder, state);
        Class paramTypes[] = targetMethod.getParameterTypes();

        // The operation name is resolved against the business interface, not against the
        // implementation class.
        String targetMethodName = getBtmMethodName(clazz, targetMethod);
        if (targetMethodName == null) {
            return null;
        }

        InvocationInfo invocationInfo = new InvocationInfo(targetMethodName, params, paramTypes,
                clazz, detectionMode);

        if (invocationInfo.getDetectionMode() == "CLIENT_SERVER") {
            invocationInfo.setWavetopEdge(false);
        }

        // fetchExtraInfo may return null to drop the invocation, so every step after this must
        // tolerate null.
        invocationInfo = fetchExtraInfo(invocationInfo, holder, state);

        if (invocationInfo != null && getLogger().isLoggable(Level.FINEST)) {
            getLogger().log(Level.FINEST, "Target Class=" + invocationInfo.serviceName +
                    " mode = " + detectionMode);
            getLogger().log(Level.FINEST, "Remote Interface Class= " +
                    invocationInfo.serviceNamespace);
            getLogger().log(Level.FINEST, "operation name=" + invocationInfo.getOperationName());
        }

        return invocationInfo;
    }


    /**
     * Returns whether the action is from remote client.
     * The default is true
     *
     * @param holder holder of instrumentation local values
     * @param state  BTM action state
     * @return is remote client otherwise return false
     */
    protected boolean isRemoteClient(LocalHolder holder, BTMActionState state) {
        // By default every caller counts as remote, so a "CLIENT" subclass that does not override
        // this observes all calls.
        return true;
    }

    /**
     * determine whether we
     * should populate the invocation information
     *
     * @param holder holder of instrumentation local values
     * @param state  BTM action state
     * @return true if we need to populate invocation info, otherwise false
     */
    protected boolean needToPopulateInvocationInfo(LocalHolder holder, BTMActionState state) {
        // By default every invocation is observed.
        return true;
    }

    /**
     * Fills in extra invocation info.
     *
     * @param info   Invocation information
     * @param holder holder of instrumentation local values
     * @param state  BTM action state
     * @return Invocation information, or null if the invocation should not be observed
     */
    protected abstract InvocationInfo fetchExtraInfo(InvocationInfo info,
                                                     LocalHolder holder, BTMActionState state);


    /**
     * Gets the detection mode.
     *
     * @return Detection mode
     */
    protected abstract String getDetectionMode();


    /**
     * Gets the business interface extracted from an instance.
     *
     * @param callee target instance
     * @param holder holder of instrumentation local values
     * @param state  BTM action state
     * @return business interface
     */
    protected abstract Class getBusinessInterface(Object callee, LocalHolder holder, BTMActionState state);


    /**
     * Gets the target method.
     *
     * @param holder holder of instrumentation local values
     * @param state  BTM action state
     * @return Target method
     */
    protected Method getTargetMethod(LocalHolder holder, BTMActionState state) {
        // By default the method and its arguments are read from the holder. Subclasses that
        // intercept a framework dispatch method override both to unwrap the real business call.
        return ActionUtils.getMethod(holder);
    }

    /**
     * Gets parameter objects for the target java method.
     *
     * @param holder holder of instrumentation local values
     * @param state  BTM action state
     * @return java objects
     */
    protected Object[] getTargetMethodParams(LocalHolder holder, BTMActionState state) {
        return ActionUtils.getParams(holder);
    }


}
