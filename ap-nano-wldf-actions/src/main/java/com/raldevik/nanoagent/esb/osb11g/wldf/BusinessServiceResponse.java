/*
 * Instruments the return path from backend services. LogInvocation reports each business response
 * to the business handler after the call; for split-join messages the split-join handler is called
 * first. When the outbound context is a JMS one, it also opens an asynchronous JMS response event
 * keyed by the message's business CDI and later closes it. TraceEJBTransport and
 * TraceJEJBTransport run after a call that returns an EJB object. They fill the pending info in
 * OsbCommonInfo.jndiProviderInfo with the host and port from that object's stub and clear the slot
 * on both the thrown and returned paths.
 */
package com.raldevik.nanoagent.esb.osb11g.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.esb.osb11g.bootstrap.OsbCommonInfo;
import com.raldevik.nanoagent.esb.osb11g.bootstrap.OsbCommonUtils;
import com.raldevik.nanoagent.esb.osb11g.bootstrap.OsbInvocationInfo;
import com.raldevik.nanoagent.jms.weblogic.bootstrap.JmsResourcesCommonInfo;
import com.raldevik.nanoagent.jms.weblogic.wldf.OsbJmsAsyncResponseMDBAction;
import com.bea.wli.sb.context.MessageContext;
import com.bea.wli.sb.pipeline.PipelineException;
import com.bea.wli.sb.transports.jms.JmsOutboundMessageContext;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.logging.Level;

import weblogic.ejb.container.internal.RemoteBusinessIntfProxy;
import weblogic.rmi.internal.StubInfo;
import weblogic.rmi.internal.StubInfoIntf;

/**
 * The Business response class. It collects the infomation from the return from the
 * backend services.
 */
public class BusinessServiceResponse {

	/**
	 * The around action which records the <code>MessageContext</code> of a business
	 * service response. When the outbound context is a
	 * <code>JmsOutboundMessageContext</code>, it also reports the asynchronous JMS
	 * response, keyed by the business CDI of the message context.
	 */
    public static class LogInvocation extends OsbResponseAroundAction {
    	
    	@Override
        protected InvocationInfo copyInvocationInfo(InvocationInfo info) {
            InvocationInfo newInfo = new OsbInvocationInfo();
            newInfo.put("MessageContext", info.get("MessageContext"));
            return newInfo;
        }

    	@Override
		protected InvocationInfo populateResponseInvocationInfo(LocalHolder holder,
				BTMActionState diagnosticsActionState, Throwable t) {
            // Parameter 1 is the MessageContext. Without it no info is built and the base
            // postProcess reports nothing.
            MessageContext messageCtx = (MessageContext) getParam(holder,
                    diagnosticsActionState, 1);
            if (messageCtx == null) {
                LOGGER.log(Level.SEVERE, "Argument passed is null, MessageContext");
                return null;
            }
            OsbActionUtils.logMessageCtx(messageCtx, "Handle Business Response.\n");
            final OsbInvocationInfo info = new OsbInvocationInfo();
            info.put("MessageContext", messageCtx);
            return info;
    	}
    	
        @Override
        protected InvocationHandler getInvocationHandler() {
            return BUSINESS_HANDLER;
        }
        
        @Override
        protected InvocationHandler getPreProcessInvocationHandler() {
            return SPLIT_JOIN_HANDLER;
        }

        @Override
        protected boolean needsPreProcess(InvocationInfo info) {
        	// For split-join messages, the base postProcess sends a copy of the response info to
        	// the split-join handler before the business handler.
        	MessageContext messageCtx = (MessageContext)
    			info.get("MessageContext");
        	return OsbCommonUtils.isSplitJoin(messageCtx);
        }
        
		@Override
		public void preProcess(LocalHolder holder,
				BTMActionState diagnosticsActionState) {
			// Parameter 1 is the MessageContext and parameter 4 is the outbound context. Only a
			// JmsOutboundMessageContext starts asynchronous JMS response tracking.
			MessageContext messageCtx = (MessageContext) 
					getParam(holder, diagnosticsActionState, 1);			
			Object outboundContext = getParam(holder, diagnosticsActionState, 4);
			if (outboundContext != null && outboundContext instanceof JmsOutboundMessageContext) {
				// Fetches the async response info from OsbJmsAsyncResponseMDBAction. A null result
				// skips JMS tracking for this call.
				InvocationInfo info = OsbJmsAsyncResponseMDBAction.getOSBAsyncResponseInvocationInfo();
				if (info != null) {
					Object bizCDI = null;
			    	// A PipelineException while reading the "businessCDI" variable is logged at
			    	// FINER and leaves the CDI null. That skips the JMS event instead of failing
			    	// the call.
			    	try {
			    		bizCDI = messageCtx.getVariableValue("businessCDI");	
			    	} catch (PipelineException e) {
			    		getLogger().log(Level.FINER, "cannot get the CDI from the MessageContextImpl", e);
			    	}
			    	if (bizCDI != null) {
                        // The CDI keys the async response. The info is stored as the action
                        // context so postProcess can close the same event.
                        info.put("businessCDI", bizCDI);
                        OSB_JMS_ASYNC_RESPONSE_HANDLER.handleRequest(info);
                        diagnosticsActionState.context = info;			    		
			    	} 			
    			}
			}
			// The base preProcess is empty, so this call adds no work.
			super.preProcess(holder, diagnosticsActionState);
		}

