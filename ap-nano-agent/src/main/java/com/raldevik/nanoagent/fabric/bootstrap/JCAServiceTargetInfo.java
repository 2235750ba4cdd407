/*
 * Gives the JCA service target two handlers, one for the Outer and one for the Inner nested class
 * of the same handler. It also holds a per-thread InvocationInfo cache and separate key enums for
 * each side.
 */
package com.raldevik.nanoagent.fabric.bootstrap;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;

/**
 * Extends FabricCommonInfo rather than FabricComponentInfo, so its parameter names come only from
 * PARAM_OUTER and PARAM_INNER.
 */
public interface JCAServiceTargetInfo extends FabricCommonInfo {
    /**
     * The $ form is the binary name of a nested class.
     */
    InvocationHandler HANDLER_OUTER = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.fabric.handlers.JCAServiceTargetHandler$Outer");
    InvocationHandler HANDLER_INNER = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.fabric.handlers.JCAServiceTargetHandler$Inner");
    java.util.logging.Logger LOGGER = Trace.getLogger(Trace.FunctionalArea.ACTION, "SOA_JCA");

    String APJMS_CDI_KEY ="jca.jms.JMSProperty.APJMS_FROM_CDI_STRING";

    /**
     * Each thread sees only its own InvocationInfo, and a value stays set on that thread until it
     * is removed or replaced.
     */
    ThreadLocal<InvocationInfo> iInfoCache = new ThreadLocal<>();

    enum INNER
    {
        appThrowable,appResponse, callerCdiString, callback
    }
    enum OUTER
    {
        instrumentationStartTime
    }

    enum PARAM_OUTER
    {
        record;
    }

    enum PARAM_INNER
    {
        normalizedMessage, invContext;
    }
}
