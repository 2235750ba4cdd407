package com.raldevik.nanoagent.jaxrpc;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.context.MTOMessageContext;
import com.raldevik.nanoagent.discovery.DiscoveryHelper;
import com.raldevik.nanoagent.discovery.DiscoveryUtils;
import com.raldevik.nanoagent.discovery.IDiscovery;
import com.raldevik.nanoagent.handlers.BaseInvocationHandler;
import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.core.DataHolder;
import com.raldevik.nanoagent.messaging.core.IMessageProcessor;
import com.raldevik.nanoagent.messaging.core.MessageServiceBase;
import com.raldevik.nanoagent.messaging.core.MessageServiceFactory;
import com.raldevik.nanoagent.messaging.messages.IRequestMessage;
import com.raldevik.nanoagent.messaging.messages.IResponseMessage;
import com.raldevik.nanoagent.preprocessors.PreprocessorContext;
import com.raldevik.nanoagent.wsdl.WsdlFetchUtils;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ProbeType;
import com.raldevik.util.nanoagent.ServiceGenre;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.xml.namespace.QName;
import javax.xml.rpc.handler.Handler;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;

/**
 * Base Class for JAX RPC Handlers
 *
 */
public abstract class BaseJaxRpcHandler extends BaseInvocationHandler implements Handler {

  /**
   * Keys for the per-call objects kept in the InvocationInfo. INVOCATION_INFO is instead a
   * property name on the JAX-RPC MessageContext, used to carry the InvocationInfo from the request
   * callback to the response callback.
   */
  protected static final String MESSAGE_SERVICE = "MESSAGE_SERVICE";
  protected static final String MESSAGE_PROCESSOR = "MESSAGE_PROCESSOR";
  protected static final String AGENT_CONFIG_PROPERTY = "AGENT_CONFIG";
  protected static final String MESSAGE_CONTEXT = "MESSAGE_CONTEXT";
  protected static final String MTO_MESSAGE_CONTEXT = "MTO_MESSAGE_CONTEXT";
  protected static final String INVOCATION_INFO = "INVOCATION_INFO";
  protected static final String REQUEST_MESSAGE = "REQUEST_MESSAGE";
  protected HandlerInfo handlerInfo;


  /**
   * Initializes the handler and stores the HandlerInfo object.
   *
   * @param config contains the configuration information for this handler
   */
  public void init(HandlerInfo config) {
    // The genres are fixed for JAX-RPC. The HandlerInfo is kept only so getHeaders can return the
    // headers it declares.
    super.init(EndpointGenre.JAXRPC, ServiceGenre.WEB_SERVICE);
    handlerInfo = config;
  }

  /**
   * Returns the MessageService instance to use for fetching all agent processor related objects.
   *
   * @return the MessageService instance to use
   */
  @Override
  protected MessageServiceBase getService() {
    return MessageServiceFactory.getService(EndpointGenre.JAXRPC);
  }

  public QName[] getHeaders() {
    // Depends on init having run, because handlerInfo is null until then.
    return handlerInfo.getHeaders();
  }

  /**
   * Create MTOMessageContext Wrapper (Platform specific e.g for Weblogic)
   *
   * @param context Message Context
   */
  protected abstract MTOMessageContext createMessageContextWrapper(MessageContext context);

  /**
   * Returns true if the handler processes outbound (client side) calls. Returns false otherwise.
   */
  protected abstract boolean isOutboundHandler();

  /**
   * Create request message
   *
   * @param info InvocationInfo object
   * @param requestPContext PreprocessorContext object
   * @return IRequestMessage object
   * @throws Throwable
   */
  @Override
  protected IRequestMessage createRequestMessage(InvocationInfo info, PreprocessorContext requestPContext)
          throws Throwable {
    // Fetch wrapped message context
    MTOMessageContext mtoMessageContext = (MTOMessageContext) info.get(MTO_MESSAGE_CONTEXT);
    // Fetch agent configuration from invocation info
    AgentConfigurationBase agentConfig = (AgentConfigurationBase) info.get(AGENT_CONFIG_PROPERTY);
    // Create request message
    DetectionMode detectionMode = getDetectionMode(info);
    // The message id comes from the agent configuration for this detection mode. The constructor
    // rejects a null context, a null mode, or two null interaction ids, so all of these must be in
    // place by now.
    IRequestMessage request = new JaxRpcRequestMessage(mtoMessageContext, EndpointGenre.JAXRPC,
            agentConfig.getNextMessageId(detectionMode), detectionMode, info.interactionId, info.clientInteractionId,
            agentConfig, getCaller());

    // Uses the same rewrite hook as handleRequest, so the stored path matches the one that passed
    // the null check there.
    request.setRequestPath(rectifyEndpointURL(request.getRequestPath(), mtoMessageContext));

    // Stored so doDiscovery(InvocationInfo, ...) can read this same request back later.
    info.put(REQUEST_MESSAGE, request);

    // Only inbound (server side) calls get a discovery identifier. For an outbound handler the
    // identifier is left untouched.
    if (!isOutboundHandler()) {
      // Use the WSDL URL as the discovery identifier
      MessageContext messageContext = (MessageContext) info.get(MESSAGE_CONTEXT);
      String wsdlURL = getWsdlURL(request, messageContext);
      info.setDiscoveryIdentifier(wsdlURL);
    }

    return request;
  }

