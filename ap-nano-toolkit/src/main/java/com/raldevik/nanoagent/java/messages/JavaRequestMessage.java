/*
 * Builds an observed RPC request message for a Java call, either from a preprocessor context or
 * directly from an InvocationInfo with an explicit path and URI. Both constructors follow the same
 * steps: check the mandatory fields, set fixed text/xml and POST metadata, decide whether content
 * is collected, and then render the arguments as an XML RPC request. That rendering is bounded by
 * size and depth limits taken from the extension properties. Each message gets the ap:soapify
 * header, and gets a SOAP action built from the short operation name and parameter types only when
 * the utility allows it.
 */
package com.raldevik.nanoagent.java.messages;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.java.xstream.ObjectToXmlConverter;
import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.messages.BasicRequestMessage;
import com.raldevik.nanoagent.messaging.messages.MessageContentBase;
import com.raldevik.nanoagent.messaging.messages.WebMethod;
import com.raldevik.nanoagent.preprocessors.PreprocessorContext;
import com.raldevik.nanoagent.utils.ByteUtils;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.wsdl.SOAPBinding1_1;

import java.util.Map;

public class JavaRequestMessage extends BasicRequestMessage
{
	public JavaRequestMessage(PreprocessorContext context,
							  AgentConfigurationBase config, 
							  CallerDependencyInfo caller,
							  String clientAddress,
							  String interactionId,
							  String clientInteractionId,
							  DetectionMode mode)
	{
		// The message id is requested before any check runs, so it is taken even when a later
		// check throws.
		super(context.getEpGenre(), config.getNextMessageId(mode));
		
		Map extensionProps = config.getExtensionProps();
		
		String operation = context.getOperationName();
		// Each check throws IllegalArgumentException naming the field; operation must be non-null
		// because indexOf is called on it below.
		checkMandatoryAttribute("operation", operation);
		
		String serviceName = context.getServiceName();
		checkMandatoryAttribute("serviceName", serviceName);
		
		checkMandatoryAttribute("clientAddress", clientAddress);
		
		checkMandatoryAttribute("detectionMode", mode);
		
		String operationNs = context.getOperationNamespace();
		String serviceNs = context.getServiceNamespace();
		Object[] parameterValues = context.getParams();
		
		this.clientAddress = clientAddress;
		
		contentType = "text/xml";
		protocol = "RaldeVikObservedMessage";
		
		applicationProtocol = SOAPBinding1_1.SOAP_APP_PROTOCOL_NAME;
		
		method = WebMethod.POST;
		requestPath = context.getRequestPath();
		checkMandatoryAttribute("requestPath", requestPath);
		requestUri = context.getRequestUri();
		
		// This must run before shouldCollectMessages is read below.
		setShouldCollectMessages(config, caller);
		
		String shortOpName = operation;
		// Strips an overload signature, e.g. "add(int,int)" becomes "add"; an index of -1 or 0
		// leaves the name unchanged.
		int overloadStart = shortOpName.indexOf('(');

		if (overloadStart > 0) {
			shortOpName = shortOpName.substring(0, overloadStart);
		}
		
		// When collection is off, content stays unset and the arguments are never serialized.
		if(shouldCollectMessages()) {
			String content = generateMessageContent(extensionProps,
					shortOpName, operationNs, parameterValues);

			byte[] bytes = ByteUtils.getBytesFromString(content, "UTF-8");
			this.content = new MessageContentBase(bytes, "UTF-8");
		}

		addMessageHeader("ap:soapify", "true");
		
		this.mode = mode;
		operationName = operation;
		operationNamespace = operationNs;
		this.serviceName = serviceName;
		serviceNamespace = serviceNs;
		this.interactionId = interactionId;
		this.clientInteractionId = clientInteractionId;
		
		// genre is the inherited value set by super from the context's endpoint genre; when no
		// SOAP action is added, the field is the empty string.
		soapAction = 
			Utils.shallAddSoapAction(genre, extensionProps) 
				? Utils.constructRequestSoapAction(shortOpName, context.getParamTypes()) 
				: "";
	}
	