		@Override
		public void postProcess(LocalHolder holder,
				BTMActionState diagnosticActionState, Throwable t) {			
			// A null context skips the JMS step; the business response is still reported by the
			// base postProcess.
			InvocationInfo info = (InvocationInfo) diagnosticActionState.context;
			if(info != null){
				if (t != null) {
					// A call that threw closes the JMS event as a fault through the shared JMS
					// resources handler. Otherwise the message stored under
					// "OSB_JMS_ASYNC_RESPONSE_MESSAGE" is passed as the return value.
					JmsResourcesCommonInfo.HANDLER.handleFault(info, t);
				} else {
					Object ret = info.get("OSB_JMS_ASYNC_RESPONSE_MESSAGE");
					OSB_JMS_ASYNC_RESPONSE_HANDLER.handleResponse(info, ret);
				}
			}
			// Reports the business response after the JMS event has been closed.
			super.postProcess(holder, diagnosticActionState, t);
		}    	
    }
    
    
    /**
     * The around action which collects the host/port information of the backend EJB
     * service from the stub of the returned EJB object. A call with a single parameter
     * is treated as EJB 3.0, where the returned remote business proxy wraps the EJB
     * object.
     */
    public static class TraceEJBTransport extends OsbAroundAction {
    
        protected InvocationHandler getInvocationHandler() {
            return BUSINESS_HANDLER;
        }


        /**
         * Nothing is recorded before the call; all the work happens once the EJB object has been
         * returned.
         */
        public void preProcess(LocalHolder holder,
                BTMActionState diagnosticsActionState) {		    
		}  
		
        
        public void postProcess(LocalHolder holder,
                BTMActionState diagnosticActionState, Throwable t) {            
            StubInfo stubInfo = null;
            Object ejbObject = null;
            InvocationInfo info = (InvocationInfo) OsbCommonInfo.jndiProviderInfo.get();
            // On a throw the pending provider info is cleared without being filled.
            if (t != null) {
                OsbCommonInfo.jndiProviderInfo.remove();
                return;
            }
            // A call with one parameter is taken as EJB 3.0. In that case the returned object's
            // member "h" is read as a RemoteBusinessIntfProxy, and its "ejbObject" member holds
            // the stub. With any other parameter count, the return value itself is the EJB object.
            boolean isEJB30 = getParamCount(holder, diagnosticActionState) == 1;
            if (isEJB30) {
                Object result = holder.ret;
                RemoteBusinessIntfProxy remoteBusinessIntfProxy = (RemoteBusinessIntfProxy) OsbCommonUtils
                        .getMember(result, "h");
                ejbObject = OsbCommonUtils.getMember(remoteBusinessIntfProxy, "ejbObject");
            } else {
                ejbObject = holder.ret;
            }
            // The EJB object is cast to StubInfoIntf, and populateRemoteInfo puts its host and
            // port into the pending info. The slot is then cleared.
            stubInfo = ((StubInfoIntf) ejbObject).getStubInfo();
            OsbActionUtils.populateRemoteInfo(info, stubInfo);
            OsbCommonInfo.jndiProviderInfo.remove();
        }
    }

    /**
     * The around action which collects the host/port information of the backend EJB
     * service from the stub of the returned EJB object. Whether the call is EJB 3.0 is
     * taken from a boolean parameter of the call.
     */
    public static class TraceJEJBTransport extends OsbAroundAction  {
        
        protected InvocationHandler getInvocationHandler() {
            return BUSINESS_HANDLER;
        }


        public void preProcess(LocalHolder holder,
                BTMActionState diagnosticsActionState) {		    
		}  
		
        
        public void postProcess(LocalHolder holder,
                BTMActionState diagnosticActionState, Throwable t) {
            StubInfo stubInfo = null;
            Object ejbObject = null;
            InvocationInfo info = (InvocationInfo) OsbCommonInfo.jndiProviderInfo.get();
            if (t != null) {
                OsbCommonInfo.jndiProviderInfo.remove();
                return;
            }
            // Parameter 2 is a Boolean flag that selects the EJB 3.0 path, where the stub is
            // reached through the proxy's "h" and "ejbObject" members. Otherwise the return value
            // is used directly.
            Boolean isEJB30 = (Boolean) getParam(holder, diagnosticActionState, 2);
            if (isEJB30) {
                Object result = holder.ret;
                RemoteBusinessIntfProxy remoteBusinessIntfProxy = (RemoteBusinessIntfProxy) OsbCommonUtils
                        .getMember(result, "h");
                ejbObject = OsbCommonUtils.getMember(remoteBusinessIntfProxy, "ejbObject");
            } else {
                ejbObject = holder.ret;
            }
            stubInfo = ((StubInfoIntf) ejbObject).getStubInfo();
            OsbActionUtils.populateRemoteInfo(info, stubInfo);
            OsbCommonInfo.jndiProviderInfo.remove();
        }
    }
}
