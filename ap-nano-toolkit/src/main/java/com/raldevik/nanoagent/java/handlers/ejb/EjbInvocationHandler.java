package com.raldevik.nanoagent.java.handlers.ejb;

import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.discovery.DiscoveryHelper;
import com.raldevik.nanoagent.handlers.BaseInvocationHandler;
import com.raldevik.nanoagent.java.bootstrap.ejb.EjbCommonInfo;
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
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.nanoagent.wsdl.WsdlCreator;
import com.raldevik.nanoagent.wsdl.WsdlCreatorFactory;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ProbeType;
import com.raldevik.util.nanoagent.ServiceGenre;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Abstract class that serves as the base class for all InvocationHandler's
 * used to intercept calls into EJBs.
 */
public abstract class EjbInvocationHandler 
    extends BaseInvocationHandler 
    implements EjbCommonInfo {
    
    /**
     * The only ctor - initializes the handler with the EJB endpoint genre
     * and the enterprise bean service genre.
     */
    public EjbInvocationHandler() {
        super();
        // Sets the EJB endpoint and service genres before any request, response or fault is
        // handled, so every subclass reports as EJB.
        init (EndpointGenre.EJB, ServiceGenre.ENTERPRISE_BEAN);
    }
    
    /**
     * Handle the request
     * @param info the relevant info
     */
    public void handleRequest(final InvocationInfo info) {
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
     * Shared logger - made available to several different kinds of 
     * cooperating logic.  While it is handy to use this, generally
     * the preferred thing is to use
     * <code>getLogger()</code>, which this does specify as an override.
     */
    protected static final Logger EJB_HANDLER_LOGGER =
        Trace.getLogger(Trace.FunctionalArea.HANDLER, "EJB");

    /**
     * Return the EJB handler logger
     * @return the EJB_HANDLER_LOGGER
     */
    public Logger getLogger() {
        // All EJB handlers share the one static logger for the HANDLER area named "EJB".
        return EJB_HANDLER_LOGGER;
    }

    /**
     * Builds the request context from the names the action put on the info: the service is the
     * info's service name with "Service" appended and the endpoint path ends in the business
     * interface's name, so service name "Library" of interface example.Library at localhost:8080
     * gives "LibraryService" and "http://localhost:8080/EJB/example.Library". Without names the
     * service is "UnknownService" in "UnknownServiceNamespace". The call's arguments, the endpoint
     * path and URI and the discovery identifier are set from it.
     * @param info the relevant info
     * @return the populated preprocessor context
     */
    protected PreprocessorContext createRequestPreprocessorContext(InvocationInfo info) {
        PreprocessorContext pContext = getPreprocessorContext(info);
        pContext.setParams(info.getArguments());
        pContext.setParamTypes(info.getArgumentTypes());

        info.put(REQUEST_PATH, pContext.getRequestPath());
        info.put(REQUEST_URI, pContext.getRequestUri());
        info.setDiscoveryIdentifier(pContext.getRequestPath() + pContext.getServiceName()
            + pContext.getServiceNamespace());
        return pContext;
    }

    /**
     * The response context carries the same names and address as the request's, with the result.
     * @param info the relevant info
     * @param result the invocation result
     * @return the populated preprocessor context
     */
    protected PreprocessorContext createResponsePreprocessorContext(InvocationInfo info, Object result) {
        PreprocessorContext pContext = getPreprocessorContext(info);
        pContext.setReturnValue(result);
        return pContext;
    }

    private PreprocessorContext getPreprocessorContext(InvocationInfo info) {
        HostPort hp = (HostPort) info.getHostPort();
        String namespace = info.serviceNamespace != null ? info.serviceNamespace : UNKNOWN_SERVICE_NAMESPACE;
        String serviceName = info.serviceName != null ? info.serviceName + "Service" : UNKNOWN_SERVICE_NAME;
        String endpoint = getEndpointName(info);
        return getPreprocessorContext(info.getWsdlInterface(), info.getOperationName(), namespace, serviceName,
            Utils.constructEpUrl(epGenre, hp, endpoint), Utils.constructRequestPath(epGenre, endpoint),
            getDetectionMode(info), hp, (MessageServiceBase) info.getService());
    }

    /**
     * The last part of the endpoint path: the business interface's name.
     * @param info the relevant info
     * @return the endpoint name
     */
    protected String getEndpointName(InvocationInfo info) {
        return info.getWsdlInterface().getName();
    }

    /**
     * The address the action read from the remote reference (JVM id, IOR profile or invoker
     * locator) when it put all of host, port and scheme on the info; the container's otherwise.
     * @param info the relevant info
     * @return the host and port of the endpoint
     */
    protected HostPort getHostPort(InvocationInfo info) {
        if (info.get(JVMID_ADDR) != null && info.get(JVMID_PORT) != null && info.get(SCHEME) != null) {
            return new HostPort((String) info.get(JVMID_ADDR), ((Integer) info.get(JVMID_PORT)).intValue(),
                (String) info.get(SCHEME));
        }
        return super.getHostPort(info);
    }

    /**
     * Implemented by this class to do the actual work of creating a request message
     * @param info the relevant info
     * @param requestPContext the request preprocessor context
     * @return a request message with as much info assigned to it as is know,
     * @exception Throwable any exception
     */
    protected IRequestMessage createRequestMessage(InvocationInfo info,
            PreprocessorContext requestPContext) throws Throwable {
        
        DetectionMode invocationDetectionMode = getDetectionMode(info);
        MessageServiceBase service = (MessageServiceBase) info.getService();
        AgentConfigurationBase agentConfig = service.getAgentConfiguration();

        // The request carries this host's local IP address and the interaction ids taken from
        // info.
        JavaRequestMessage reqMessage = new JavaRequestMessage(
            requestPContext,
            agentConfig,
            getCDI(info),
            HostPort.getLocalIPAddress(),
            info.interactionId,
            info.clientInteractionId,
            invocationDetectionMode);
        
        return reqMessage;
    }

    /**
     * Overridden to do actual work of creating a response message
     * @param info the relevant info
     * @param result the invocation result
     * @return a response message with nothing assigned to it
     * @exception Throwable any exception
     */
    protected IResponseMessage createResponseMessage(InvocationInfo info,
            Object result) throws Throwable {
        
        MessageServiceBase service = (MessageServiceBase) info.getService();
        AgentConfigurationBase agentConfig = service.getAgentConfiguration();
        String operationName = (String) info.get("OPERATION_NAME");
        String operationNs = (String) info.get("OPERATION_NS");
        IMessageProcessor processor = (IMessageProcessor)info.get("MESSAGE_PROCESSOR");

        // Strip any overload signature from the operation name
        int overloadStart = operationName.indexOf('(');
        // Only a '(' after the first character cuts the name, so "find(int)" becomes "find" while
        // "(x)" stays whole. A name with no '(' is unchanged. The name must be non-null.
        if (overloadStart > 0) {
            operationName = operationName.substring(0,overloadStart);
        }
        
        // Extension properties are passed as the map from getExtensionPropMap, not as
        // getExtensionProps.
        return new JavaResponseMessage(
            operationName,
            operationNs,
            result,
            epGenre,
            agentConfig.getExtensionPropMap(),
            processor.shouldCollectMessages());
    }

    /**
     * Overridden to do actual work of creating a fault  message
     * @param info the relevant info
     * @param result exception to be encoded in this message
     * @return a fault message with nothing assigned to it
     * @exception Throwable any exception
     */
    protected IResponseMessage createFaultMessage(InvocationInfo info,
            Object result) throws Throwable {
        
        // The result must be a Throwable; the cast fails for anything else.
        return new JavaFaultMessage((Throwable)result, epGenre);
    }
    
    
    /**
     * Overridden to build the WSDL for the invoked interface and send
     * the discovery message.
     * 
     * @param info the relevant info
     * @param requestMessage the request message previously created - used
     * to initialize the WSDL creator
     * @param service the message service used for discovery messages
     * @exception Throwable any exception
     */
    protected void doDiscovery(
        InvocationInfo info, 
        IRequestMessage requestMessage, MessageServiceBase service)
        throws Throwable {
        // The creator must be initialized from the request message before getWSDL, so the WSDL's
        // namespace, service name and location match what the request reports.
        WsdlCreator creator = 
            WsdlCreatorFactory.getInstance().getWsdlCreator(epGenre);

        boolean addSoapAction = 
            Utils.shallAddSoapAction(
                epGenre, service.getAgentConfiguration().getExtensionProps());

        initWsdlCreator(creator, info, requestMessage, addSoapAction, null, null);
        
        String wsdlText = 
            DiscoveryHelper.getWSDL(
                info.getWsdlInterface(), 
                serviceGenre, 
                epGenre, 
                creator, 
                false);
        
        // The management-requested flag is read from the current agent configuration each time
        // discovery is sent.
        DiscoveryHelper.sendDiscoveryMsg(
            service,
            epGenre.getProbeType(),
            serviceGenre, 
            epGenre,
            wsdlText,
            null,
            true,
            service.getAgentConfiguration().getManagementRequested(),
            null);
        
    }

    /**
     * Helper routine used to initialize a WsdlCreator from the invocation
     * info and request message
     * @param creator the WSDL creator that is about to be used
     * @param info interface for calling method info
     * @param requestMessage request to be sent to wavetop
     * @param addSoapAction true if soap action is to be added to the WSDL
     * @param serviceUDAs service UDAs to set on the creator
     * @param endpointUDAs endpoint UDAs to set on the creator
     */
    protected void initWsdlCreator(
    	final WsdlCreator creator,
		final InvocationInfo info,
    	final IRequestMessage requestMessage,
    	boolean addSoapAction,
        Properties serviceUDAs,
        Properties endpointUDAs) {
        
    	// Namespace, service element name and location come from the request message. The port
    	// type, binding and port names are built from info.serviceName; "Account" gives
    	// "AccountPortType", "AccountBinding" and "AccountPort".
    	creator.setTargetNamespace(requestMessage.getServiceNamespace());
        String baseName = info.serviceName != null ? info.serviceName : UNKNOWN_SERVICE_NAME;
        creator.setPortTypeName(baseName + "PortType");
        creator.setBindingName(baseName + "Binding");
        creator.setServiceElementName(requestMessage.getServiceName());
        creator.setServicePortName(baseName + "Port");
        creator.setLocationUrl(requestMessage.getRequestPath());
        creator.setAddSoapAction(addSoapAction);
        // Both UDA sets may be null; doDiscovery passes null for both.
        creator.setServiceUDAs(serviceUDAs);
        creator.setEndpointUDAs(endpointUDAs);
    }

    /**
     * Overridden to allow threaded invocations to be used
     * @param info the relevant info
     * @param pContext a preprocessor context that may be used for threading
     * @param requestMessage the requestMessage to be send to wavetop
     * @param service the service to which the message should be sent
     * @return true
     */
    protected boolean canDoThreadedDiscovery(InvocationInfo info,
        PreprocessorContext pContext, IRequestMessage requestMessage,
        MessageServiceBase service) {
        // EJB invocations always allow discovery to run on a separate thread.
        return true;
    }


    /**
     * Overridden to apply the EJB relay settings
     * @param info interface for calling method info
     * @param ourConfig describes the current configuration on this node
     * @param fromCDI info about who is calling us - may be null
     * @return true if we should stop propagating calls based on settings
     */
    protected boolean relayOnly(
        InvocationInfo info, 
        AgentConfigurationBase ourConfig, 
        CallerDependencyInfo fromCDI) {
        
        // The three relay modes are checked independently, so more than one can be set.
        boolean modelNone = relayConfigContains("EJB-NONE", ourConfig);
        boolean modelBusiness = relayConfigContains("EJB-BUSINESS", ourConfig);
        boolean modelFirst = relayConfigContains("EJB-FIRST", ourConfig);

        // Business EJBs are always visible for propagation under the conditions
        // in which this method is called
        if (modelBusiness && info.get("IS_BUSINESS_EJB", false)) {
            // Under EJB-BUSINESS, a business EJB always propagates. This is checked before any
            // caller-based rule.
            return false;
        }

        // Deal with the troublesome EJB-NONE and EJB-FIRST modes
        if ((modelNone|modelFirst|modelBusiness) && fromCDI != null) {

            // Reached only when a mode is set and a caller is known. With no caller, the method
            // always returns false and the call propagates.
            DetectionMode detectionMode = getDetectionMode(info);

            // A CLIENT call at the wavetop edge skips the caller rule and propagates.
            // CLIENT_SERVER and SERVER apply the rule regardless of edge, and other modes
            // propagate.
            if (detectionMode == DetectionMode.CLIENT && !info.isWavetopEdge()) {
                return computeRelayModeFromPreviousContext(fromCDI, modelFirst);
            }

            if (detectionMode == DetectionMode.CLIENT_SERVER) {
                return computeRelayModeFromPreviousContext(fromCDI, modelFirst);
            }

            if (detectionMode == DetectionMode.SERVER) {
                return computeRelayModeFromPreviousContext(fromCDI, modelFirst);
            }
        }
        
        return false;
    }

    /**
     * Internal helper that knows how to deal with the E-J-B-NONE and E-J-B-FIRST
     * modes wrt these relay settings. It works by looking at the caller dependency
     * context to determine what the detected probe type was in the previous call.
     * If the previous probe was an EJB probe, we only relay. Otherwise, we do
     * not propagate in NONE mode and do propagate in FIRST mode.
     *
     * @param fromCDI dependency context
     * @param modelFirst true if mode is one of the FIRST options
     * @return true if we should only relay and not propagate
     */
    private boolean computeRelayModeFromPreviousContext(CallerDependencyInfo fromCDI, boolean modelFirst) {
        // The caller's configuration takes precedence over its genre id when deciding whether the
        // previous probe was EJB.
        AgentConfigurationBase config = (AgentConfigurationBase) fromCDI.getConfig();

        String fromCDIProbe = fromCDI.getGenreId();

        if (config == null && fromCDIProbe == null) {
            // With nothing to judge the previous probe by, the call propagates.
            getLogger().log(Level.WARNING, "Agent Configuration and From CDI Are Both Null");
            return false;
        }
        
        boolean wasEJB;
        
        if (config != null) {
            wasEJB = (ProbeType.getInstance(config.getName()) == ProbeType.EJB);
        }
        else {
            wasEJB = (EndpointGenre.getInstance(fromCDIProbe) == EndpointGenre.EJB);
        }

        if (wasEJB) {
            return true;
        }

        // Outcome: in EJB-NONE or EJB-BUSINESS without FIRST, the call always relays. In
        // EJB-FIRST, it relays only after an EJB caller.
        return !modelFirst;
    }
}
