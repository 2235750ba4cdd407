/*
 * Builds the request, response and fault messages for RMI remote-object calls on top of the shared
 * invocation handler base. The public handle methods only pass the call on to the base class's
 * common request, response and fault routines. The protected create methods turn an InvocationInfo
 * into preprocessor contexts and into Java request, response or fault messages. Both context
 * builders take the same inputs from the invocation: interface, operation, detection mode,
 * host/port and service. The request side also adds arguments and their types, and records a
 * discovery identifier back on the InvocationInfo.
 */
package com.raldevik.nanoagent.java.handlers.rmi;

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

/**
 * Base class for handling RMI invocations.
 */
public class RmiInvocationHandler extends BaseInvocationHandler {

	/**
	 * Default constructor.
	 */
	public RmiInvocationHandler() {
		super();

		// Tags this handler with the RMI endpoint genre and the remote-object service genre for
		// the base class to use.
		init(EndpointGenre.RMI, ServiceGenre.REMOTE_OBJECT);
	}

	protected PreprocessorContext createRequestPreprocessorContext(
			InvocationInfo invocationInfo) {
		DetectionMode invocationDetectionMode = getDetectionMode(invocationInfo);

		// The service must be a MessageServiceBase; any other type throws ClassCastException here.
		MessageServiceBase service = (MessageServiceBase) invocationInfo
				.getService();

		// The host/port value is cast to HostPort, so the invocation must carry that type or null.
		PreprocessorContext pContext = getPreprocessorContext(
				invocationInfo.getWsdlInterface(),
				invocationInfo.getOperationName(), invocationDetectionMode,
				(HostPort) invocationInfo.getHostPort(), service);

		// JavaRequestMessage later reads the parameters and their types from this context to build
		// the XML body and the SOAP action.
		pContext.setParams(invocationInfo.getArguments());

		pContext.setParamTypes(invocationInfo.getArgumentTypes());

		// Set the service identifier for this WSDL so it can be stored for identification during discovery
		// logging
		String identifier = pContext.getRequestPath()
				+ pContext.getServiceName() + pContext.getServiceNamespace();
		// The identifier is concatenated without separators, e.g. path "/a", name "S" and
		// namespace "urn:x" give "/aSurn:x"; a null part becomes the text "null".
		invocationInfo.setDiscoveryIdentifier(identifier);

		return pContext;
	}

	protected IRequestMessage createRequestMessage(
			InvocationInfo invocationInfo, 
			PreprocessorContext requestPContext)
			throws Throwable {
		
		MessageServiceBase service = (MessageServiceBase) invocationInfo
				.getService();

		// The agent configuration supplies the message id and the extension properties the request
		// message needs.
		AgentConfigurationBase agentConfig = service
				.getAgentConfiguration();
		
		DetectionMode invocationDetectionMode = getDetectionMode(invocationInfo);

		// The caller info is used together with the configuration to decide whether the request
		// body is collected.
		CallerDependencyInfo caller = getCDI(invocationInfo);
		
		// The local IP address becomes the client address; if it is null, the constructor throws
		// IllegalArgumentException.
		IRequestMessage requestMessage =
			new com.raldevik.nanoagent.java.messages.JavaRequestMessage(
				requestPContext,
				agentConfig,
				caller,
				HostPort.getLocalIPAddress(),
				invocationInfo.interactionId,
				invocationInfo.clientInteractionId,
				invocationDetectionMode
		);
		
		return requestMessage;
	}

	protected PreprocessorContext createResponsePreprocessorContext(
			InvocationInfo invocationInfo, Object result) {

		MessageServiceBase service = (MessageServiceBase) invocationInfo
				.getService();

		// A fresh context is built rather than reusing the request one; only the return value is
		// added to it.
		PreprocessorContext pContext = getPreprocessorContext(
				invocationInfo.getWsdlInterface(),
				invocationInfo.getOperationName(), getDetectionMode(invocationInfo),
				(HostPort) invocationInfo.getHostPort(), service);

		pContext.setReturnValue(result);

		return pContext;
	}

	protected IResponseMessage createResponseMessage(
			InvocationInfo invocationInfo, Object result) throws Throwable {
		MessageServiceBase service = (MessageServiceBase) invocationInfo
				.getService();

		// The MESSAGE_PROCESSOR entry must be present; if it is missing, the shouldCollectMessages
		// call below throws NullPointerException.
		IMessageProcessor processor = (IMessageProcessor) invocationInfo
				.get("MESSAGE_PROCESSOR");

		AgentConfigurationBase agentConfig = service
				.getAgentConfiguration();

		// The name and namespace come from map entries, not from getOperationName; a null
		// OPERATION_NAME makes JavaResponseMessage throw IllegalArgumentException.
		String operationName = (String) invocationInfo
				.get("OPERATION_NAME");
		String operationNs = (String) invocationInfo
				.get("OPERATION_NS");

		IResponseMessage response = new JavaResponseMessage(
				operationName, operationNs, result, epGenre, agentConfig
						.getExtensionProps(), processor.shouldCollectMessages());

		return response;
	}
	
	protected IResponseMessage createFaultMessage(InvocationInfo invocationInfo, Object result) throws Throwable{
		// A non-Throwable result throws ClassCastException; null passes through and yields an
		// empty fault string.
		IResponseMessage response = new JavaFaultMessage((Throwable)(result), epGenre);
		return response;
	}
	
	public void handleRequest(InvocationInfo invocationInfo) {
		handleRequestCommon(invocationInfo);
	}
	
	public void handleResponse(InvocationInfo invocationInfo, Object result) {
		handleResponseCommon(invocationInfo, result);
	}
	
	public void handleFault(InvocationInfo invocationInfo, Throwable exception) {
		handleFaultCommon(invocationInfo, exception);
	}
	
	/**
	 * RMI invocations allow threaded discovery regardless of the arguments.
	 */
	protected boolean canDoThreadedDiscovery(InvocationInfo invocationInfo, PreprocessorContext pContext,
			IRequestMessage requestMessage, MessageServiceBase service) {
		return true;
	}

}