	public JavaRequestMessage(InvocationInfo invocationInfo,
			EndpointGenre epGenre,
			AgentConfigurationBase agentConfig, CallerDependencyInfo caller,
			String clientAddress, String interactionId,
			String clientInteractionId, DetectionMode mode,
			String requestPath, String requestUri) {
		
		super(epGenre, agentConfig.getNextMessageId(mode));
		
		Map extensionProps = agentConfig.getExtensionProps();
		
		String operation = invocationInfo.getOperationName();
		checkMandatoryAttribute("operation", operation);
		
		// The name is the invocation's service name plus "Service", e.g. "Calc" gives
		// "CalcService"; a null field gives "nullService", so this check sees a non-null value.
		String serviceName = invocationInfo.serviceName + "Service";
		checkMandatoryAttribute("serviceName", serviceName);
		
		checkMandatoryAttribute("clientAddress", clientAddress);
		
		checkMandatoryAttribute("detectionMode", mode);
		
		// The namespace is the genre id, a colon and the invocation namespace, e.g. "g" and "x"
		// give "g:x"; the operation namespace reuses the same value.
		String serviceNs = epGenre.getGenreId() + ":" + invocationInfo.serviceNamespace;
		String operationNs = serviceNs;
		Object[] parameterValues = invocationInfo.getArguments(); 
		
		this.clientAddress = clientAddress;
		
		contentType = "text/xml";
		protocol = "RaldeVikObservedMessage";
		
		applicationProtocol = SOAPBinding1_1.SOAP_APP_PROTOCOL_NAME;
		
		method = WebMethod.POST;
		this.requestPath = requestPath;
		// The path is checked after it is assigned; a null path still throws before any content is
		// built.
		checkMandatoryAttribute("requestPath", requestPath);
		this.requestUri = requestUri;
		
		setShouldCollectMessages(agentConfig, caller);
		
		String shortOpName = operation;
		int overloadStart = shortOpName.indexOf('(');

		if (overloadStart > 0) {
			shortOpName = shortOpName.substring(0, overloadStart);
		}
		
		if(shouldCollectMessages()) {
			String content = generateMessageContent(extensionProps,
					shortOpName, operationNs, parameterValues);

			byte[] bytes = ByteUtils.getBytesFromString(content, "UTF-8");
			this.content = new MessageContentBase(bytes, "UTF-8");
		}

		addMessageHeader("ap:soapify", "true");

		this.mode = mode;
		operationName = operation;
		operationNamespace = operationNs;
		this.serviceName = serviceName;
		serviceNamespace = serviceNs;
		this.interactionId = interactionId;
		this.clientInteractionId = clientInteractionId;
		
		soapAction = 
			Utils.shallAddSoapAction(genre, extensionProps) 
				? Utils.constructRequestSoapAction(shortOpName, invocationInfo.getArgumentTypes()) 
				: "";
	}
	
	private void checkMandatoryAttribute(String attributeName,
			Object attributeValue)
	{
		if (null == attributeValue)
		{
			throw new IllegalArgumentException("Argument passed is null, " + attributeName);
		}
	}
	
	protected String generateMessageContent(Map extensionProps, String operation, String operationNs,
			 Object[] params)
	{
		// Both limits depend on the genre and the extension properties, and bound how much of the
		// argument graph the converter writes.
		int sizeLimit = Utils.getSizeLimit(genre, extensionProps);
		int depthLimit = Utils.getDepthLimit(genre, extensionProps);
		
		 // Each call builds a new converter with the current limits.
		 ObjectToXmlConverter converter =
			 new ObjectToXmlConverter(sizeLimit, depthLimit);
		 String content = 
		 		converter.constructRPCRequest(operation, operationNs, params);
		 content = Utils.resolveJdkBug(content);
		 return content;
	}
}
