/*
 * Drives BI Publisher invocations through the common handler flow. For each request it builds a
 * path and URI from the host, port and relative path, stores both in the invocation, and wraps
 * them in a BI request message. Responses carry the message processor's collection decision, and
 * faults wrap the thrown exception. Discovery generates a WSDL for the invoked interface, renames
 * its placeholder operation after the report or data-set method when asked to, and sends it as a
 * WSDL fragment keyed by the request path. Subclasses narrow the endpoint genre in their
 * constructors and override relayOnly; the JMS variant also replaces how the caller info and
 * request message are built.
 */
package com.raldevik.nanoagent.bi.handlers;

import com.raldevik.nanoagent.bi.bootstrap.BIHelper;
import com.raldevik.nanoagent.bi.messages.BIFaultMessage;
import com.raldevik.nanoagent.bi.messages.BIRequestMessage;
import com.raldevik.nanoagent.bi.messages.BIResponseMessage;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.discovery.DiscoveryHelper;
import com.raldevik.nanoagent.handlers.BaseInvocationHandler;
import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.core.IMessageProcessor;
import com.raldevik.nanoagent.messaging.core.MessageServiceBase;
import com.raldevik.nanoagent.messaging.messages.IRequestMessage;
import com.raldevik.nanoagent.messaging.messages.IResponseMessage;
import com.raldevik.nanoagent.preprocessors.PreprocessorContext;
import com.raldevik.nanoagent.utils.HostPort;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.nanoagent.wsdl.WsdlCreator;
import com.raldevik.nanoagent.wsdl.WsdlCreatorFactory;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ServiceGenre;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

/**
 * Invocation handler for BI Publisher
 */
public class BIPInvocationHandler extends BaseInvocationHandler {
	
    public BIPInvocationHandler() {
        super();
        init(EndpointGenre.BIP, ServiceGenre.BIP_COMPONENT);
    }
    
    /**
     * When set BTMCorrelationInfo(CDI), if a track-id is in input parameter,
     *  then set it on CDI. 
     */
    protected boolean setCDI(CallerDependencyInfo cdi, InvocationInfo info) {
    	// Only whether a track id is present is checked; what is stored on the caller info is the
    	// first call argument, not that value, so at least one argument is required.
    	String cdiTrackId = (String)info.get("btm-track-id");
    	if (cdiTrackId != null){   		
    	    Object args[] = info.getArguments();    	    
    	    cdi.setAttribute("btm-track-id", args[0]);
    	}
    	
    	return super.setCDI(cdi, info);
    }
	
	/* (non-Javadoc)
	 * @see com.raldevik.nanoagent.handlers.BaseInvocationHandler#createRequestMessage
	 */
	protected IRequestMessage createRequestMessage(InvocationInfo info, final PreprocessorContext requestPContext) 
			throws Throwable {
			
    	MessageServiceBase service = (MessageServiceBase) info.getService();
        AgentConfigurationBase agentConfig = service.getAgentConfiguration();
        DetectionMode invocationDetectionMode = getDetectionMode(info);
        CallerDependencyInfo caller = getCDI(info);
        
		String relativePath = (String) info.get("RELATIVE_PATH");
		// The full endpoint URL includes host and port, while the request URI is only the path
		// part built from the same relative path.
		String requestPath = Utils.constructEpUrl(EndpointGenre.BIP, getHostPort(info), relativePath);
		String requestUri = Utils.constructRequestPath(EndpointGenre.BIP, relativePath);
		
		// Stored here because doDiscovery later reads "REQUEST_PATH" as the WSDL key.
		info.put("REQUEST_PATH", requestPath);
		info.put("REQUEST_URI", requestUri);
		
		if (getLogger().isLoggable(Level.FINEST)) {
			getLogger().log(Level.FINEST, "the Request Path is: " + requestPath);
		    getLogger().log(Level.FINEST, "the Request URI is: " + requestUri);
		}
		
        // Request construction goes through an overridable method so that the JMS subclass can
        // supply its own message type.
        return constructRequestMessage(info, agentConfig, caller, 
                        invocationDetectionMode, requestPath, requestUri);
	}

    protected IRequestMessage constructRequestMessage(
            InvocationInfo info, AgentConfigurationBase config,
            CallerDependencyInfo caller, DetectionMode mode,
            String requestPath, String requestUri) {
        return new BIRequestMessage(info,
                epGenre,
                config,
                caller,
                HostPort.getLocalIPAddress(),
                info.interactionId,
                info.clientInteractionId,
                mode,
                requestPath, requestUri);
    }
	
	/* (non-Javadoc)
	 * @see com.raldevik.nanoagent.handlers.BaseInvocationHandler#createResponseMessage
	 */
	protected IResponseMessage createResponseMessage(InvocationInfo info, Object result) throws Throwable {

		MessageServiceBase service = (MessageServiceBase) info.getService();
    	AgentConfigurationBase agentConfig = service.getAgentConfiguration();
    	// A message processor must already be stored under "MESSAGE_PROCESSOR" when the response
    	// is built, because its shouldCollectMessages() decides what the response carries.
    	IMessageProcessor processor = (IMessageProcessor) info.get("MESSAGE_PROCESSOR");
    	
        IResponseMessage responseMessage = new BIResponseMessage(
			info.operationName,	info.operationNamespace, result, epGenre, agentConfig.getExtensionPropMap(), processor.shouldCollectMessages());
		
	    return responseMessage;
	}

