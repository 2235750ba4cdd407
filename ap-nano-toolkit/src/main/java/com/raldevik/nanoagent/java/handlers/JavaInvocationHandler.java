package com.raldevik.nanoagent.java.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.handlers.BaseInvocationHandler;
import com.raldevik.nanoagent.java.messages.JavaFaultMessage;
import com.raldevik.nanoagent.java.messages.JavaRequestMessage;
import com.raldevik.nanoagent.java.messages.JavaResponseMessage;
import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.core.IMessageProcessor;
import com.raldevik.nanoagent.messaging.core.MessageServiceBase;
import com.raldevik.nanoagent.messaging.messages.IRequestMessage;
import com.raldevik.nanoagent.messaging.messages.IResponseMessage;
import com.raldevik.nanoagent.preprocessors.PreprocessorContext;
import com.raldevik.nanoagent.utils.HostPort;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ServiceGenre;

import java.text.MessageFormat;
import java.util.logging.Level;

/**
 * Handles plain Java remote-object invocations. The base class runs the request, response and
 * fault flow, and this class supplies the contexts and messages for it.
 */
public final class JavaInvocationHandler extends BaseInvocationHandler {

	/**
	 * The only ctor
	 */
	public JavaInvocationHandler() {
		super();
		
        // Base class does initialization that depends on the endpoint and service genres
		init (EndpointGenre.JAVA, ServiceGenre.REMOTE_OBJECT);
	}
	

    /**
     * Implemented to do the actual work of creating the preprocessor context
     * 
     * @param info the relevant info
     * @return the populated preprocessor context
     */
    protected PreprocessorContext createRequestPreprocessorContext(InvocationInfo info) {
        DetectionMode invocationDetectionMode = getDetectionMode(info);
        MessageServiceBase service = (MessageServiceBase) info.getService();
		String methodName = info.getOperationName();
		Class targetClass = info.getWsdlInterface();
		PreprocessorContext pContext = 
			getPreprocessorContext(targetClass,
				methodName, 
				invocationDetectionMode, 
				(HostPort) info.getHostPort(),
				service);
		
		// The arguments and their types are attached only after the context exists, and they are
		// set on the request context only.
		pContext.setParams(info.getArguments());
		pContext.setParamTypes(info.getArgumentTypes());

        // Precompute discovery identifier 
        String identifier = pContext.getRequestPath() + pContext.getServiceName() + 
                                pContext.getServiceNamespace();
        // The identifier joins request path, service name and namespace with no separator. For
        // example, "/a", "Svc" and "urn:x" give "/aSvcurn:x".
        info.setDiscoveryIdentifier(identifier);
		
		return pContext;
    }


    /**
     * Implemented to do the actual work of creating a request message
     * @param info the relevant info
     * @param requestPContext a (known not-null) request preprocessor context
     * @return a request message
     * @exception Throwable any exception
     */
    protected IRequestMessage createRequestMessage(InvocationInfo info,
            PreprocessorContext requestPContext) throws Throwable {

        MessageServiceBase service = (MessageServiceBase) info.getService();
        AgentConfigurationBase agentConfig = service.getAgentConfiguration();
        DetectionMode invocationDetectionMode = getDetectionMode(info);
        CallerDependencyInfo caller = getCDI(info);

		// The request carries this host's local IP address, not the target's host and port, along
		// with the interaction ids taken from info.
		IRequestMessage reqMessage = 
			new JavaRequestMessage(
                requestPContext,
				agentConfig, 
                caller,
				HostPort.getLocalIPAddress(),
				info.interactionId,
				info.clientInteractionId,
				invocationDetectionMode);

        return reqMessage;
    }
	
	
	
    /**
     * Built from the same interface, operation, detection mode, host and port and service as the
     * request context, but it carries the return value instead of the parameters.
     */
    protected PreprocessorContext createResponsePreprocessorContext(InvocationInfo info, Object result) {
        MessageServiceBase service = (MessageServiceBase) info.getService();
		PreprocessorContext pContext = 
			getPreprocessorContext(info.getWsdlInterface(),
				info.getOperationName(),
				getDetectionMode(info), 
				(HostPort) info.getHostPort(),
				service);
		
		pContext.setReturnValue(result);
		
		return pContext;
    }


    /**
     * Implemented by this class to do the actual work of creating a response message
     * @param info the relevant info
     * @param result the invocation result
     * @return a response message with nothing assigned to it
     * @exception Throwable any exception
     */
    protected IResponseMessage createResponseMessage(InvocationInfo info,
            Object result) throws Throwable {
        
        MessageServiceBase service = (MessageServiceBase) info.getService();
        AgentConfigurationBase agentConfig = service.getAgentConfiguration();
        // These keys must already be in info. The processor in particular must be non-null,
        // because shouldCollectMessages is called on it.
        String operationName = (String) info.get("OPERATION_NAME");
        String operationNs = (String) info.get("OPERATION_NS");
        IMessageProcessor processor = (IMessageProcessor)info.get("MESSAGE_PROCESSOR");

    	// The operation name is passed as stored, with any overload suffix, and the extension
    	// properties come from getExtensionProps.
    	IResponseMessage response = new JavaResponseMessage(
                operationName,
                operationNs,
                result,
                epGenre,
                agentConfig.getExtensionProps(),
                processor.shouldCollectMessages());

        return response;
    }


    /**
     * Overridden to do actual work of creating a fault  message
     * @param info the relevant info
     * @param result exception to be encoded in this message
     * @return a fault message
     * @exception Throwable any exception
     */
    protected IResponseMessage createFaultMessage(InvocationInfo info,
            Object result) throws Throwable {
        
    	// The result must be a Throwable; the cast fails for anything else.
    	IResponseMessage fault = new JavaFaultMessage((Throwable)result, epGenre);
    	
    	return fault;
    }


    /**
     * Handle the request
     * @param info the relevant info
     */
	public void handleRequest(final InvocationInfo info) {

		String methodName = info.getOperationName();
		Class targetClass = info.getWsdlInterface();
		
		// Invocations with no operation name are not reported; they are dropped after an optional
		// FINEST log entry.
		if (methodName == null){
			if (handlerLogger.isLoggable(Level.FINEST)) {
				String errString = MessageFormat.format(
					"Null method capture by aspect in Logging of {0} request : {1}",
						EndpointGenre.JAVA.getShortGenreId(),
						targetClass.getName());
				
				handlerLogger.log (Level.FINEST, errString);
			}				
			
			return;
		}
		
		handleRequestCommon(info);
	}
	
	
    /**
     * Handle a non-exception response message
     * @param info the relevant info
     * @param result the result from the operation being invoked
     */
	public void handleResponse(final InvocationInfo info, Object result) {
		
		handleResponseCommon(info, result);
	}
	
	
    /**
     * Handle an exception response message
     * @param info the relevant info
     * @param exception the exception thrown by the method being invoked
     */
	public void handleFault(final InvocationInfo info, Throwable exception) {
		
		handleFaultCommon(info, exception);
	}
	
    /**
     * Java invocations always allow discovery to run on a separate thread.
     */
    protected boolean canDoThreadedDiscovery(InvocationInfo info,
            PreprocessorContext pContext, IRequestMessage requestMessage,
            MessageServiceBase service) {
        return true;
    }	
}
