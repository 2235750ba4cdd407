package com.raldevik.nanoagent.sdk.handlers;

import com.raldevik.container.ContainerInformation;
import com.raldevik.container.ContainerNotReadyException;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.container.ContainerInformationFactory;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.discovery.DiscoveryException;
import com.raldevik.nanoagent.discovery.DiscoveryHelper;
import com.raldevik.nanoagent.discovery.DiscoveryUtils;
import com.raldevik.nanoagent.discovery.IDiscovery;
import com.raldevik.nanoagent.handlers.BaseInvocationHandler;
import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.core.DataHolder;
import com.raldevik.nanoagent.messaging.core.MessageServiceBase;
import com.raldevik.nanoagent.messaging.core.MessageServiceFactory;
import com.raldevik.nanoagent.messaging.messages.IRequestMessage;
import com.raldevik.nanoagent.messaging.messages.IResponseMessage;
import com.raldevik.nanoagent.preprocessors.PreprocessorContext;
import com.raldevik.nanoagent.sdk.ContainerInfo;
import com.raldevik.nanoagent.sdk.InboundObservation;
import com.raldevik.nanoagent.sdk.MessageInfo;
import com.raldevik.nanoagent.sdk.Observation;
import com.raldevik.nanoagent.sdk.OutboundObservation;
import com.raldevik.nanoagent.sdk.RequestBase;
import com.raldevik.nanoagent.sdk.messages.ExternalFaultMessage;
import com.raldevik.nanoagent.sdk.messages.ExternalRequestMessage;
import com.raldevik.nanoagent.sdk.messages.ExternalResponseMessage;
import com.raldevik.nanoagent.sdk.wsdl.OperationSourceWsdlCreator;
import com.raldevik.nanoagent.sdk.wsdl.WsdlOperationSource;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.nanoagent.wsdl.Mode;
import com.raldevik.nanoagent.wsdl.OperationMapper;
import com.raldevik.nanoagent.wsdl.OperationMapperFactory;
import com.raldevik.nanoagent.wsdl.WsdlFetchUtils;
import com.raldevik.util.StringUtil;
import com.raldevik.util.UriCanonicalizer;
import com.raldevik.util.UriUtil;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ProbeType;
import com.raldevik.util.nanoagent.ServiceGenre;
import com.raldevik.util.readers.WSDocumentReader;
import com.raldevik.util.xml.DocumentPrettyPrinter;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 *
 * Delegate Invocation Handler
 *
 * Handles observations and container information reported through the delegate SDK.
 *
 */
public class DelegateInvocationHandler extends BaseInvocationHandler
{


	/**
	 * Constructor - initializes class
	 */
	public DelegateInvocationHandler()
	{
		// --- initialize genre names
		EndpointGenre genre = EndpointGenre.getOrCreateInstance("urn:com.raldevik.servicegenres:DELEGATE" , "DELEGATE", "DELEGATE");
		init(genre, ServiceGenre.WEB_SERVICE);
	}

    /**
	 * Returns true if service resource is inside container and if service is allowed to be infalted (ON/STANDBY)
	 * @return true if the service exists and is not off
	 */
    public boolean isServiceOn()
    {
        // -- get resource
        MessageServiceBase serv = MessageServiceFactory.getService(epGenre);
        if( serv == null || serv.isOff() )
            return false;
        return true;
    }

