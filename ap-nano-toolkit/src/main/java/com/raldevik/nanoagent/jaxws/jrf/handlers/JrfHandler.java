/*
 * Captures SOAP request and response messages for web services on JRF and reports their WSDL-based
 * discovery. handleRequest and handleResponse hand off to the base class's common paths.
 * createRequestMessage and createResponseMessage build JRF messages from values the InvocationInfo
 * carries under keys such as ENDPOINT_ADDRESS, MESSAGE_PROCESSOR and IS_FAULT.
 * createRequestMessage writes the canonicalized endpoint back into the info, so any later read of
 * ENDPOINT_ADDRESS from the same info, such as in doDiscovery, sees the canonical form. Discovery
 * either derives WSDL names for ESS call-backs or fetches the service's WSDL, and sends a
 * discovery or error message.
 */
package com.raldevik.nanoagent.jaxws.jrf.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.discovery.DiscoveryHelper;
import com.raldevik.nanoagent.handlers.BaseInvocationHandler;
import com.raldevik.nanoagent.jaxws.jrf.messages.JrfRequestMessage;
import com.raldevik.nanoagent.jaxws.jrf.messages.JrfResponseMessage;
import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.core.IMessageProcessor;
import com.raldevik.nanoagent.messaging.core.MessageServiceBase;
import com.raldevik.nanoagent.messaging.messages.IRequestMessage;
import com.raldevik.nanoagent.messaging.messages.IResponseMessage;
import com.raldevik.nanoagent.preprocessors.PreprocessorContext;
import com.raldevik.nanoagent.utils.HostPort;
import com.raldevik.nanoagent.wsdl.WsdlFetchUtils;
import com.raldevik.util.UriCanonicalizer;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ServiceGenre;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;

/**
 * JRF Handler
 *
 * This handler captures request and response messages and performs
 * discovery for web services that run on Oracle JRF.
 * 
 */
public class JrfHandler extends BaseInvocationHandler
{

    /**
     * After this runs, epGenre is JRF; subclasses such as HwfWsHandler call init again to replace
     * the endpoint genre.
     */
    public JrfHandler() throws IllegalStateException {
        super();
        init(EndpointGenre.JRF, ServiceGenre.WEB_SERVICE);
    }

    @Override
    public void handleRequest(InvocationInfo info) {
        handleRequestCommon(info);
    }

    @Override
    public void handleResponse(InvocationInfo info, Object result) {
        handleResponseCommon(info, result);
    }

    @Override
    protected IRequestMessage createRequestMessage(InvocationInfo info, PreprocessorContext requestPContext) throws Throwable {
        // The detection mode is used both to draw the next message id from the agent configuration
        // and to tag the request message.
        DetectionMode dMode = getDetectionMode(info);
        MessageServiceBase service = (MessageServiceBase)info.getService();
        AgentConfigurationBase agentConfig = service.getAgentConfiguration();

        // With no ENDPOINT_ADDRESS, canonicalization is skipped and the discovery identifier is
        // set to null.
        String endpointAddress = (String) info.get("ENDPOINT_ADDRESS");
        if (endpointAddress != null) {
            String oldEp = endpointAddress;
            endpointAddress = UriCanonicalizer.canonicalize(endpointAddress);
            if (handlerLogger.isLoggable(Level.FINEST))
                handlerLogger.log(Level.FINEST, "Canonicalized endpoint [old=" + oldEp + "][new=" + endpointAddress + "]");
            // Putting the canonical form back into the info keeps the request path, the discovery
            // identifier and doDiscovery's WSDL URL on the same address.
            info.put("ENDPOINT_ADDRESS", endpointAddress);
        }
        // Use Endpoint address as the DiscoveryIdentifier, will be used for Discovery and Model.
        info.setDiscoveryIdentifier(endpointAddress);

        // epGenre is whatever init set last, so an HwfWsHandler produces ORA_SOA_WS-genre messages
        // through this same code.
        IRequestMessage request = new JrfRequestMessage(info, agentConfig.getNextMessageId(dMode),
                dMode, info.interactionId, info.clientInteractionId, agentConfig, getCDI(info), epGenre);

        // Security headers and WS-Addressing ReplyTo Identity elements are stripped only when
        // content is collected; JrfUtils rewrites the message bytes only if something was actually
        // removed.
        if (request.shouldCollectMessages())
            JrfUtils.removeSecurityHeaders(request);

        return request;
    }

    @Override
    protected IResponseMessage createResponseMessage(InvocationInfo info, Object result) throws Throwable {
        // The processor's shouldCollectMessages decides whether the response constructor captures
        // content and whether headers are stripped.
        IMessageProcessor processor = (IMessageProcessor) info.get("MESSAGE_PROCESSOR");
        MessageServiceBase service = (MessageServiceBase)info.getService();
        AgentConfigurationBase agentConfig = service.getAgentConfiguration();

        boolean shouldCollectMessages =  processor.shouldCollectMessages();
        IResponseMessage response =  new JrfResponseMessage(info, agentConfig, shouldCollectMessages, epGenre);
        if (shouldCollectMessages)
            JrfUtils.removeSecurityHeaders(response);

        // A missing or false IS_FAULT gives status "200"; only Boolean.TRUE gives "500" and marks
        // the response as a fault.
        Boolean isFault = (Boolean) info.get("IS_FAULT");
        if (isFault != null && (isFault)) {
            response.setResponseStatus("500");
            response.setIsFault(true);
        }
        else { // assume success
            response.setResponseStatus("200");
        }
        return response;
    }