  /**
   * Create response message
   *
   * @param info InvocationInfo object
   * @param result contains response message
   * @return IResponseMessage object
   * @throws Throwable
   */
  @Override
  protected IResponseMessage createResponseMessage(InvocationInfo info, Object result) throws Throwable {
    // Fetch wrapped message context
    MTOMessageContext mtoMessageContext = (MTOMessageContext) info.get(MTO_MESSAGE_CONTEXT);
    // Fetch agent configuration from invocation info
    AgentConfigurationBase agentConfig = (AgentConfigurationBase) info.get(AGENT_CONFIG_PROPERTY);
    // Fetch message processor
    IMessageProcessor processor = (IMessageProcessor) info.get(MESSAGE_PROCESSOR);
    // Create response message
    IResponseMessage response = new JaxRpcResponseMessage(mtoMessageContext, EndpointGenre.JAXRPC, agentConfig, processor.shouldCollectMessages());
    // The status is fixed at "200" here and "500" for faults; no HTTP status is read from the
    // context.
    response.setIsFault(false);
    response.setResponseStatus("200");
    return response;
  }

  /**
   * Create fault message
   *
   * @param info InvocationInfo object
   * @param result contains response message
   * @return IResponseMessage object
   * @throws Throwable
   */
  @Override
  protected IResponseMessage createFaultMessage(InvocationInfo info, Object result) throws Throwable {
    // Fetch wrapped message context
    MTOMessageContext mtoMessageContext = (MTOMessageContext) info.get(MTO_MESSAGE_CONTEXT);
    // Fetch agent configuration from invocation info
    AgentConfigurationBase agentConfig = (AgentConfigurationBase) info.get(AGENT_CONFIG_PROPERTY);
    // Fetch message processor
    IMessageProcessor processor = (IMessageProcessor) info.get(MESSAGE_PROCESSOR);
    // Create fault message
    IResponseMessage response = new JaxRpcResponseMessage(mtoMessageContext, EndpointGenre.JAXRPC, agentConfig, processor.shouldCollectMessages());
    response.setIsFault(true);
    response.setResponseStatus("500");
    return response;
  }

  @Override
  protected void doDiscovery(InvocationInfo info, IRequestMessage requestMessage, MessageServiceBase service) throws Throwable {
    MTOMessageContext mtoMessageContext = (MTOMessageContext) info.get(MTO_MESSAGE_CONTEXT);
    MessageContext messageContext = (MessageContext) info.get(MESSAGE_CONTEXT);
    // Reads the request stored by createRequestMessage; the requestMessage parameter is not
    // consulted.
    IRequestMessage request = (IRequestMessage) info.get(REQUEST_MESSAGE);
    doDiscovery(request, mtoMessageContext, messageContext, service);
  }

  @Override
  protected void removeInvocationInfo(InvocationInfo info) {
    // Undoes the link set in handleRequest. MESSAGE_CONTEXT must be present in info.
    MessageContext messageContext = (MessageContext) info.get(MESSAGE_CONTEXT);
    messageContext.removeProperty(INVOCATION_INFO);
  }


