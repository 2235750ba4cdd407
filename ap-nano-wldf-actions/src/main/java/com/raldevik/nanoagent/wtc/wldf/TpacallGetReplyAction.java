/*
 * Finishes tracking an asynchronous tpacall when its reply is fetched. A static initializer finds
 * getCallDescriptor on TuxedoCallDescriptor by reflection. postProcess uses it to turn the first
 * argument into the inner call descriptor and looks that up in TPACALL_INVOCATION_INFO_MAP, where
 * TpacallAction stored the invocation. It then reports a fault or a response and removes the entry
 * in a finally block.
 */
package com.raldevik.nanoagent.wtc.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.raldevik.nanoagent.wtc.bootstrap.TpcallCommonInfo;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import weblogic.wtc.jatmi.CallDescriptor;

public class TpacallGetReplyAction extends BTMAroundAction implements TpcallCommonInfo {
    /**
     * Stays null when the class or method cannot be found. postProcess then returns without
     * reporting anything.
     */
    private static Method getLocalCallDescriptorMethod;

    static {
        try {
            Class tuxedoCallClass = Class.forName("weblogic.wtc.gwt.TuxedoCallDescriptor");
            getLocalCallDescriptorMethod = tuxedoCallClass.getMethod("getCallDescriptor");
            getLocalCallDescriptorMethod.setAccessible(true);
        } catch (ClassNotFoundException ex) {
            LOGGER.log(Level.WARNING, "Cannot access class TuxedoCallDescriptor to fetch InvocationInfo. There will have a problem observing tpacall().");
        } catch (NoSuchMethodException e) {
            LOGGER.log(Level.WARNING, "Cannot find method getCallDescriptor to get SessionAcallDescriptor. There will have a problem observing tpacall().");
        }
    }

    @Override
    public void preProcess(LocalHolder localHolder, BTMActionState state) {
        // do nothing
    }

    @Override
    public void postProcess(LocalHolder holder, BTMActionState state, Throwable t) {
        CallDescriptor sessionAcallDescriptor = null;
        try {
            InvocationHandler handler = getInvocationHandler();
            try {
                CallDescriptor tuxedoCallDescriptor = (CallDescriptor) getParam(holder, state, 0);
                // This return still passes through the finally block, but sessionAcallDescriptor
                // is null there, so nothing is removed.
                if (getLocalCallDescriptorMethod == null) {
                    return;
                }
                // A reflective failure is only logged. The descriptor stays null, and the lookup
                // below runs with that key.
                sessionAcallDescriptor = (CallDescriptor) getLocalCallDescriptorMethod.invoke(tuxedoCallDescriptor);
            } catch (InvocationTargetException ite) {
                LOGGER.log(Level.WARNING, "Unable to get SessionAcallDescriptor. Current tpacll() will not be observed.");
            } catch (IllegalAccessException e) {
                LOGGER.log(Level.WARNING, "Illegal to access method getCallDescriptor. Current tpacll() will not be observed.");
            }

            // The key must be the object TpacallAction put into the map, which is the value its
            // tpacall returned.
            InvocationInfo invocationInfo = (InvocationInfo) TPACALL_INVOCATION_INFO_MAP.get(sessionAcallDescriptor);
            if (invocationInfo == null) {
                return;
            }

            // t is the exception thrown by the reply fetch itself.
            if (t != null) {
                // dealFaultRequest
                handler.handleFault(invocationInfo, t);
            } else {
                // dealNormalResponse
                Object ret = holder.ret;
                handler.handleResponse(invocationInfo, ret);
            }
        } finally {
            // Removal runs whether the handler returned or threw, so each stored invocation is
            // reported at most once.
            if (null != sessionAcallDescriptor) {
                TPACALL_INVOCATION_INFO_MAP.remove(sessionAcallDescriptor);
            }
        }
    }

    protected InvocationHandler getInvocationHandler() {
        return HANDLER;
    }

    @Override
    public Logger getLogger() {
        return LOGGER;
    }
}
