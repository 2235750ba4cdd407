/*
 * Around action on an EJB 3.x remote business-interface proxy. Before the call it stores the first
 * interface implemented by parameter 0's class in thread-local context.
 * EjbWls9CallLoggingAction.getBusinessInterface reads that value and prefers it over its own
 * fallback. The handler and logger are static and shared by every instance of the action.
 */
package com.raldevik.nanoagent.java.wldf.ejb.weblogic;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.raldevik.nanoagent.java.bootstrap.ejb.EJBActionContext;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.logging.Logger;

public class EjbRemoteBusinessIntfProxyAction extends BTMAroundAction {
    
    public void preProcess(LocalHolder localHolder, BTMActionState diagnosticActionState) {
        //remember the first interface of the proxy as the EJB 3.x business interface
        Object rootObject = getParam(localHolder, diagnosticActionState, 0);
        // Order follows Class.getInterfaces(), so the chosen interface is the first one declared;
        // the proxy class must implement at least one.
        Class[] intfClass = rootObject.getClass().getInterfaces();
        EJBActionContext.setSessionBean3xBusinessIntf(intfClass[0]);
          
    }
    
    public void postProcess(LocalHolder localHolder, BTMActionState diagnosticActionState, Throwable t) {
        EJBActionContext.getSessionBean3xBusinessIntf();
    }
    
    //Singleton pattern. Only one Handler instance per action 
	public static final InvocationHandler HANDLER = ObserverImplAcquirer.getInvocationHandler(
            "com.raldevik.nanoagent.java.handlers.ejb.weblogic.EjbWls9InvocationHandler");
	
	//Singleton pattern. Only one Logger instance per action
	public static final Logger LOGGER = HANDLER.getActionLogger();
    
    /**
     * Returns the shared static logger taken from the handler at class load.
     */
    public Logger getLogger(){
        return LOGGER;
    }
    
    public InvocationHandler getInvocationHandler() {
    	return HANDLER;
    }
    
}
