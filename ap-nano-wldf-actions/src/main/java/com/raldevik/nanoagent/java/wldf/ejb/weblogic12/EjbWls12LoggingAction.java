/*
 * Supplies the WebLogic 12 specifics that the shared EJB action base needs: the detection mode,
 * the handler and logger from the common-info interface, how a call's business interface is found,
 * and the session bean name. getBusinessInterface keys a cache on the joinpoint class, so a
 * non-null answer for a class is computed once and then read back on later calls.
 */
package com.raldevik.nanoagent.java.wldf.ejb.weblogic12;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.java.bootstrap.ejb.weblogic12.EjbWls12CommonInfo;
import com.raldevik.nanoagent.java.wldf.ejb.weblogic.BaseEjbWlsAction;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.logging.Logger;

import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;

import weblogic.ejb.container.interfaces.WLEnterpriseBean;
import weblogic.ejb.container.internal.SessionEJBContextImpl;
import weblogic.ejb.spi.BaseWSObjectIntf;

/******************************************************************************
 * This class handles logging for <code>WebLogic 12</code> EJB
 * applications.
 ******************************************************************************/
public class EjbWls12LoggingAction extends BaseEjbWlsAction implements EjbWls12CommonInfo {
    @Override
    protected String getDetectionMode() {
        return "CLIENT_SERVER";
    }

    @Override
    protected Class getBusinessInterface(Object callee, LocalHolder localStore, BTMActionState btmState) {
        // Look for the business interface in cache...
        Class clazz = null;
        Class caller = getJoinpointClass(localStore);
        // The cache key is the intercepted joinpoint class, not the callee's class, so every call
        // through the same class shares one entry.
        clazz = (Class) _interfaceCache.readFromCache(caller);
        if (clazz != null) {
            return clazz;
        }

        // EJB 2.x-style objects take the first interface their class declares directly, so the
        // order of the implements clause decides the result.
        if (EJBLocalObject.class.isAssignableFrom(caller) || EJBObject.class.isAssignableFrom(caller)) {
            // return the first implemented interface
            clazz = caller.getInterfaces()[0];
        } else if (BaseWSObjectIntf.class.isAssignableFrom(caller)) {
            // Web-service objects get no business interface; the null is stored, but a null read
            // looks like a miss, so these calls repeat the checks each time.
            clazz = null;
        } else {
            // Any other callee is cast to a WebLogic bean, and a callee that is not one throws
            // ClassCastException here.
            SessionEJBContextImpl ctxImpl = (SessionEJBContextImpl) ((WLEnterpriseBean) callee)
                    .__WL_getEJBContext();
            clazz = ctxImpl.getInvokedBusinessInterface();
        }
        _interfaceCache.storeInCache(caller, clazz);
        return clazz;
    }

    /**
     * Reads the EJB name from the intercepted bean's own context and records it under
     * SESSION_BEAN_NAME in the invocation record.
     */
    protected void fetchImplClassName(InvocationInfo info, LocalHolder localStore, BTMActionState btmContext) {
        SessionEJBContextImpl ctxImpl = (SessionEJBContextImpl) ((WLEnterpriseBean) this
                .getThis(localStore, btmContext)).__WL_getEJBContext();
        String beanName = ctxImpl.getEJBName();
        info.put("SESSION_BEAN_NAME", beanName);
    }

    protected InvocationHandler getHandler() {
        return HANDLER;
    }

    public Logger getLogger() {
        return LOGGER;
    }
}