  /**
   * This callback method gets called when the Handler has to process the SOAP request.
   * <p>
   * Wraps the message context, stores the objects needed later in an InvocationInfo and runs the common request
   * processing. For two-way calls the InvocationInfo is kept in the message context for processing the response.
   *
   * @param messageContext associated with the request message
   */
  public boolean handleRequest(MessageContext messageContext) {
    MessageServiceBase service = getService();
    String dMode = isOutboundHandler() ? "CLIENT" : "SERVER";
    String requestPath = null;

    try {

      // While the service is not initialised or is off, calls pass through unmonitored. Returning
      // true keeps the handler chain going.
      if (!service.isInited() || service.isOff()) {
        return true;
      }

      InvocationInfo info = new InvocationInfo(null, null, null, null, null);

      MTOMessageContext mtoMessageContext = createMessageContextWrapper(messageContext);
      // A null wrapper means this context cannot be monitored, so the call is skipped.
      if (mtoMessageContext == null) {
        return true;
      }

      setDetectionMode(info, dMode);
      info.put(MTO_MESSAGE_CONTEXT, mtoMessageContext);
      info.put(MESSAGE_CONTEXT, messageContext);
      // createRequestMessage reads these three entries, so they must be stored before
      // handleRequestCommon runs.
      info.put(AGENT_CONFIG_PROPERTY, service.getAgentConfiguration());

      requestPath = mtoMessageContext.getEndpointAddress();
      requestPath = rectifyEndpointURL(requestPath, mtoMessageContext);

      // With a null path no INVOCATION_INFO is stored, so processResponse later finds nothing and
      // returns early.
      if (requestPath != null) {
        handleRequestCommon(info);

        // One-way calls get no response, so no InvocationInfo is kept for them. For inbound
        // one-way calls, CALLER_SET instead marks that removeCaller is still owed.
        if (!mtoMessageContext.isOneway()) {
          messageContext.setProperty(INVOCATION_INFO, info);
        } else if (!isOutboundHandler()) {
          messageContext.setProperty("CALLER_SET", Boolean.TRUE);
        }
      } else {
        if (handlerLogger.isLoggable(Level.FINER)) {
          handlerLogger.log(Level.FINER, "Skipping request and response processing since request path is null");
        }
      }

    } catch (Exception e) {
      // Every exception is logged and swallowed. The handler always returns true, so a monitoring
      // failure never stops the service call.
      handlerLogger.log(Level.WARNING, " Detailed Error Message", e);
    }

    return true;
  }

  /**
   * This callback method gets called when the Handler has to process the SOAP response.
   *
   * @param messageContext associated with the SOAP response
   */
  public boolean handleResponse(MessageContext messageContext) {
    return processResponse(messageContext, false);
  }

  /**
   * This callback method gets called when the Handler has to process the SOAPFault.
   *
   * @param messageContext associated with the SOAPFault
   */
  public boolean handleFault(MessageContext messageContext) {
    return processResponse(messageContext, true);
  }

  /**
   * Method to process a response
   */
  protected boolean processResponse(MessageContext messageContext, boolean isFault) {
    try {
      // Null means the request was not monitored or was one-way; only a pending CALLER_SET is
      // cleared.
      InvocationInfo info = (InvocationInfo) messageContext.getProperty(INVOCATION_INFO);
      if (info == null) {
        if (!isOutboundHandler() && Boolean.TRUE.equals(messageContext.getProperty("CALLER_SET"))) {
          removeCaller();
          messageContext.removeProperty("CALLER_SET");
        }
        return true;
      }

      MessageServiceBase service = (MessageServiceBase) info.getService();
      // Checked again because the service may have been turned off between the request and the
      // response.
      if (service == null || !service.isInited() || service.isOff()) {
        return true;
      }

      IMessageProcessor processor = (IMessageProcessor) info.get(MESSAGE_PROCESSOR);
      // No processor means request handling never set one up, so there is nothing to pair the
      // response with.
      if (processor == null) {
        return true;
      }

      // The wrapper is rebuilt from the response-time context and replaces the one stored at
      // request time, even if it is null.
      MTOMessageContext mtoMessageContext = createMessageContextWrapper(messageContext);
      info.put(MTO_MESSAGE_CONTEXT, mtoMessageContext);
      info.put(MESSAGE_CONTEXT, messageContext);

      if (mtoMessageContext != null) {

        if (isFault) {
          handleFaultCommon(info, null);
        } else {
          handleResponseCommon(info, null);
        }

        messageContext.removeProperty("CALLER_SET");
      }
    } catch (Exception e) {
      handlerLogger.log(Level.WARNING, " Detailed Error Message", e);
    }
    return true;
  }