	/**
	 * Handles initial request
     * @param methodInfo go-between class used to pass params
	 */
	@Override
	public void handleRequest(InvocationInfo methodInfo)
	{
		// The same key can carry either an Observation or a ContainerInfo. Any other type,
		// including null, is ignored.
		Object message = methodInfo.get("btmsdk_message");
        if( message instanceof Observation )
        {
            Observation observation = (Observation)message;
            Boolean preprocess = (Boolean) methodInfo.get("btmsdk_preprocess");
            // A TRUE flag means the observation was reported locally and still needs genres, ids
            // and options derived. Anything else, including a missing flag, takes the peer path.
            if( Boolean.TRUE.equals(preprocess) )
            {   // the message needs preprocessing

                if( !preprocess(methodInfo, observation ) )
                {
                    // This flag is set when preprocessing finds the derived service missing or
                    // off. The request is then dropped without common handling.
                    methodInfo.put("btmsdk_error", true);
                    return;
                }
            }
            else
            {   // the message had been pre-processed - it's from a peer container

                String detMode=methodInfo.getDetectionMode();
                // Only server-side peer observations trigger container discovery, so the cast to
                // InboundObservation below relies on SERVER mode meaning an inbound observation.
                if(detMode.equals("SERVER"))
                {
                    String containerAddr = ((InboundObservation)observation).getServerInfo().getContainerAddress();
                    // When the server reports no container address, the request URI stands in for
                    // it, and only its host portion is used later.
                    if (containerAddr == null || containerAddr.length() == 0) {
                        containerAddr = observation.getBasicServerInfo().getRequestUri();
                    }

                    discoverContainer(methodInfo, containerAddr);
                }
                // Common request handling runs only on the peer path. A locally preprocessed
                // observation returns from this method after preprocess succeeds.
                super.handleRequestCommon(methodInfo);
            }
        }
        else if( message instanceof ContainerInfo )
        {
            discoveContainer((ContainerInfo)message);    
        }
	}



    private void discoverContainer(InvocationInfo methodInfo, String containerAddr)
    {
        // --- determine service
        MessageServiceBase serv = MessageServiceFactory.getService((EndpointGenre)methodInfo.get("btmsdk_genre") );
        if( serv == null || serv.isOff() )
            return;

        // -- for the endpoint discovery to be sent we need an absolute location url
        // A business communication pipe will usually use relative addresess when the target is
        // a container and absolute address when targeting external
        try
        {
            // The agent's own container is never reported as external. Only addresses on another
            // host or port are discovered.
            if( !isLocalContainer(containerAddr) )
            {
                String addr = normalizeContainerBaseAddress(UriUtil.getHostPortion(containerAddr));
                MessageServiceFactory.getInstance().doExternalContainerDiscovery(serv, addr, null, null, null, null,  null, null, null);
            }
        }
        catch(URISyntaxException e)
        {
            handlerLogger.log(Level.WARNING, "External container discovery failed.", e);
        } catch (ContainerNotReadyException e) {
            // Discovery is skipped while the container is not ready. This is logged at FINE only
            // because it is expected during startup.
            handlerLogger.log(Level.FINE, "Could not ContainerInformation instance:" + e.getMessage());
        }
    }

	/**
	 * HandleResponse is called from proxy and is responsible for converting the result provided by the method being invoked into InboundMessage
	 *
	 * The nature of the handle response is different, both on the website side and client side
     *
	 * @param info go-between class used to pass params
	 * @param result method result
	 */
    public void handleResponse(InvocationInfo info, Object result)
    {
        // -- determines if the message was internal or external based on the returned object
        boolean responseFault = false;
        // Only a MessageInfo can flag a fault. A null or any other result always takes the normal
        // response path.
        if( result != null && result instanceof MessageInfo )
            responseFault = ((MessageInfo)result).isFault();
        else if( result == null )
            handlerLogger.log(Level.FINE, "The result parameter of handle response result is null" );
        else
            handlerLogger.log(Level.FINE, "The result parameter of handle response result is instance of " + result.getClass().getSimpleName() );

        if( !responseFault )
            super.handleResponseCommon(info, result);
        else
        {
            // createFaultMessage reads the MessageInfo from this key rather than from its result
            // argument, because handleFaultCommon is given null here.
            info.put("btmsdk_response_messageInfo", result);
            super.handleFaultCommon(info, null);
        }
    }

