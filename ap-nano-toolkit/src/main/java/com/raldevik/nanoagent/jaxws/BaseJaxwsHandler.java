/*
 * Bridges JAX-WS handler callbacks to the base invocation handler's request, response and fault
 * processing. handleMessage treats client-side outbound and server-side inbound messages as
 * requests and the other two combinations as responses, while handleFault takes the fault path. A
 * request builds an InvocationInfo holding the MessageContext, and setInvocationInfo stores that
 * info in the MessageContext under INVOCATION_INFO so the later response, fault and close
 * callbacks of the same exchange can find it. On the serving side the request also records the
 * WSDL URL and endpoint address that doDiscovery uses.
 */
package com.raldevik.nanoagent.jaxws;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.context.MTOMessageContext;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.dependency.util.IInheritableDependencyInfo;
import com.raldevik.nanoagent.discovery.DiscoveryHelper;
import com.raldevik.nanoagent.discovery.DiscoveryUtils;
import com.raldevik.nanoagent.discovery.IDiscovery;
import com.raldevik.nanoagent.handlers.BaseInvocationHandler;
import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.core.DataHolder;
import com.raldevik.nanoagent.messaging.core.IMessageProcessor;
import com.raldevik.nanoagent.messaging.core.MessageServiceBase;
import com.raldevik.nanoagent.messaging.messages.IRequestMessage;
import com.raldevik.nanoagent.messaging.messages.IResponseMessage;
import com.raldevik.nanoagent.preprocessors.PreprocessorContext;
import com.raldevik.nanoagent.wsdl.WSDLFetchException;
import com.raldevik.nanoagent.wsdl.WsdlFetchUtils;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ProbeType;
import com.raldevik.util.nanoagent.ServiceGenre;
import com.raldevik.util.text.TextManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.xml.ws.handler.Handler;
import javax.xml.ws.handler.MessageContext;

/**
 * Subclasses decide the call side, build the context wrapper and resolve the WSDL URL; the
 * inherited-caller methods delegate to dependencyInfo when it supports inheritance.
 */
