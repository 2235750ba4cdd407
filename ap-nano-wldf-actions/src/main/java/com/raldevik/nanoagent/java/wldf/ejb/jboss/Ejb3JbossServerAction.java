/*
 * Server-side action for JBoss EJB3 session bean calls. It first checks the thread-local logging
 * mark and returns null when that mark is set. Otherwise the base action builds the
 * InvocationInfo, and this class adds the service name, namespace, bean name and, when present,
 * the caller's remoting host, port and scheme. Every lookup reads the intercepted invocation,
 * which is parameter 0, cast to whichever JBoss invocation type it needs. The detection mode is
 * reported as "SERVER".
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
import org.jboss.remoting.InvokerLocator;

public class Ejb3JbossServerAction extends BaseEjbAction implements Ejb3Jboss43CommonInfo {   
  
	protected InvocationInfo populateInvocationInfo( LocalHolder localHolder, BTMActionState diagnosticActionState ) {  
        // A null return means nothing is recorded for this call, so the base population runs only
        // when the mark is absent or false.
        if ( needProcess() ) {
            return super.populateInvocationInfo(localHolder, diagnosticActionState);
        } 
        return null;
    }
    
    protected boolean needProcess() {
        Boolean mark = EJBActionContext.getLoggingMarkTL();
        // A mark that was never set reads as null and still counts as "process"; only an explicit
        // true suppresses collection.
        if ( mark != null && mark.booleanValue( ) == true ) {
            return false;
        } 
        return true;
    }
	  
	protected String getDetectionMode() {
		return "SERVER";
	}
	
	protected InvocationInfo fetchExtraInfo(InvocationInfo invocationInfo, LocalHolder localHolder, BTMActionState diagnosticActionState) {
        invocationInfo.serviceName = invocationInfo.getWsdlInterface().getSimpleName();
        // The namespace here is the fully qualified interface name, not its package: for interface
        // a.b.Foo, serviceName is "Foo" and serviceNamespace is "a.b.Foo".
        invocationInfo.serviceNamespace = invocationInfo.getWsdlInterface().getName();
        // Parameter 0 is cast to Invocation, InvocationBase, MethodInvocation and
        // SessionContainerInvocation across this class, so the intercepted argument must satisfy
        // all of them.
        Invocation invocation = (Invocation)getParam(localHolder, diagnosticActionState,0);
        EJBContainer ejbContainer = AbstractInterceptor.getEJBContainer(invocation);   
        invocationInfo.put("SESSION_BEAN_NAME", ejbContainer.getEjbName());  
        
        InvocationBase invocationBase = (InvocationBase)getParam(localHolder, diagnosticActionState, 0);
        // Without remoting metadata on the invocation, JVMID_ADDR, JVMID_PORT and SCHEME are
        // simply not put.
        InvokerLocator invokeLocator = (InvokerLocator)invocationBase.getMetaData("REMOTING", "INVOKER_LOCATOR");
        if ( invokeLocator != null ) {
            invocationInfo.put("JVMID_ADDR", invokeLocator.getHost());
            invocationInfo.put("JVMID_PORT", invokeLocator.getPort());
            invocationInfo.put("SCHEME", invokeLocator.getProtocol());
        }
        return invocationInfo;
    }
	
	protected Class getBusinessInterface(Object rootObj, LocalHolder localHolder, BTMActionState diagnosticActionState) {
		SessionContainerInvocation sci = (SessionContainerInvocation)getParam(localHolder, diagnosticActionState, 0);
		// The invoked business interface is read from the session invocation context, not from the
		// bean class.
		BaseSessionInvocationContext bsic = (BaseSessionInvocationContext)sci.getInvocationContext();          
        return bsic.getInvokedBusinessInterface();
    }
	
	@Override
    protected Method getTargetMethod(LocalHolder localHolder, BTMActionState diagnosticActionState) {        
		return ((MethodInvocation)getParam(localHolder, diagnosticActionState, 0)).getActualMethod();
    }
	@Override
    protected Object[] getTargetMethodParams(LocalHolder localHolder, BTMActionState diagnosticActionState) {
        return ((MethodInvocation)getParam(localHolder, diagnosticActionState, 0)).getArguments();
    }
	
	protected InvocationHandler getHandler(){
        return HANDLER;
    }
    
    public Logger getLogger(){
        return LOGGER;
    }
}