    /**
     * Derives genres, interaction id and message options from the observation and stores them in the invocation info
     *
     * @param info
     * @param observation
     * @return false if the service for the derived genre is missing or off
     */
    public boolean preprocess(InvocationInfo info, Observation observation)
    {
        // Deriving the Genre of the external communication pipe based on the observation
        //
        boolean isServer = observation instanceof InboundObservation;
        CallerDependencyInfo from = null;
        String endpointTypeId;
        if( !isServer )
        {
            // Client side: the caller's dependency info is rebuilt from its text form. The
            // caller's genre then picks the configuration and supplies the endpoint type.
            String textCDI = ((OutboundObservation)observation).getCDI();
            from = CallerDependencyInfo.rehydrate(textCDI, null);
            // --- determine caller service and set configuration to definition object
            EndpointGenre fromGenre = EndpointGenre.getInstance(from.getGenreId());
            MessageServiceBase fromService = MessageServiceFactory.getService(fromGenre);
            from.setConfig(fromService.getAgentConfiguration());
            endpointTypeId = from.getGenreId();
        }
        else
            endpointTypeId = ((InboundObservation)observation).getServerInfo().getEndpointType();

        String endpointTypeShortId = endpointTypeId;
        // Only the fixed prefix is stripped for the short id. For example,
        // "urn:com.raldevik.servicegenres:FOO" gives "FOO", and an id without the prefix is used
        // whole.
        if( endpointTypeId.startsWith("urn:com.raldevik.servicegenres:") )
            endpointTypeShortId = endpointTypeId.substring("urn:com.raldevik.servicegenres:".length());
        EndpointGenre genre = EndpointGenre.getOrCreateInstance(endpointTypeId, endpointTypeShortId, ProbeType.DELEGATE.getName() );

        // --- early check - if infrastructure is off don't waste cpu cycles
        MessageServiceBase service = MessageServiceFactory.getService(genre);
        // This check comes before any CDI or configuration work, so a missing or off service costs
        // almost nothing and makes the caller flag an error.
        if( service == null || service.isOff() )
            return false;

        // --obtain service genre
        //
        ServiceGenre svcGenre = null;
        // A service genre is only derived on the server side. For client observations it stays
        // null and is stored as null.
        if( isServer )
        {
            String svcTypeId = ((InboundObservation)observation).getServerInfo().getServiceType();
            String svcTypeShortId = svcTypeId;
            if( svcTypeId.startsWith("urn:com.raldevik.servicegenres:") )
                svcTypeShortId = svcTypeId.substring("urn:com.raldevik.servicegenres:".length());
            svcGenre = ServiceGenre.getOrCreateInstance(svcTypeId, svcTypeShortId);
        }
        
        // --- obtain agent configuration
        AgentConfigurationBase config = service.getAgentConfiguration();

        // -- if the observation is coming from the server-side and the server has provided an interaction ID, propagate it
        //
        String interactionId = isServer && ((InboundObservation)observation).getInterationId() != null
                ? ((InboundObservation)observation).getInterationId() : config.getNextInteractionId();

        // -- building callerDependencyInfo
        //
        CallerDependencyInfo target = new CallerDependencyInfo(
                interactionId,
                observation.getBasicServerInfo().getOperationName(), "-",
                observation.getBasicServerInfo().getServiceName(),
                observation.getBasicServerInfo().getServiceNamespace(),
                observation.getBasicServerInfo().getRequestUri(),
                observation.getBasicServerInfo().getProtocol(),
                observation.getBasicServerInfo().getApplicationProtocol(),
                System.currentTimeMillis(), null, genre.getGenreId(), null, null, null, null, config
        );

        // ---- message options
        //
        String requestUri = observation.getBasicServerInfo().getRequestUri();
        // Server side asks this service's config about the request URI. Client side asks the
        // caller's config about the caller's own endpoint location.
        boolean needMessage = isServer? config.collectingMessagesFor(requestUri) :
                ((AgentConfigurationBase)from.getConfig()).collectingMessagesFor(from.getEndpointLocation());
        boolean needFingerPrint = config.collectingMessagesFor(requestUri);

        // --discovery options
        //
        boolean needDefinition = false;
        // Definitions are only discovered for server-side observations. Client observations always
        // leave needDefinition false.
        if( isServer )
        {
            IDiscovery discovery = config.getDiscoveryObject();
            needDefinition = shouldSendDiscovery((InboundObservation)observation, discovery);
        }

        // --configuring the information to be processed
        info.put("btmsdk_genre", genre);
        // These keys are the contract with the getters and message factories below. Renaming one
        // breaks the reads of btmsdk_genre, btmsdk_from, btmsdk_need_message and so on.
        info.put("btmsdk_caller", target.dehydrate(genre.getGenreId()));
        info.put("btmsdk_interactionid", interactionId) ;
        info.put("btmsdk_from", from );
        info.put("btmsdk_target", target);
        info.put("btmsdk_need_message", needMessage );
        info.put("btmsdk_need_fingerprint", needFingerPrint );
        info.put("btmsdk_need_definition", needDefinition);
        info.put("btmsdk_service_genre", svcGenre );
        return true;
    }