  /**
   * Builds a discovery or error message for the service's WSDL and sends it. Returns false if an error occurred.
   */
  protected boolean doDiscovery(IRequestMessage request, MTOMessageContext mtoContext, MessageContext messageContext,
                                MessageServiceBase service) {
    // proceed turns false whenever an error message is built instead of a discovery message.
    // Exactly one message is sent either way.
    boolean proceed = true;
    AgentConfigurationBase agentConfig = service.getAgentConfiguration();
    IDiscovery discovery = agentConfig.getDiscoveryObject();
    boolean mgmtRequested = agentConfig.getManagementRequested();
    boolean publishWsdlAsUrl = discovery.publishWsdlAsUrl();

    String wsdlURL = getWsdlURL(request, messageContext);

    ProbeType probeType = ProbeType.JAXRPC;
    ServiceGenre svcGenre = ServiceGenre.WEB_SERVICE;
    EndpointGenre epGenre = EndpointGenre.JAXRPC;

    DataHolder data = null;
    // If WSDL URL is NULL, send an error message
    if (null == wsdlURL) {
      String contextStr = "Error occured while fetching request URL from weblogic message context";
      data = DiscoveryUtils.createErrorMessage(probeType, svcGenre, epGenre, request, contextStr, Level.WARNING);
      proceed = false;
    } else {

      if (wsdlUrlIsFileBased(wsdlURL))
        publishWsdlAsUrl = false;

      Map props = new HashMap();
      props.put("ap:wsdlKey", wsdlURL);
      // If we are not publishing WSDL as a URL, fetch the WSDL Content
      if (!publishWsdlAsUrl) {
        String wsdlContent = null;
        try {
          // mtoContext must be non-null on this path.
          wsdlContent = WsdlFetchUtils.getWsdlContent(wsdlURL, mtoContext.getServletRequest());
        } catch (com.raldevik.nanoagent.wsdl.WSDLFetchException e) {
          String contextStr = "The following error occured while fetching WSDL from URL " + wsdlURL + ": " + e.getMessage();
          handlerLogger.log(Level.WARNING, contextStr);
          data = DiscoveryUtils.createErrorMessage(probeType, svcGenre, epGenre, request, contextStr, Level.WARNING);
          proceed = false;
        }

        // If the fetch threw, data already holds an error message and the else branch is skipped.
        // A null result without an exception gets the generic error.
        if (wsdlContent != null) {
          // set the wsdlURL to null for file-based WSDLs
          if (wsdlUrlIsFileBased(wsdlURL))
            wsdlURL = null;
          data = DiscoveryUtils.createDiscoveryMessage(probeType, svcGenre, epGenre, wsdlContent, wsdlURL, true,
                  mgmtRequested, props);
        } else if (data == null) {
          String contextStr = "Error occured while fetching WSDL from URL: " + wsdlURL;
          handlerLogger.log(Level.WARNING, contextStr);
          data = DiscoveryUtils.createErrorMessage(probeType, svcGenre, epGenre, request, contextStr, Level.WARNING);
          proceed = false;
        }
      } else {
        // Publishing as a URL sends no content, only the URL, with the content flag false.
        data = DiscoveryUtils.createDiscoveryMessage(probeType, svcGenre, epGenre, null, wsdlURL, false, mgmtRequested, props);
      }
    }

    DiscoveryHelper.sendMessage(discovery, data);
    return proceed;

  }

  protected abstract String getWsdlURL(IRequestMessage request, MessageContext messageContext);

  protected String rectifyEndpointURL(String endpointUrl, MTOMessageContext mtoMessageContext) {
    // default implementation - subclasses may redefine this method
    return endpointUrl;
  }

  /**
   * Invokes when this Handler instance is about to be taken out of service. Implementation of this method is empty.
   */
  @Override
  public void destroy() {

  }

  /**
   * File-based locations are read from disk, and others go through HTTP. An IOException is logged
   * at INFO, with the stack trace only at FINER, and rethrown as WSDLFetchException.
   */
  protected String getWsdlContent(String wsdlURL, HttpServletRequest servletRequest) throws WSDLFetchException {
    if (!wsdlUrlIsFileBased(wsdlURL)) {
      return Utils.getWsdlFromHttpClient(wsdlURL, servletRequest);
    }
    String wsdlContent;
    try {
      wsdlContent = Utils.getWsdlFromFile(wsdlURL);
    } catch (IOException e) {
      String errorStr = "Error in reading WSDL at location " + wsdlURL;
      handlerLogger.log(Level.INFO, errorStr);
      if (handlerLogger.isLoggable(Level.FINER)) {
        handlerLogger.log(Level.FINER, errorStr, e);
      }
      throw new WSDLFetchException(errorStr, e);
    }
    return wsdlContent;
  }

  private boolean wsdlUrlIsFileBased(String wsdlURL) {
    // wsdlURL must be non-null. The test ignores case and looks only at the prefix.
    return !(wsdlURL.toLowerCase().startsWith("http"));
  }

  @Override
  protected boolean canDoThreadedDiscovery(InvocationInfo info, PreprocessorContext preprocessorContext,
                                           IRequestMessage message, MessageServiceBase service) {
    // Threaded discovery is always allowed for JAX-RPC.
    return true;
  }

}