    @Override
    protected IResponseMessage createFaultMessage(InvocationInfo info, Object result) throws Throwable {
        // Returns null after a FINER log; faulted responses are built by createResponseMessage
        // from the IS_FAULT flag instead.
        if (handlerLogger.isLoggable(Level.FINER))
            handlerLogger.log(Level.FINER, "createFaultMessage was used by accident (it should not be hit for ORA-WS)");
        return null; // should not, this method should just not be hit for ORA-WS!
    }

    @Override
    protected void doDiscovery(InvocationInfo info, IRequestMessage requestMessage, MessageServiceBase service) throws Throwable {

        AgentConfigurationBase agentConfig = service.getAgentConfiguration();
        // For ESS call-backs no WSDL is fetched; WSDL names are derived from the service name,
        // e.g. "OrderCallback" gives "OrderCallbackPortType", "OrderCallbackBinding" and
        // "OrderCallbackPort".
        Boolean isEssCallback = (Boolean) info.get("IS_ESS_CALLBACK");
        if (isEssCallback != null && isEssCallback) {
            HostPort hp = (HostPort) info.getHostPort();
            String serviceName = requestMessage.getServiceName();
            String portTypeName = serviceName + "PortType";
            String bindingName = serviceName + "Binding";
            String portName = serviceName + "Port";

            // The JrfEssCallback interface and its invoke method stand in as the service type; the
            // namespace is the request message's, which JrfRequestMessage prefixes with the JRF
            // genre id for ESS call-backs.
            PreprocessorContext ppCtx = 
                getPreprocessorContext(JrfEssCallback.class, "invoke", requestMessage.getServiceNamespace(),
                    serviceName, requestMessage.getRequestPath(), serviceName,
                    requestMessage.getDetectionMode(), hp, service);

            // The derived names are set on the context before the discovery call so preprocessing
            // uses them.
            ppCtx.setPortTypeName(portTypeName);
            ppCtx.setBindingName(bindingName);
            ppCtx.setPortName(portName);

            // We send the Discovery message with Preprocess flag = true so it gets preprocessed properly
            doDiscovery(ppCtx, JrfEssCallback.class, info.serviceNamespace, serviceName, hp, true, service, null, null);
            // Returning here skips the WSDL fetch and the discovery or error message below.
            return;
        }

        // Management-requested is read from the agent configuration and passed through to the
        // discovery message.
        String endpointAddress = (String) info.get("ENDPOINT_ADDRESS");
        boolean mgmtRequested = agentConfig.getManagementRequested();

        String wsdlCollection = null;
        java.net.URL wsdlURL = null;

        // A malformed URL or a failed fetch in this block is logged only at FINEST and leaves
        // wsdlCollection null, which triggers the second attempt.
        try {
            HostPort hp = (HostPort) info.getHostPort();

            // Use the host and port from the hostPort instead of the ones in the endpoint URL.
            wsdlURL = new java.net.URL(endpointAddress + "?WSDL");
            // The protocol and file (path plus the ?WSDL query) come from the endpoint, while host
            // and port come from HostPort; an endpoint on port 80 seen through a HostPort with
            // port 7001 is fetched on 7001.
            wsdlURL = new java.net.URL(wsdlURL.getProtocol(), hp.getHostAddress(), hp.getPort(), wsdlURL.getFile());

            if (handlerLogger.isLoggable(Level.FINEST))
                handlerLogger.log(Level.FINEST, "Attempting to acquire the WSDL for " +
                        "service " + requestMessage.getServiceName() + " at " + wsdlURL.toString());
            // The servlet request from the info is handed to the fetch along with the URL.
            wsdlCollection = WsdlFetchUtils.getWsdlContent(wsdlURL.toString(), (HttpServletRequest) info.get("SERVLET_REQUEST"));
        }
        catch (Exception e) {
            if (handlerLogger.isLoggable(Level.FINEST))
                handlerLogger.log(Level.FINEST, "Unable to acquire ORA-WS WSDL using the following URL: " + wsdlURL, e);
        }

        // The fallback uses the endpoint address exactly as stored, and its failure is logged at
        // WARNING, unlike the first attempt's.
        if (wsdlCollection == null) {
            if (handlerLogger.isLoggable(Level.FINEST))
                handlerLogger.log(Level.FINEST, "Attempting to acquire the WSDL for " + 
                        "service " + requestMessage.getServiceName() + " at " + endpointAddress + "?WSDL");
            try {
                wsdlCollection = WsdlFetchUtils.getWsdlContent(endpointAddress + "?WSDL", (HttpServletRequest) info.get("SERVLET_REQUEST"));
            } catch (Exception e) {
                handlerLogger.log(Level.WARNING, "Unable to acquire ORA-WS WSDL using the following URL: " + endpointAddress + "?WSDL", e);
            }
        }

        // An empty WSDL string counts the same as none and produces the error message.
        if (wsdlCollection != null && wsdlCollection.length() != 0) {
            Map props = new HashMap();
            // The properties map is passed empty.
            DiscoveryHelper.sendDiscoveryMsg(service, epGenre.getProbeType(), serviceGenre, epGenre, wsdlCollection, null, true, mgmtRequested, props);
        } else {
            DiscoveryHelper.sendErrorMsg(service, epGenre.getProbeType(), serviceGenre, epGenre,
                    "Error occured, no WSDL available", requestMessage, Level.WARNING);
        }
    }

    @Override
    protected boolean canDoThreadedDiscovery(InvocationInfo info, 
                                             PreprocessorContext pContext, 
                                             IRequestMessage requestMessage,
                                             MessageServiceBase service) 
    {
        // Reports every invocation as eligible for threaded discovery, regardless of its
        // arguments.
        return true;
    }
}