    @Override
    protected CallerDependencyInfo getCDI(InvocationInfo info) 
    {
        // This is null for server-side observations, since preprocess only sets a caller for
        // outbound ones.
        CallerDependencyInfo from = (CallerDependencyInfo) info.get("btmsdk_from");
        return from;
    }

    @Override
    protected  EndpointGenre getEndpointGenre(InvocationInfo info)
    {
        return (EndpointGenre)info.get("btmsdk_genre");
    }

    @Override
    protected void doDiscovery(InvocationInfo info, IRequestMessage requestMessage, MessageServiceBase service)
    {
        // Throwable is caught so a discovery failure of any kind never interrupts the monitored
        // request.
        try
        {
            doExternalEndpointDiscovery(info, requestMessage, service);
        } catch (Throwable t) {
            handlerLogger.log(Level.WARNING, "External container discovery failed!", t);
        }
    }

    @Override
    protected void setInteractionID(InvocationInfo info, CallerDependencyInfo from, AgentConfigurationBase agentConfig)
    {
        // The id chosen in preprocess is used as is. The from and agentConfig arguments play no
        // part.
        String interactionId = (String) info.get("btmsdk_interactionid");
        info.interactionId = interactionId;
    }

    @Override
    protected IRequestMessage createRequestMessage(InvocationInfo info, PreprocessorContext requestPContext)
    {
        Observation observation = (Observation) info.get("btmsdk_message");
        MessageServiceBase service = (MessageServiceBase) info.getService();
        AgentConfigurationBase config = service.getAgentConfiguration();
        DetectionMode detectionMode = getDetectionMode(info);
        ExternalRequestMessage request = new ExternalRequestMessage(
                getEndpointGenre(info),
                observation,
                null,
                info.interactionId,
                info.clientInteractionId,
                getDetectionMode(info), config.getNextMessageId(detectionMode), (Boolean) info.get("btmsdk_need_message")) ;

        return request;
    }

    @Override
    protected IResponseMessage createResponseMessage(InvocationInfo info, Object result)
    {
        return new ExternalResponseMessage(getEndpointGenre(info), (MessageInfo)result, (Boolean) info.get("btmsdk_need_message")) ;
    }

    @Override
    protected IResponseMessage createFaultMessage(InvocationInfo info, Object result) throws Throwable
    {
        return  new ExternalFaultMessage(getEndpointGenre(info), (MessageInfo)info.get("btmsdk_response_messageInfo"), (Boolean) info.get("btmsdk_need_message")) ;
    }