public abstract class BaseJaxwsHandler  extends BaseInvocationHandler 
    implements Handler, IInheritableDependencyInfo {

    protected static final TextManager errors = com.raldevik.nanoagent.Package.errors;
    /**
     * Read once at class load; when the property equals true in any case, direction traces are
     * printed to standard output.
     */
    protected static boolean debugMode = "true".equalsIgnoreCase(System.getProperty("ap.nano.debugDependencyInfo", "false"));  
  
    /**
     * Keys for entries kept in an InvocationInfo, except INVOCATION_INFO, which keys the info
     * inside the JAX-WS MessageContext; writer and reader must use the same string.
     */
    protected static final String MESSAGE_SERVICE = "MESSAGE_SERVICE";
    protected static final String MESSAGE_PROCESSOR = "MESSAGE_PROCESSOR";
    protected static final String AGENT_CONFIG_PROPERTY = "AGENT_CONFIG";
    protected static final String MESSAGE_CONTEXT = "MESSAGE_CONTEXT";
    protected static final String MESSAGE_CONTEXT_WRAPPER = "MESSAGE_CONTEXT_WRAPPER";
    protected static final String RESPONSE_STATUS = "RESPONSE_STATUS";
    protected static final String INVOCATION_INFO = "INVOCATION_INFO";
    protected static final String ENDPOINT_ADDRESS = "ENDPOINT_ADDRESS";  
    
    /**
     * Registers this handler under the JAXWS endpoint genre and the web-service service genre
     * through the base init.
     */
    public BaseJaxwsHandler() throws IllegalStateException {
        init(EndpointGenre.JAXWS, ServiceGenre.WEB_SERVICE);
    }

    /**
     * Must return a non-null wrapper, because createRequestMessage and
     * createResponseOrFaultMessage throw IllegalStateException on null.
     */
    protected abstract MTOMessageContext createMessageContextWrapper(MessageContext messageContext);
    
    /**
     * True on the calling side; this flips how message direction maps to request or response and
     * decides whether discovery inputs are gathered.
     */
    protected abstract boolean isCallSideHandler(MessageContext messageContext);
    
    /**
     * Returns null when dependencyInfo does not implement IInheritableDependencyInfo, including
     * when it is null, since instanceof is false for null.
     */
    public CallerDependencyInfo getInheritedCaller() {
        if (dependencyInfo instanceof IInheritableDependencyInfo) {
           return ((IInheritableDependencyInfo)dependencyInfo).getInheritedCaller();
        } else {
           return null;
        }
    }

    /**
     * Same delegation as getInheritedCaller; close calls this on the client side to drop the
     * inherited caller after each exchange.
     */
    public CallerDependencyInfo removeInheritedCaller() {
        if (dependencyInfo instanceof IInheritableDependencyInfo) {
           return ((IInheritableDependencyInfo)dependencyInfo).removeInheritedCaller();
        } else {
           return null;
        }
    }    
    
    /**
     * Builds exactly one DataHolder and sends it: no WSDL URL gives an error, an HTTP URL with URL
     * publishing enabled sends only the URL, and otherwise the WSDL is fetched and sent as
     * content, or an error is sent if the fetch throws or returns null.
     */
    @Override
    protected void doDiscovery(InvocationInfo info, 
                               IRequestMessage requestMessage, 
                               MessageServiceBase service) throws Throwable {        
        // The wrapper was stored by createRequestMessage; its servlet request is passed to the
        // WSDL fetch below.
        MTOMessageContext mtoContext = (MTOMessageContext) info.get(MESSAGE_CONTEXT_WRAPPER);
        MessageContext messageContext = (MessageContext) info.get(MESSAGE_CONTEXT);     
        AgentConfigurationBase agentConfig = service.getAgentConfiguration();  
        IDiscovery discovery = agentConfig.getDiscoveryObject();       
        boolean mgmtRequested = agentConfig.getManagementRequested();
        boolean publishWsdlAsUrl = discovery.publishWsdlAsUrl();
        // Set by setVariablesForOOBD; it is null if that step did not run or the subclass resolved
        // no URL.
        String wsdlURL = info.getDiscoveryIdentifier();
        ProbeType probeType = ProbeType.JAXWS;
        ServiceGenre svcGenre = ServiceGenre.WEB_SERVICE;
        EndpointGenre epGenre = EndpointGenre.JAXWS;
        DataHolder data = null;
        
        if (wsdlURL == null) {
            String contextStr = "Error occured while fetching request URL from weblogic message context";
            data = DiscoveryUtils.createErrorMessage(
                    probeType, svcGenre, epGenre, requestMessage, contextStr, Level.WARNING);
        } else {
            // URL publishing needs both the discovery setting and an HTTP URL; a file location,
            // for example, forces the content to be fetched and embedded.
            publishWsdlAsUrl = WsdlFetchUtils.wsdlUrlIsHttp(wsdlURL) && publishWsdlAsUrl;
            Map props = new HashMap();
            // The original URL is kept under ap:wsdlKey even when wsdlURL is nulled below for a
            // file location.
            props.put("ap:wsdlKey", wsdlURL);
            if (!publishWsdlAsUrl) {
                String wsdlContent = null;
                // A WSDLFetchException is logged and turned into an error message here, leaving
                // data non-null so the generic error branch below is skipped.
                try {
                    wsdlContent = WsdlFetchUtils.getWsdlContent(
                        wsdlURL, mtoContext.getServletRequest());
                } catch (WSDLFetchException e) {
                    String contextStr = "The following error occured while fetching WSDL from URL " 
                        + wsdlURL + ": " + e.getMessage();
                    handlerLogger.log(Level.WARNING,
                            contextStr, e);
                    data = DiscoveryUtils.createErrorMessage(probeType, svcGenre, epGenre, requestMessage, contextStr, Level.WARNING);
                }
                // rectifyWsdlContent returns the content unchanged unless overridden; the endpoint
                // address comes from setVariablesForOOBD.
                if (wsdlContent != null) {
                    // rectify wsdl content if nessecery                    
                    wsdlContent = rectifyWsdlContent(wsdlContent, (String) info.get(ENDPOINT_ADDRESS), mtoContext);                    
                    // wsdlURL is a file in this case, we pass null instead
                    if (!WsdlFetchUtils.wsdlUrlIsHttp(wsdlURL)) {
                        wsdlURL = null;
                    }
                    data = DiscoveryUtils.createDiscoveryMessage(
                                probeType, svcGenre, epGenre, wsdlContent, wsdlURL, 
                                true, mgmtRequested, props);
                } else if (data == null) {                    
                    // Reached when the fetch returned null without throwing, so no error message
                    // exists yet.
                    String contextStr = "Error occured while fetching WSDL from URL: " + wsdlURL;
                    handlerLogger.log(Level.WARNING, contextStr);                                              
                    data = DiscoveryUtils.createErrorMessage(probeType, svcGenre, epGenre, requestMessage, contextStr, Level.WARNING);
                }
            } else {
                // Only the URL is sent: content is null and the flag is false, unlike the
                // fetched-content path, which passes true.
                data = DiscoveryUtils.createDiscoveryMessage(
                            probeType, svcGenre, epGenre, null, wsdlURL, 
                            false, mgmtRequested, props);
            }
        }
        // Every branch above assigns data, so one message goes out per discovery.
        DiscoveryHelper.sendMessage(discovery, data);
    }

    /**
     * Needs the wrapper stored by createRequestMessage first, since it reads the endpoint address
     * from it.
     */
    protected void setVariablesForOOBD(InvocationInfo info, IRequestMessage requestMessage) {
        MessageContext messageContext = (MessageContext) info.get(MESSAGE_CONTEXT);
        MTOMessageContext mtoMessageContext = (MTOMessageContext) info.get(MESSAGE_CONTEXT_WRAPPER);
        info.setDiscoveryIdentifier(getWsdlURL(requestMessage, messageContext));
        info.put(ENDPOINT_ADDRESS, mtoMessageContext.getEndpointAddress());
    }   
    
    @Override
    protected IRequestMessage createRequestMessage(
            InvocationInfo info,
            PreprocessorContext requestPContext) throws Throwable {        
        
        MessageContext messageContext = (MessageContext) info.get(MESSAGE_CONTEXT);        
        // A fresh wrapper is built per request and stored so that discovery and
        // setVariablesForOOBD can reuse it.
        MTOMessageContext mtoMessageContext = createMessageContextWrapper(messageContext);
        if (mtoMessageContext == null) {
            throw new IllegalStateException("mtoMessageContext is null");
        }
        info.put(MESSAGE_CONTEXT_WRAPPER, mtoMessageContext);
        MessageServiceBase service = (MessageServiceBase)(info.getService());
        AgentConfigurationBase agentConfig = service.getAgentConfiguration();
        DetectionMode detectionMode = getDetectionMode(info);
        // Only client-mode requests carry the current caller dependency info; server-mode requests
        // pass null.
        CallerDependencyInfo from = (detectionMode == DetectionMode.CLIENT) ?
                 getCaller() : null;
        // getDetectionMode(info) is evaluated twice, once for the message id and once for the mode
        // argument.
        IRequestMessage request = new JaxwsRequestMessage(
                mtoMessageContext, EndpointGenre.JAXWS, 
                agentConfig.getNextMessageId(detectionMode), 
                getDetectionMode(info), info.interactionId,
                info.clientInteractionId, agentConfig, from);
        // rectifyEndpointURL returns the path unchanged unless a subclass overrides it.
        request.setRequestPath(rectifyEndpointURL(request.getRequestPath(), mtoMessageContext));
        // Discovery inputs are recorded only when this handler is not on the calling side.
        if (!isCallSideHandler(messageContext)) {
            setVariablesForOOBD(info, request);
        }
        return request;        
    }
    
    @Override
    protected CallerDependencyInfo getCDI(InvocationInfo info) {
        // call side
        CallerDependencyInfo caller = getCaller();
        // Falls back to the caller inherited through dependencyInfo; the result can still be null.
        if (caller == null) {
            caller = getInheritedCaller();
        }
        return caller;
    }

    @Override
    protected void setInvocationInfo(InvocationInfo invocationInfo) {
        MessageContext messageContext = (MessageContext) invocationInfo.get(MESSAGE_CONTEXT);
        // Linking the info to the MessageContext lets processResponse and close retrieve it in
        // later callbacks of the same exchange.
        messageContext.put(INVOCATION_INFO, invocationInfo);
    }
    
    /**
     * Returns true so the chain continues; the new info starts with only the detection mode, and
     * the message context is added next.
     */
    protected boolean processRequest(MessageContext messageContext) {        
        boolean isClient = isCallSideHandler(messageContext);        
        String detectionMode = isClient ? "CLIENT" : "SERVER";     
        InvocationInfo info = new InvocationInfo(null, null, null, null, detectionMode);
        info.put(MESSAGE_CONTEXT, messageContext);
        handleRequestCommon(info);
        return true;        
    }
    
    protected boolean processResponse(MessageContext messageContext, boolean isFault) {
        // Passes a null status, so no status is set on the response message.
        return processResponse(messageContext, null, isFault);
    }    

    @Override
    protected IResponseMessage createFaultMessage(
            InvocationInfo info,
            Object result) throws Throwable {
        // A fault is an ordinary response message flagged with setIsFault(true).
        IResponseMessage response = createResponseOrFaultMessage(info, result);
        response.setIsFault(true);
        return response;
    }

    @Override
    protected IResponseMessage createResponseMessage(
            InvocationInfo info,
            Object result) throws Throwable {
        return createResponseOrFaultMessage(info, result);
    }
    
    protected IResponseMessage createResponseOrFaultMessage(
            InvocationInfo info,
            Object result) throws Throwable {
        
        MessageContext messageContext = (MessageContext) info.get(MESSAGE_CONTEXT);
        // Null when processResponse was given no status; the status is then left unset.
        Integer responseStatus = (Integer) info.get(RESPONSE_STATUS);
        // A new wrapper is built from the response-time context instead of reusing the request's
        // stored wrapper.
        MTOMessageContext mtoMessageContext = createMessageContextWrapper(messageContext);        
        if (mtoMessageContext == null) {
            throw new IllegalStateException("wlMessageContext is null");
        }
        MessageServiceBase service = (MessageServiceBase)(info.getService());
        AgentConfigurationBase agentConfig = service.getAgentConfiguration();
        // Must be present under MESSAGE_PROCESSOR, otherwise the next call throws
        // NullPointerException; it decides whether message content is collected.
        IMessageProcessor processor = (IMessageProcessor)info.get(MESSAGE_PROCESSOR);
        IResponseMessage response = new JaxwsResponseMessage(mtoMessageContext,
            EndpointGenre.JAXWS, agentConfig, processor.shouldCollectMessages());
	// A status of 500, for example, is stored as the string 500.
	if (responseStatus != null)
            response.setResponseStatus(responseStatus.toString());
	return response;
    }
    
    @Override
    protected void removeInvocationInfo(InvocationInfo info) {
        MessageContext messageContext = (MessageContext) info.get(MESSAGE_CONTEXT);
        // Undoes setInvocationInfo so the context no longer refers to the finished invocation.
        messageContext.remove(INVOCATION_INFO);
    }

    protected boolean processResponse(
            MessageContext messageContext,
            Integer responseStatus, 
            boolean isFault) {
        
        // Without an info from an earlier request callback the response is ignored, yet true is
        // still returned.
        InvocationInfo info = (InvocationInfo) messageContext.get(INVOCATION_INFO);

        if (info != null) {
            info.put(MESSAGE_CONTEXT, messageContext);
            // Overwrites any earlier status, including with null.
            info.put(RESPONSE_STATUS, responseStatus);
            if (isFault) {
                handleFaultCommon(info, null);                        
            } else {
                handleResponseCommon(info, null);
            }
        }    
        return true;
    }    

    @Override
    protected boolean canDoThreadedDiscovery(InvocationInfo info, 
                                PreprocessorContext pContext, 
                                IRequestMessage requestMessage, 
                                MessageServiceBase service) {
        // Returns true whatever the arguments, so threaded discovery is always allowed.
        return true;
    }  
   
    /**
     * The result becomes the discovery identifier; a null result makes doDiscovery send an error
     * message.
     */
    protected abstract String getWsdlURL(IRequestMessage requestMessage, MessageContext messageContext);
    
    protected String rectifyEndpointURL(String endpointUrl, MTOMessageContext mtoMessageContext) {
        return endpointUrl;
    }
    
    protected String rectifyWsdlContent(String wsdlContent, String endpointAddress, MTOMessageContext mtoMessageContext) {
        return wsdlContent;
    }

    //-----------------------------------------------------------------
    // Implementation of javax.xml.ws.Handler interface methods
    //-----------------------------------------------------------------
    @Override
    public void destroy() {}

    public Set getHeaders() {
        // There is no way to know the headers from the
        // implementation. In any implementation this method
        // should be overidden
        return new HashSet();
    }

    /**
     * Does nothing while the service is off. The server side removes the CDI only when the info
     * has CALLER_SET true, the client side drops the inherited caller even when no info was found,
     * and errors are logged, not thrown.
     */
    public void close(MessageContext messageContext) {
        if (!isServiceOn()) return;
        InvocationInfo info = (InvocationInfo) messageContext.get(INVOCATION_INFO);
        boolean isClient = isCallSideHandler(messageContext);
        try {
            if (info != null) {
                removeInvocationInfo(info);
                if (!isClient) {
                    if (debugMode) {
                        System.out.println("SERVER: CLOSE");
                    }
                    // remove CDI if it is inherited
                    if (Boolean.TRUE.equals(info.get("CALLER_SET"))) {
                        removeCDI(info); 
                        info.remove("CALLER_SET");
                    }                    
                }
            }             
            if (isClient) {
                if (debugMode) {
                    System.out.println("CLIENT: CLOSE");
                }
                removeInheritedCaller();
            }
        } catch (Throwable e){
            handlerLogger.log(Level.WARNING,"Detailed Error Message :: " + e.getMessage());
            handlerLogger.log(Level.WARNING,"Stack Trace :: ", e);
        }
    }    
    
    /**
     * Client outbound and server inbound are requests; client inbound and server outbound are
     * responses. Every path returns true, so the chain is never stopped.
     */
    public boolean handleMessage(MessageContext messageContext) {
        if (!isServiceOn()) return true;
        try {
            // Unboxing throws if the outbound property is missing; the catch below logs that and
            // returns true.
            boolean isOutboundMesg = ((Boolean)messageContext.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY)).booleanValue();            
            boolean isClient = isCallSideHandler(messageContext);
            if ((isClient && isOutboundMesg) || (!isClient && !isOutboundMesg)) {
                if (debugMode) {
                    System.out.println((isClient ? "CLIENT:" : "SERVER:") + "REQUEST");
                }
                return processRequest(messageContext);
            } else {
                if (debugMode) {
                    System.out.println((isClient ? "CLIENT:" : "SERVER:") + "RESPONSE");
                }                
                return processResponse(messageContext, false);
            }
        } catch (Throwable e) {
            handlerLogger.log(Level.WARNING,"Detailed Error Message :: " + e.getMessage());
            handlerLogger.log(Level.WARNING,"Stack Trace :: ", e);
            return true;
        }
    }

    /**
     * Faults go through the response path with isFault true, and like handleMessage this returns
     * true even when processing fails.
     */
    public boolean handleFault(MessageContext messageContext) {
        if (!isServiceOn()) return true;
        try {
            if (debugMode) {
                boolean isClient = isCallSideHandler(messageContext);
                System.out.println((isClient ? "CLIENT:" : "SERVER:") + "FAULT");
            }            
            return processResponse(messageContext, true);
        } catch (Throwable e) {
            handlerLogger.log(Level.WARNING,"Detailed Error Message :: " + e.getMessage());
            handlerLogger.log(Level.WARNING,"Stack Trace :: ", e);
            return true;
        }
    } 
}
