/*
 * Supplies the WebSphere specifics to the shared EJB action base: the handler and logger from
 * EjbWasCommonInfo, the default SERVER detection mode, the business interface choice and the
 * service naming. getBusinessInterface treats a callee that implements EJBObject or EJBLocalObject
 * as EJB 2.x and any other callee as EJB 3. fetchExtraInfo then names the service from the
 * interface already held in the invocation record.
 */
package com.raldevik.nanoagent.java.wldf.ejb.websphere;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.java.bootstrap.JavaUtils;
import com.raldevik.nanoagent.java.bootstrap.ejb.websphere.EjbWasCommonInfo;
import com.raldevik.nanoagent.java.wldf.ejb.BaseEjbAction;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.logging.Logger;

import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;

/******************************************************************************
 * This class handles logging for <code>WebSphere</code> EJB
 * applications.
 ******************************************************************************/
public class EjbWasLoggingAction extends BaseEjbAction implements EjbWasCommonInfo {
    protected InvocationHandler getHandler() {
        return HANDLER;
    }

    public Logger getLogger() {
        return LOGGER;
    }

    protected String getDetectionMode() {
        return "SERVER";
    }

    /**
     * Any target that implements neither EJBObject nor EJBLocalObject counts as EJB 3, and so does
     * null.
     */
    protected boolean isEJB30(Object target) {
        boolean isEJB3 = true;
        if ((target instanceof EJBObject) || (target instanceof EJBLocalObject)) {
            isEJB3 = false;
        }

        return isEJB3;
    }

    /**
     * Class.getInterfaces lists only the interfaces this class declares directly; a class that
     * declares none throws ArrayIndexOutOfBoundsException.
     */
    protected Class getRemoteInterfaceEJB3(Class targetClass) {
        Class[] interfaces = targetClass.getInterfaces();
        return interfaces[0];
    }

    /**
     * The marker interface is chosen to match the object, so local objects are matched against
     * EJBLocalObject and all others against EJBObject.
     */
    protected Class getRemoteInterface(Object target) {
        return target instanceof EJBLocalObject
                ? JavaUtils.getMatchRemoteInterface(target.getClass(), javax.ejb.EJBLocalObject.class)
                : JavaUtils.getMatchRemoteInterface(target.getClass(), javax.ejb.EJBObject.class);
    }

    @Override
    protected Class getBusinessInterface(Object callee, LocalHolder localStore, BTMActionState btmContext) {
        if (isEJB30(callee)) {
            return getRemoteInterfaceEJB3(callee.getClass());
        } else {
            return getRemoteInterface(callee);
        }
    }

    /**
     * For an interface com.example.Cart the service name becomes "Cart" and the namespace
     * "com.example.Cart", the fully qualified name rather than the package.
     */
    protected InvocationInfo fetchExtraInfo(InvocationInfo info, LocalHolder localStore, BTMActionState btmContext) {

        info.serviceName = info.getWsdlInterface().getSimpleName();
        info.serviceNamespace = info.getWsdlInterface().getName();

        return info;
    }
}