   /**
     * Sends an external endpoint discovery based on the definition provided by the observation
     *
     * @param requestMessage
     */
    private boolean doExternalEndpointDiscoveryWithDefinition
            (InvocationInfo info, IRequestMessage requestMessage, String definition, MessageServiceBase service, AgentConfigurationBase config, IDiscovery discovery)
    {
        // --nothing to discover without a definition
        //     
        if( StringUtil.isEmpty(definition))
            return false;

        // -- preparing the wsdl content for discovery
        //
        boolean publishWsdlAsUrl = discovery.publishWsdlAsUrl();
        // Only these three prefixes count as a location. Any other definition text is treated as
        // inline WSDL content.
        boolean isUrl = definition.startsWith("file://") || definition.startsWith("http://") || definition.startsWith("https://");
        boolean mgmtRequested = config.getManagementRequested();

        // --- obtaining "WSDL URL" - whether it's real URL or an artificial one?
        //
        String wsdlURL;
        if( isUrl )
        {
            wsdlURL = definition;
            publishWsdlAsUrl = WsdlFetchUtils.wsdlUrlIsHttp(wsdlURL) && publishWsdlAsUrl;
        }
        else
        {
            // --external service based on a portType - artificial url
            //
            wsdlURL = requestMessage.getRequestPath() + "?" + "wsdl";
            publishWsdlAsUrl = false;
        }

        ProbeType probeType = ProbeType.DELEGATE;


        ServiceGenre svcGenre = (ServiceGenre)info.get("btmsdk_service_genre");
        EndpointGenre epGenre = (EndpointGenre) info.get("btmsdk_genre");

        boolean ret = true;
        DataHolder data = null;
        Map props = new HashMap();
        //--- key the discovered definition by its wsdl url
        props.put("ap:wsdlKey", wsdlURL);
        // The container address is the host portion of the request path. If normalization fails,
        // the raw host portion is kept rather than aborting discovery.
        String containerAddr = UriUtil.getHostPortion(requestMessage.getRequestPath());
        try {
            containerAddr = normalizeContainerBaseAddress(containerAddr);
        } catch (URISyntaxException e1) {
            // keep the address as it is
        }
        props.put("ap:containerBaseAddress", containerAddr);

        if (!publishWsdlAsUrl) {
            String wsdlContent = null;
            try {
                if (isUrl) {
                    // A URL definition is downloaded. Inline content is expanded against the
                    // request path so relative imports resolve.
                    wsdlContent = WsdlFetchUtils.getWsdlContent(wsdlURL, null);
                } else {
                    wsdlContent = definition;
                    // post process the wsdl
                    wsdlContent = WsdlFetchUtils.readFullWsdl(wsdlContent, new URI(requestMessage.getRequestPath()), null);
                }
            } catch (Exception e) {
                // A fetch failure turns into an error discovery message and a false result, not an
                // exception.
                String contextStr = "The following error occured while fetching WSDL from URL " + wsdlURL + ": " + e.getMessage();
                handlerLogger.log(Level.WARNING, contextStr);
                data = DiscoveryUtils.createErrorMessage(probeType, svcGenre, epGenre, requestMessage, contextStr, Level.WARNING);
                ret = false;
            }

            // Fetched content replaces any error message. A null result without an earlier error
            // produces a generic error message.
            if (wsdlContent != null) {
                data = DiscoveryUtils.createDiscoveryMessage(probeType, svcGenre, epGenre, wsdlContent, wsdlURL, true, mgmtRequested, props);
            } else if (data == null) {
                String contextStr = "Error occured while fetching WSDL from URL: " + wsdlURL;
                handlerLogger.log(Level.WARNING, contextStr);
                data = DiscoveryUtils.createErrorMessage(probeType, svcGenre, epGenre, requestMessage, contextStr, Level.WARNING);
                ret = false;
            }
        } else {
            data = DiscoveryUtils.createDiscoveryMessage(probeType, svcGenre, epGenre, null, wsdlURL, false, mgmtRequested, props);
        }
        // --- write the discovery information to agent's discovery pipeline
        //
        DiscoveryHelper.sendMessage(discovery, data);

        return ret;
    }

    private boolean shouldSendDiscovery(InboundObservation observation, IDiscovery discovery)
    {
        if( discovery == null )
            return false;

        String discoveryKey;
        if( observation.isOwnDefinition() )
            discoveryKey = observation.getBasicServerInfo().getRequestUri();
        else {
            String epAddr = observation.getBasicServerInfo().getRequestUri();
            String operationName = observation.getBasicServerInfo().getOperationName();
            discoveryKey = epAddr +"#"+operationName;
        }

        return DiscoveryHelper.shouldSendDiscovery(discoveryKey, discovery);
    }

