/*
 * Shared base for WebLogic EJB actions. It sets the service name from the business interface's
 * simple name and the namespace from its package name. It then runs the fetchImplClassName hook,
 * and flags the call as IS_BUSINESS_EJB when the interface carries either of two optional
 * annotation types. Those annotation classes are loaded once in the static initializer and stay
 * null if unavailable. It also offers helpers to tell EJB 2.x component objects from 3.x ones and
 * to fetch the 3.x business interface through JNDI.
 */
package com.raldevik.nanoagent.java.wldf.ejb.weblogic;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.java.wldf.ejb.BaseEjbAction;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.logging.Level;

import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.SessionContext;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public abstract class BaseEjbWlsAction extends BaseEjbAction {
    
    /**
     * Null whenever the annotation class could not be loaded, in which case its check is skipped
     * below.
     */
    private static Class portableWebService = null;
    private static Class portableWebServiceProvider = null;
    
    /**
     * Empty hook for subclasses to add a bean name.
     */
    protected void fetchImplClassName(InvocationInfo invocationInfo, LocalHolder localHolder, BTMActionState diagnosticActionState){
    }
    //fill in service name
    protected InvocationInfo fetchExtraInfo(InvocationInfo invocationInfo, LocalHolder localHolder, BTMActionState diagnosticActionState) {
        invocationInfo.serviceName = invocationInfo.getWsdlInterface().getSimpleName();
        invocationInfo.serviceNamespace = invocationInfo.getWsdlInterface().getPackage().getName();
        
        // Runs after serviceName is set because overrides such as
        // EjbWls9LoggingAction.fetchImplClassName use its length to trim the class name.
        fetchImplClassName(invocationInfo, localHolder, diagnosticActionState);
        Class clazz = invocationInfo.getWsdlInterface();
        if(clazz != null) {
	        if((portableWebService != null && clazz.isAnnotationPresent(portableWebService))
	            ||(portableWebServiceProvider != null && clazz.isAnnotationPresent(portableWebServiceProvider))) {
	        	invocationInfo.put("IS_BUSINESS_EJB", true);
	        }
        }
        return invocationInfo;
    }
    
    /**
     * Anything that is neither EJBObject nor EJBLocalObject is treated as EJB 3.x, including null,
     * since instanceof is false for null.
     */
    protected boolean isEJB30(Object targetClass) {
        if(targetClass instanceof EJBObject || targetClass instanceof EJBLocalObject) {
            return false;
        } else {
            return true;
        }
    }
    protected Class getBusinessInterface3x() {
        Class clazz = null;
        try {
            Context ctx = new InitialContext();
            // Looks up the component's SessionContext; on NamingException a warning is logged and
            // null is returned.
            SessionContext sctx = (SessionContext)ctx.lookup("java:comp/EJBContext");
            clazz = sctx.getInvokedBusinessInterface();
        }
        catch(NamingException e) {
            getLogger().log(Level.WARNING, "unable to get the SessionContext");
        }
        return clazz;
    }
    
    static {
    	// forName with initialize=false only loads the class; missing-class errors are swallowed
    	// so the field stays null.
    	try{
    		portableWebService =
    			Class.forName("oracle.webservices.annotations.PortableWebService", false, BaseEjbWlsAction.class.getClassLoader());
    	}
    	catch(ClassNotFoundException e) {
    		// ignore
    	}
    	catch(NoClassDefFoundError e) {
    		// ignore
    	}
    	try {
    		portableWebServiceProvider =
	    		Class.forName("oracle.webservices.annotations.PortableWebServiceProvider", false, BaseEjbWlsAction.class.getClassLoader());
    	}
    	catch(ClassNotFoundException e) {
    		// ignore
    	}
    	catch(NoClassDefFoundError e) {
    		// ignore
    	}
    }
}
