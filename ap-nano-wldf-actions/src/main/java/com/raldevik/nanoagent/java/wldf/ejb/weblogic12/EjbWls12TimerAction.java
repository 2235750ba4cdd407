/*
 * Builds the invocation record for an EJB timer callback on WebLogic 12, where the intercepted
 * object is the bean manager, parameter 1 is the Timer and parameter 2 is the timeout Method. The
 * service is named after the bean class plus "Timer" and placed in the bean's package, and the
 * Method is kept under TARGET_METHOD. A missing bean manager yields null instead of a record.
 */
package com.raldevik.nanoagent.java.wldf.ejb.weblogic12;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.java.bootstrap.ejb.weblogic12.EjbWls12TimerCommonInfo;
import com.raldevik.nanoagent.java.wldf.BaseJava;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.Timer;

import weblogic.ejb.container.interfaces.BeanManager;

public class EjbWls12TimerAction extends BaseJava implements EjbWls12TimerCommonInfo {
    protected InvocationHandler getHandler() {
        return HANDLER;
    }

    public Logger getLogger() {
        return LOGGER;
    }

    protected InvocationInfo populateInvocationInfo(LocalHolder localStore, BTMActionState btmContext) {
        String detectionMode = getDetectionMode();

        BeanManager beanManager = (BeanManager) getThis(localStore, btmContext);

        // Returning null leaves this call without an invocation record; the warning is the only
        // trace of that.
        if (null == beanManager) {
            getLogger().log(Level.WARNING, "Cannot get the beanManager, cannot get EJB to be called");
            return null;
        }

        Class clazz = beanManager.getBeanInfo().getBeanClass();
        if (getLogger().isLoggable(Level.FINEST)) {
            getLogger().log(Level.FINEST, "Business Interface Class= " + clazz.getName());
        }

        // The indices follow the instrumented method's signature, so the Method and the Timer are
        // read from fixed positions.
        Method timeMethod = (Method) getParam(localStore, btmContext, 2);
        Timer timer = (Timer) getParam(localStore, btmContext, 1);
        Object[] args = null;

        // The recorded arguments mirror the timeout method's signature: a no-argument method gets
        // an empty array, and any other gets the single Timer.
        if (timeMethod.getParameterTypes().length == 0) {
            args = new Object[0];
        } else {
            args = new Object[] { timer };
        }

        InvocationInfo invocationInfo = new InvocationInfo(timeMethod.getName(), args, timeMethod.getParameterTypes(),
                clazz, detectionMode);

        // For a bean class com.example.OrderBean this gives service name "OrderBeanTimer" and
        // namespace "com.example".
        invocationInfo.serviceName = clazz.getSimpleName() + "Timer";
        invocationInfo.serviceNamespace = clazz.getPackage().getName();
        invocationInfo.put("TARGET_METHOD", timeMethod);

        if (getLogger().isLoggable(Level.FINER)) {
            getLogger().log(Level.FINER, "Service name= " + invocationInfo.serviceName);
            getLogger().log(Level.FINER, "Service namespace= " + invocationInfo.serviceNamespace);
            getLogger().log(Level.FINER, "Operation to be called= " + timeMethod.getName());
        }

        return invocationInfo;
    }

    protected String getDetectionMode() {
        return "SERVER";
    }
}