    /**
     * Synthetically generated WSDL with the operation from the message
     * Sends an external endpoint discovery synchronously
     * @param info
     * @param requestMessage
     * @param service
     */
    private boolean doExternalEndpointDiscoverySynthetically
            (InvocationInfo info, IRequestMessage requestMessage, MessageServiceBase service, AgentConfigurationBase config, IDiscovery discovery)
    {
        InboundObservation observation = (InboundObservation) info.get("btmsdk_message");
        RequestBase request = observation.getBasicServerInfo();
        if (handlerLogger.isLoggable(Level.FINE)) {
            handlerLogger.log(Level.FINE, "External observer generating discovery wsdl");
        }

        Map props = new HashMap();
        //--- hint to the listener that the contained wsdl is only a fragment of the real definition
        props.put("ap:wsdlFragment", "true");
        props.put("ap:wsdlKey", request.getRequestUri());
        // The container address reported by the server wins. The request URI's host portion is the
        // fallback.
        String containerAddr = observation.getServerInfo().getContainerAddress();
        if (containerAddr == null || containerAddr.length() == 0)
            containerAddr = UriUtil.getHostPortion(request.getRequestUri());
        try {
            containerAddr = normalizeContainerBaseAddress(containerAddr);
        } catch (URISyntaxException e1) {
            // keep the address as it is
        }
        props.put("ap:containerBaseAddress", containerAddr);
        String wsdl = generateWsdl(info, requestMessage, service);

        EndpointGenre epGenre = getEndpointGenre(info);
        ServiceGenre svcGenre = (ServiceGenre)info.get("btmsdk_service_genre");

        boolean mgmtRequested = config.getManagementRequested();

        // --- write the discovery information to agent's discovery pipeline
        try
        {
            DataHolder data = DiscoveryUtils.createDiscoveryMessage(ProbeType.DELEGATE,
                    svcGenre
                    , epGenre, wsdl, null, true, mgmtRequested, props);
            // Unlike the definition path, this sends synchronously, and a DiscoveryException is
            // reported as false instead of being thrown.
            discovery.discover(data);
            return true;
        }
        catch(DiscoveryException e)
        {
            handlerLogger.log(Level.WARNING, com.raldevik.nanoagent.Package.errors.getTextStrict("discovery-message-error", e.getLocalizedMessage()) );
            if( handlerLogger.isLoggable(Level.FINE))
                handlerLogger.log(Level.FINE, com.raldevik.nanoagent.Package.errors.getTextStrict("discovery-message-error", e.getLocalizedMessage()), e);
            return false;
        }
    }

    /**
     * Sends an external endpoint discovery if discovery is enabled and a definition is needed
     *
     * @param requestMessage
     */
    private boolean doExternalEndpointDiscovery(InvocationInfo info, IRequestMessage requestMessage, MessageServiceBase service)
            throws SAXException, IOException, WSDocumentReader.WSDocumentFileException
    {

        AgentConfigurationBase config = service.getAgentConfiguration();
        //  ---checking if discovery is explicitly disabled
        //
        if( service.isDiscoveryOff() )
            return true;

        // ---obtaining discovery object - if one hasn't been set it doesn't make
        // sense to check for updates of the wsdl
        //
        IDiscovery discovery = config.getDiscoveryObject();
        if( null == discovery )
        {
            if (handlerLogger.isLoggable(Level.FINE)) {
                handlerLogger.log(Level.FINE,  com.raldevik.nanoagent.Package.errors.getTextStrict("no-discovery-object") );
            }
            return true;
        }

        if( Boolean.TRUE.equals(info.get("btmsdk_need_definition"))) 
        {
        	InboundObservation observation = (InboundObservation) info.get("btmsdk_message");
        	// A definition supplied by the observation is sent as is. Otherwise a one-operation
        	// WSDL is synthesized from the request.
        	if( observation.isOwnDefinition() )
        	{
        		String wsdlContent = observation.getDefinition();
        		return doExternalEndpointDiscoveryWithDefinition(info, requestMessage, wsdlContent, service, config, discovery);
        	}
        	else
        		return doExternalEndpointDiscoverySynthetically(info, requestMessage, service, config, discovery);
        }
        return true;
    }

