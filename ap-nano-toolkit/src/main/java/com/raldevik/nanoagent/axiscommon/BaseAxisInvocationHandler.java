/*
 * Adapts the shared invocation-handler flow to Axis invocations, leaving subclasses to build
 * request messages, build response and fault messages through one method, and run discovery from a
 * message context. Response and fault messages come from that one builder and differ only in the
 * status set afterwards: "200" for a response, and "500" plus the fault flag for a fault. Whether
 * messages are collected depends on the detection mode. In client mode it rests on the caller
 * dependency info's own configuration and endpoint location; otherwise it rests on the service's
 * agent configuration and the endpoint address passed in. The service is read from the invocation,
 * and when none is set it falls back to getService() and is stored under "SERVICE_BASE".
 */
package com.raldevik.nanoagent.axiscommon;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.context.MTOMessageContext;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.handlers.BaseInvocationHandler;
import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.core.MessageServiceBase;
import com.raldevik.nanoagent.messaging.messages.IRequestMessage;
import com.raldevik.nanoagent.messaging.messages.IResponseMessage;
import com.raldevik.nanoagent.preprocessors.PreprocessorContext;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.util.text.TextManager;

/**
 * Base Axis Invocation Handler class
 * 
 */
public abstract class BaseAxisInvocationHandler extends
		BaseInvocationHandler {

	/**
	 * Key under which the invocation is expected to hold an MTOMessageContext; doDiscovery casts
	 * whatever is stored there to that type.
	 */
	protected static final String MESSAGE_CONTEXT_WRAPPER = "MESSAGE_CONTEXT_WRAPPER";
	
	protected static final TextManager errors = com.raldevik.nanoagent.Package.errors;
	
	
	/**
	 * Handle request
	 */
	public void handleRequest(InvocationInfo invocationInfo) {
		handleRequestCommon(invocationInfo);
	}
	
	/* (non-Javadoc)
	 * @see com.raldevik.nanoagent.handlers.BaseInvocationHandler#createFaultMessage
	 */
	protected  IResponseMessage createFaultMessage(InvocationInfo info, Object result) throws Throwable {
		// The fault is built by the same subclass builder as a normal response, so any change
		// there affects both paths.
		IResponseMessage response = createResponseOrFaultMessage(info, result);
		response.setResponseStatus("500");
		response.setIsFault(true);
		return response;
	}

	/* (non-Javadoc)
	 * @see com.raldevik.nanoagent.handlers.BaseInvocationHandler#createResponseMessage
	 */
	protected  IResponseMessage createResponseMessage(InvocationInfo info, Object result) throws Throwable {
		IResponseMessage response = createResponseOrFaultMessage(info, result);
		response.setResponseStatus("200");
		return response;
	}

	/**
	 * Shared builder behind both createResponseMessage and createFaultMessage; the status and
	 * fault flag are set by the callers after it returns.
	 */
	protected abstract  IResponseMessage createResponseOrFaultMessage(InvocationInfo info, Object result) throws Throwable;
	
	
	/* (non-Javadoc)
     * @see com.raldevik.nanoagent.handlers.BaseInvocationHandler#isCollectingMsgs
     */
	public boolean isCollectingMsgs(InvocationInfo invocationInfo, String endPointAddress) {
		MessageServiceBase service = getService(invocationInfo);
		
		// The from config is only used in client mode.
		if (getDetectionMode(invocationInfo) == DetectionMode.CLIENT) {
			// With no caller dependency info in client mode, the method falls through to return
			// false.
			CallerDependencyInfo fromCDI = getCDI(invocationInfo);
	        
	        if (fromCDI != null) {
	    		Object fromConfigObj = fromCDI.getConfig();
	    		
	    		AgentConfigurationBase fromConfig = null;            		
	    		// A configuration of any other type is treated as absent, so the result is false.
	    		if (fromConfigObj != null && fromConfigObj instanceof AgentConfigurationBase) {
	    			fromConfig = (AgentConfigurationBase) fromConfigObj;
	    		}
	    		
	    		if (fromConfig != null && fromConfig.collectingMessagesFor(fromCDI.getEndpointLocation())) {
	                return true;
	            }
	        }
			return false;
		} else {		
			// Outside client mode, the endpointAddress argument decides, not the caller's endpoint
			// location.
			AgentConfigurationBase agentConfig = service.getAgentConfiguration();
			return agentConfig.collectingMessagesFor(endPointAddress);
		}
	}
	
    protected MessageServiceBase getService(InvocationInfo info) {
    	MessageServiceBase service = (MessageServiceBase) info.getService();
    	// The fallback service is put into the invocation so that later steps of the same call can
    	// find it.
    	if (service == null) {
    		service = getService();
    		info.put("SERVICE_BASE", service);
    	}
    	return service;
    }

    /* (non-Javadoc)
     * @see com.raldevik.nanoagent.handlers.BaseInvocationHandler#getSizeLimit
     */
    public int getSizeLimit(InvocationInfo info) {
    	MessageServiceBase service = getService(info);
    	// The limit is derived from this handler's endpoint genre together with the agent's
    	// extension properties.
    	return Utils.getSizeLimit(epGenre, service.getAgentConfiguration().getExtensionProps());
    }


	@Override
	protected void doDiscovery(InvocationInfo info,
	        IRequestMessage requestMessage, MessageServiceBase service) 
	        throws Throwable {
			
		// Bridges the base discovery signature to the context-based overload, and the overload's
		// boolean result is discarded here.
		doDiscovery(requestMessage, (MTOMessageContext) info.get(MESSAGE_CONTEXT_WRAPPER), 
	        service);
	}


	/**
	 * Threaded discovery is always allowed for Axis invocations.
	 */
	@Override
    protected boolean canDoThreadedDiscovery(InvocationInfo info, PreprocessorContext pContext, IRequestMessage requestMessage, MessageServiceBase service) {
		return true;
	}
	
	protected abstract boolean doDiscovery(IRequestMessage requestMessage, MTOMessageContext msgContext, MessageServiceBase service);

	@Override
	protected abstract IRequestMessage createRequestMessage(InvocationInfo info, PreprocessorContext requestPContext) throws Throwable;
    
}