	/* (non-Javadoc)
	 * @see com.raldevik.nanoagent.handlers.BaseInvocationHandler#createFaultMessage
	 */
	protected IResponseMessage createFaultMessage(InvocationInfo info, Object result) throws Throwable {
		
		// The result passed in for a fault is expected to be a Throwable.
		IResponseMessage faultMessage = new BIFaultMessage((Throwable) result, epGenre);
		
	    return faultMessage;
	}

	/* (non-Javadoc)
	 * @see com.raldevik.nanoagent.handlers.BaseInvocationHandler#doDiscovery
	 */
	protected void doDiscovery(InvocationInfo info, IRequestMessage requestMessage, 
		final MessageServiceBase service) throws Throwable {
		
		WsdlCreator creator = WsdlCreatorFactory.getInstance().getWsdlCreator(epGenre);
		// The creator is set up without a SOAP action and without service or endpoint user-defined
		// attributes.
		initWsdlCreator(creator, info, requestMessage, false, null, null);
		String wsdlText = DiscoveryHelper.getWSDL(info.getWsdlInterface(), serviceGenre, epGenre, creator, false);
		// Placeholder operation names in the generated WSDL are replaced before it is sent, when
		// "RECTIFY_WSDL" asks for it.
		wsdlText = rectifyWSDL(wsdlText, info);
		
	    // extension props
	    Map props = new HashMap(); 
	    // Marks the discovery message as a WSDL fragment keyed by the request path stored during
	    // createRequestMessage.
	    props.put("ap:wsdlFragment", Boolean.toString(true));
	    props.put("ap:wsdlKey", (String) info.get("REQUEST_PATH"));
	    
		DiscoveryHelper.sendDiscoveryMsg(service, epGenre.getProbeType(), serviceGenre, epGenre, wsdlText, null, true, 
			service.getAgentConfiguration().getManagementRequested(),props);
	}

	
	/**
	 * tell the base class that threaded discovery is safe for this invocation
	 */
	protected boolean canDoThreadedDiscovery(InvocationInfo info, PreprocessorContext pContext, IRequestMessage requestMessage, MessageServiceBase service) {
	    return true;
	}
	
	protected String rectifyWSDL(String wsdlText, InvocationInfo info) {
		
		Object rectifyWSDL = info.get("RECTIFY_WSDL");
		// A missing flag or a flag of false leaves the WSDL unchanged.
		if (rectifyWSDL == null) {
			return wsdlText;
		}
		
		if (((Boolean)rectifyWSDL).booleanValue() == false) {
			return wsdlText;
		}
		
		String reportPath = (String)info.get("REPORT_PATH");
		String methodName = (String)info.get("DATASET_METHOD");
		// The report path wins over the data-set method. If the rectified report path is "Sales",
		// "run_XXX" becomes "run_Sales"; with only a method name "getRows", "fetch_XXX" becomes
		// "fetch_getRows".
		if (reportPath != null) {
			// rectify wsdl operation name based on the report's name
			reportPath = BIHelper.rectifyReportPath(reportPath);
			String operationName = "run_" + reportPath;
			return wsdlText.replace("run_XXX", operationName);
		}
		else if (methodName != null) {
			// rectify wsdl operation name based on the method's name
			String operationName = "fetch_" + methodName;
			return wsdlText.replace("fetch_XXX", operationName);
		}
	
		return wsdlText;
	}
	
	protected void initWsdlCreator(WsdlCreator creator,  InvocationInfo info,
		final  IRequestMessage requestMessage, boolean addSoapAction,  
		Properties serviceUDAs, Properties endpointUDAs) {
		creator.setTargetNamespace(requestMessage.getServiceNamespace());
		// Every WSDL name comes from the service name. For "Orders" this gives port type
		// "OrdersPortType", binding "OrdersPortBinding" and port "OrdersPort".
		creator.setPortTypeName(info.serviceName + "PortType");
		creator.setBindingName(info.serviceName + "Port" + "Binding");
		creator.setServiceElementName(requestMessage.getServiceName());
		creator.setServicePortName(info.serviceName + "Port");
		creator.setLocationUrl(requestMessage.getRequestPath());	
		creator.setAddSoapAction(addSoapAction);
		creator.setServiceUDAs(serviceUDAs);
		creator.setEndpointUDAs(endpointUDAs);
	}

	/* (non-Javadoc)
	 * @see com.raldevik.nanoagent.handlers.BaseInvocationHandler#handleRequest
	 */
	public void handleRequest(InvocationInfo info) {
		String methodName = info.getOperationName();
		Class targetClass = info.getWsdlInterface();
		//Check whether the method is null or not.
		//Logging for Null method Capture
		if ((methodName == null)) {
			if (handlerLogger.isLoggable(Level.FINEST)) {
				String errString = MessageFormat.format(
						"Null method capture by aspect in Logging of {0} request : {1}",
						EndpointGenre.BIP.getShortGenreId(), targetClass
								.getName());
				handlerLogger.log(Level.FINEST, errString);
			}
			return;
		}
		handleRequestCommon(info);
	}
	
	/* (non-Javadoc)
	 * @see com.raldevik.nanoagent.handlers.BaseInvocationHandler#handleResponse
	 */
	public void handleResponse(InvocationInfo info, Object result) {
		handleResponseCommon(info, result);
	}

	/* (non-Javadoc)
	 * @see com.raldevik.nanoagent.handlers.BaseInvocationHandler#handleFault
	 */
	public void handleFault(InvocationInfo info, Throwable exception) {
		handleFaultCommon(info, exception);
	}

}