    private String generateWsdl(InvocationInfo info, IRequestMessage requestMessage, MessageServiceBase service)
    {

        // --- building wsdl
        //    
        EndpointGenre epGenre = requestMessage.getEndpointGenre();
        ServiceGenre svcGenre = (ServiceGenre) info.get("btmsdk_service_genre");

        String serviceName = requestMessage.getServiceName();
        // --creating wsdl emitter for web-site
        OperationSourceWsdlCreator creator = new OperationSourceWsdlCreator();
        // All WSDL names derive from the service name. For example, "Quote" gives QuotePortType,
        // QuoteBinding, the service element Quote and QuotePort.
        creator.setTargetNamespace(requestMessage.getServiceNamespace());
        creator.setPortTypeName(serviceName + "PortType");
        creator.setBindingName(serviceName + "Binding");
        creator.setServiceElementName(serviceName);
        creator.setServicePortName(serviceName + "Port");
        creator.setLocationUrl(requestMessage.getRequestPath());
        creator.setProtocol(requestMessage.getProtocol());
        // The operation source always reports the single operation of this request, read from the
        // captured request message.
        creator.setOperationSource(new WsdlOperationSource() {
            public String getOperationNamespace() {
                return requestMessage.getOperationNamespace();
            }
            
            public String getOperationName() {
                return requestMessage.getOperation();
            }
        });
        Map<String,Object> opProps = new HashMap<String,Object>();
        OperationMapper operations = OperationMapperFactory.newOperationMapper("", opProps);

        creator.setOperationMapper(operations);

        // Whether soapAction attributes are emitted depends on the endpoint genre and the agent's
        // extension properties.
        boolean addSoapAction= Utils.shallAddSoapAction(epGenre, service.getAgentConfiguration().getExtensionProps());
        creator.setAddSoapAction(addSoapAction);

        Document wsdlDoc = creator.emitWsdl(this.getClass(), svcGenre, epGenre, Mode.ALL, false);
        DocumentPrettyPrinter printer = new DocumentPrettyPrinter(wsdlDoc.getDocumentElement());
        String wsdl = printer.toString();
        if (handlerLogger.isLoggable(Level.FINEST))
            handlerLogger.log(Level.FINEST, wsdl);
        return wsdl;
    }

	/**
	 * Handles a container discovery from IMessageObserver
	 *
	 * @param		info
     */
	public void discoveContainer(ContainerInfo info)
	{

        // --- determine service
        MessageServiceBase serv = MessageServiceFactory.getService(epGenre);
        if( serv == null || serv.isOff() )
            return;
        try
        {
            // The base, administrator and config URLs are each normalized. A URISyntaxException
            // from any one of them drops the whole container discovery.
            MessageServiceFactory.getInstance().doExternalContainerDiscovery(serv, normalizeContainerBaseAddress(info.getBaseAddress()), info.getInfo(),
                            info.getVendor(), normalizeContainerBaseAddress(info.getAdministratorUrl()),
                            info.getTechnology(), info.getOsName(),
                            info.getOsVersion(), normalizeContainerBaseAddress(info.getConfigUrl()));
        }
        catch(URISyntaxException e)
        {
            handlerLogger.log(Level.WARNING, "External container discovery failed.", e);
        }
    }

    /**
	  * Note: For now only the HOST:PORT portion of the URI is "normalized" as this is the
     * prime candidate for ending up "wrong" based on how customers install/set-up their
     * production environments.
     *
     * @param addr
     * @return normalized address
     * @throws URISyntaxException
     */ 
    private String normalizeContainerBaseAddress(String addr) throws URISyntaxException
    {
        // noop - when dealing with just an empty address
        if (StringUtil.isEmpty(addr))
            return addr;
        
        // prepare for processing - the addr could be in a weired form, 
        // i.e. contain certain protocols, etc. which could make the URI() 
        // constructor croak...
        // so simply use the canonicalizer to make it ready for usage...
        addr = UriCanonicalizer.canonicalize(addr);

        URI uri = new URI(addr);
        URI newURI = new URI(uri.getScheme(), uri.getUserInfo(), uri.getHost(), (uri.getPort() == -1 ? 80 : uri.getPort()), uri.getPath(), uri.getQuery(), uri.getFragment());
        return newURI.toString();
    }

    /**
     * Checks if the endpoint is deployed inside our container
     *
     * @param requestPath endpoint address
     * @return true - endpoint is part of our container
     * @throws URISyntaxException if the endpoint is an invalid URI
     * @throws com.raldevik.container.ContainerNotReadyException if the container is not provisioned or running yet
     */
    private boolean isLocalContainer(String requestPath) throws URISyntaxException, ContainerNotReadyException
    {
        URI reqUri = new URI(requestPath);

        ContainerInformation containerInfo = ContainerInformationFactory.getInstance();
        URI containerUri = new URI(containerInfo.getBaseAddressLocation());

        // check if our container
        int port = (reqUri.getPort() == -1 ? 80 : reqUri.getPort());
        // An address is local only when its host is this machine and the port matches. The same
        // host on another port counts as an external container.
        return UriCanonicalizer.isLocalHost(reqUri.getHost()) && port == containerUri.getPort();
    }
}
