/*
 * Screens incoming HTTP servlet requests for monitoring and turns the admitted ones into request,
 * response or fault messages. populateInvocationInfo checks each request against the servlet agent
 * configuration and, if it qualifies, stores a ServletMessageContext in the InvocationInfo under
 * SERVLET_MESSAGE_CONTEXT. handleRequest then derives the service and operation names from the
 * URL, configured directory exclusions, request parameters and user activity info, passes control
 * to the inherited common request path, and sets response headers. handleResponse reads the HTTP
 * status, classifies the call as a fault or a normal outcome, and passes it to the inherited fault
 * or response path. The InvocationInfo is the state these steps share through keyed entries, so
 * nothing is recorded for a request unless populateInvocationInfo ran first and succeeded.
 */
package com.raldevik.nanoagent.servlet.handlers;

import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.container.ContainerInformationFactory;
import com.raldevik.nanoagent.container.NanoContainerInformation;
import com.raldevik.nanoagent.context.MTOMessageContext;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.discovery.DiscoveryHelper;
import com.raldevik.nanoagent.discovery.IDiscovery;
import com.raldevik.nanoagent.handlers.BaseInvocationHandler;
import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.configuration.servlet.ServletApplicationConfiguration;
import com.raldevik.nanoagent.messaging.configuration.servlet.ServletXmlAgentConfiguration;
import com.raldevik.nanoagent.messaging.core.IMessageProcessor;
import com.raldevik.nanoagent.messaging.core.MessageServiceBase;
import com.raldevik.nanoagent.messaging.messages.IRequestMessage;
import com.raldevik.nanoagent.messaging.messages.IResponseMessage;
import com.raldevik.nanoagent.preprocessors.PreprocessorContext;
import com.raldevik.nanoagent.servlet.bootstrap.IServletInvocationHandler;
import com.raldevik.nanoagent.servlet.bootstrap.ServletCommonInfo;
import com.raldevik.nanoagent.servlet.messages.ADFMessageContext;
import com.raldevik.nanoagent.servlet.messages.GenericServletMessageContext;
import com.raldevik.nanoagent.servlet.messages.ServletMessageContext;
import com.raldevik.nanoagent.servlet.messages.ServletRequestMessage;
import com.raldevik.nanoagent.servlet.messages.ServletResponseMessage;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.nanoagent.wsdl.Mode;
import com.raldevik.nanoagent.wsdl.OperationMapper;
import com.raldevik.nanoagent.wsdl.OperationMapperFactory;
import com.raldevik.nanoagent.wsdl.ServletWsdlCreator;
import com.raldevik.nanoagent.wsdl.WsdlCreator;
import com.raldevik.nanoagent.wsdl.WsdlCreatorFactory;
import com.raldevik.util.StringUtil;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ProbeType;
import com.raldevik.util.nanoagent.ServiceGenre;
import com.raldevik.util.xml.DocumentPrettyPrinter;
import com.raldevik.xerces24.org.apache.xerces.util.XMLChar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;

import weblogic.servlet.internal.ServletResponseImpl;

/**
 * Base class for processing servlet requests and responses.
 */
public class ServletHandlerBase extends BaseInvocationHandler
  implements ServletCommonInfo,
  IServletInvocationHandler {

  private static boolean _apDoNotTranslate = false;

  /** Monitored code problem descriptor. */
  public static final String MONITORED_CODE_PROBLEM =
    "BTM Detected Monitored Code Problem";

  /** Class name. */
  protected static final String CLASS_NAME =
    ServletHandlerBase.class.getName();

  /** Logger. */
  protected static final Logger logger =
      Trace.getLogger(Trace.FunctionalArea.HANDLER,
      EndpointGenre.SIMPLE_SERVLET.getShortGenreId());

  /**
   * Constructs ServletHandlerBase instance.
   */
  public ServletHandlerBase() {
    // Sets the simple-servlet endpoint genre and the web-app service genre; the same pair is used
    // for messages, discovery and WSDL generation in this class.
    init(EndpointGenre.SIMPLE_SERVLET, ServiceGenre.WEB_APP);
  }

  /**
   * Tries extracting request information from the supplied invocation
   *
   * @param info invocation object
   * @return true in case of success; false otherwise
   */
  public boolean populateInvocationInfo(InvocationInfo info) {
    ServletMessageContext messageContext = null;

    try {
      // Returns false, leaving the invocation unmonitored, when there is no message service or
      // when auditRequest filters the request out. Any exception is logged and swallowed so that
      // the servlet call continues.
      MessageServiceBase service = getService();
      if (service == null) {
        return false;
      }

      // The request and response are read under these keys. A missing or non-HTTP request still
      // reaches auditRequest, which then skips all of its exclusion checks.
      ServletRequest servletRequest = (ServletRequest)info.get("SERVLET_REQUEST");
      ServletResponse servletResponse = (ServletResponse)info.get("SERVLET_RESPONSE");

      messageContext = auditRequest(servletRequest, servletResponse, service,
                                    info);
      if (messageContext == null) {
        return false;
      }

      // Stored under this key for handleRequest, handleResponse and the message factories, which
      // all read the context back from it.
      info.put("SERVLET_MESSAGE_CONTEXT", messageContext);
      return true;
    }
    catch (Exception e) {
      // Catch all exceptions so we don't affect core servlet code
      handlerLogger.log(Level.WARNING, "Servlet app observer failed to create ServletMessageContext", e);
    }

    return false;
  }

  public String getContainerVersion() {
    try {
      // Returns null when no container information exists or when the lookup throws, so callers
      // must accept a missing version.
      NanoContainerInformation containerInfo = ContainerInformationFactory.getInstance();
      if (containerInfo == null) {
        return null;
      }
      return containerInfo.getVersion();
    } catch (Exception e) {
      // Catch all exceptions so we don't affect core servlet code
      return null;
    }
  }

  /**
   * Handle request (common code).
   * @param info invocation object
   */
  @Override
  public void handleRequest(InvocationInfo info) {
    // A missing context means populateInvocationInfo filtered this request out, and nothing is
    // done.
    ServletMessageContext messageContext =
      (ServletMessageContext)info.get("SERVLET_MESSAGE_CONTEXT");
    if (messageContext != null) {

      if (handlerLogger.isLoggable(Level.FINEST)) handlerLogger.log(Level.FINEST, "Servlet app observer configuring request");

      // configure rewrites the service and operation names from configuration, so it must run
      // before the name check. The names it sets are the ones the messages and response headers
      // later report.
      configure(messageContext, info);

      // A request whose service or operation name is null or empty is dropped before any message
      // is created.
      if (messageContext.getOperationName() == null || messageContext.getOperationName().equals("") ||
        messageContext.getServiceName() == null || messageContext.getServiceName().equals("")) {
        return;
      }

      handleRequestCommon(info);
      // Runs after the common request handling. The message-id header is written only once the
      // context holds a message id, and createRequestMessage is what sets that id.
      setRUEIResponseHeader(messageContext);
    }
  }

  /**
   * Handle response (common code).
   * @param info invocation object
   */
  @Override
  public void handleResponse(InvocationInfo info, Object result) {
    ServletMessageContext messageContext =
      (ServletMessageContext)info.get("SERVLET_MESSAGE_CONTEXT");

    // Without a stored context the request was never admitted, so there is nothing to record.
    if (messageContext == null) {
      return;
    }

    Integer responseCode = null;

    HttpServletResponse servletResponse = messageContext.getServletResponse();

    try {
      // A failed status lookup is logged and leaves responseCode null, which only turns off the
      // status-based fault detection below.
      responseCode = getResponseStatusCode(servletResponse);
    }
    catch (Exception e) {
      // Catch all exceptions so we don't affect core servlet code
      handlerLogger.log(Level.WARNING, "Failed to retrieve response status code (eg 404, 200)", e);
      if (servletResponse != null && e instanceof ClassNotFoundException) {
        handlerLogger.log(Level.WARNING, "Could not extract status from HttpServletResponse implemented by: " + servletResponse.getClass().getName());
      }
    }

    messageContext.setResponseCode(responseCode);

    boolean faultDetected = false;
    // Fault flags in the invocation info take precedence. Otherwise any HTTP status from 400
    // through 599 counts as a fault: 404 or 503 is a fault, while 200 or 302 is not. A null status
    // is never a fault.
    if (info.get("SERVLET_FAULT_DETECTED") != null ||
      info.get("ADFUI_FAULT_OCCURRED", Boolean.valueOf(false)) == true) {
      faultDetected = true;
    }
    else if ((responseCode != null) && (responseCode >= 400) && (responseCode < 600)) {
      faultDetected = true;
    }

    // The flag is stored on the shared context before either path runs, so the messages built
    // afterwards see the outcome.
    messageContext.setFaultDetected(faultDetected);

    if (handlerLogger.isLoggable(Level.FINER) && messageContext.getServletRequest() != null) handlerLogger.log(Level.FINER, "Servlet app observer handling response for URL:"+messageContext.getServletRequest().getRequestURL());

    // The fault path receives null in place of the invocation result; only the normal path gets
    // the result.
    if (faultDetected) {
      handleFaultCommon(info, null);
    }
    else {
      handleResponseCommon(info, result);
    }

  }

  /**
   * Calculate CDI (common method).
   *
   * @param request request message
   * @param agentConfig agent configuration
   * @return CDI
   */
  @Override
  protected CallerDependencyInfo calculateToCDI(
    IRequestMessage request,
    AgentConfigurationBase agentConfig
  ) {
    // Copies the request's identity, timing and correlation fields into the caller dependency
    // info. A null operation namespace becomes an empty string, while the service namespace is
    // passed on as it is.
    CallerDependencyInfo myInfo =
      new CallerDependencyInfo(request.getInteractionId(),
                               request.getOperation(),
                               request.getOperationNamespace() != null ?
                               request.getOperationNamespace(): "",
                               request.getServiceName(),
                               request.getServiceNamespace(),
                               request.getRequestPath(),
                               request.getProtocol(),
                               request.getApplicationProtocol(),
                               request.getStartTime(),
                               request.getMessageId(),
                               request.getEndpointGenre().getGenreId(),
                               request.getECIDHeader(),
                               request.getRIDHeader(),
                               request.getUserId(),
                               request.getSessionId(),
                               agentConfig);
    // attach the raw service and operation names
    myInfo.setAttribute("RAW_SERVICE_NAME",
                        ((ServletRequestMessage)request).getRawServiceName());
    myInfo.setAttribute("RAW_OPERATION_NAME",
                        ((ServletRequestMessage)request).getRawOperationName());
    // The two casts require request to be a ServletRequestMessage, which is the type
    // createRequestMessage builds.
    return myInfo;
  }

  /**
   * Create request message (common method).
   *
   * @param info invocation object
   * @param requestPContext preprocessor context
   * @return created request message
   * @throws Throwable
   */
  @Override
  protected IRequestMessage createRequestMessage(InvocationInfo info, PreprocessorContext requestPContext)
    throws Throwable {

    // Precondition: populateInvocationInfo stored a context, and the request under SERVLET_REQUEST
    // is an HttpServletRequest, because it is cast and its URL is logged without checks.
    ServletMessageContext messageContext =
      (ServletMessageContext)info.get("SERVLET_MESSAGE_CONTEXT");
    HttpServletRequest servletRequest =
      (HttpServletRequest)info.get("SERVLET_REQUEST");


    DetectionMode detectionMode = getDetectionMode(info);

    if (handlerLogger.isLoggable(Level.FINER)) handlerLogger.log(Level.FINER, "Servlet app observer handling request for URL:"+servletRequest.getRequestURL());

    AgentConfigurationBase agentConfig = messageContext.getAgentConfig();

    String interactionId = info.interactionId;

    // The interaction id doubles as the context's message id. composeAndSetHeaders later reports
    // it together with the message timestamp.
    messageContext.setMessageId(interactionId);
    if (handlerLogger.isLoggable(Level.FINEST)) handlerLogger.log(Level.FINEST, "Servlet app observer message id is: " + interactionId);

    if (handlerLogger.isLoggable(Level.FINEST)) handlerLogger.log(Level.FINEST, "Servlet app observer constructing request message");

    // The message id comes from the agent configuration's counter for the current detection mode.
    // The null argument and the two strings read from the invocation info are passed through
    // unchanged.
    IRequestMessage request =
      new ServletRequestMessage(messageContext,
                                EndpointGenre.SIMPLE_SERVLET,
                                agentConfig.getNextMessageId(detectionMode),
                                detectionMode,
                                interactionId,
                                null,
                                (String)info.get("ORA_UCM_INFO"),
                                (String)info.get("JSESSIONID"),
                                agentConfig,
                                info);

    // The discovery identifier is the endpoint address, service name and operation name joined
    // with no separator. For example, endpoint E, service "orders" and operation "list" give
    // "Eorderslist".
    info.setDiscoveryIdentifier(messageContext.getEndpointAddress() + messageContext.getServiceName() + messageContext.getOperationName());

    // The timestamp is the request message's start time, and it is paired with the message id in
    // the message-id response header.
    messageContext.setMsgTimestamp(request.getStartTime());

    if (handlerLogger.isLoggable(Level.FINER)) handlerLogger.log(Level.FINER, "Servlet app observer about to pass request off for processing by application:"+servletRequest.getRequestURL());

    return request;
  }

  /**
   * Create response message at the response phase (common method).
   *
   * @param info invocation object
   * @param result invocation result
   * @return response message
   * @throws Throwable
   */
  @Override
  protected IResponseMessage createResponseMessage(InvocationInfo info, Object result)
    throws Throwable {
    ServletMessageContext messageContext =
      (ServletMessageContext)info.get("SERVLET_MESSAGE_CONTEXT");
    // Unlike createRequestMessage, this method takes the agent configuration from the service held
    // in the invocation info rather than from the context.
    MessageServiceBase service = (MessageServiceBase)info.getService();

    AgentConfigurationBase agentConfig = service.getAgentConfiguration();

    if (handlerLogger.isLoggable(Level.FINEST)) handlerLogger.log(Level.FINEST, "Servlet app observer constructing response message");

    IResponseMessage response =
      new ServletResponseMessage(messageContext,
                                 EndpointGenre.SIMPLE_SERVLET, agentConfig,
                                 info);
    return response;
  }

  /**
   * Create fault message at the response phase (common method).
   *
   * @param info invocation object
   * @param result invocation result
   * @return fault message
   */
  @Override
  protected IResponseMessage createFaultMessage(InvocationInfo info, Object result)
    throws Throwable {
    ServletMessageContext messageContext =
      (ServletMessageContext)info.get("SERVLET_MESSAGE_CONTEXT");
    MessageServiceBase service = (MessageServiceBase)info.getService();

    AgentConfigurationBase agentConfig = service.getAgentConfiguration();

    if (handlerLogger.isLoggable(Level.FINEST)) handlerLogger.log(Level.FINEST, "Servlet app observer constructing response message");

    // Builds the same ServletResponseMessage as createResponseMessage. Fault and normal outcomes
    // differ here only by the faultDetected flag that handleResponse set on the shared context.
    IResponseMessage response =
      new ServletResponseMessage(messageContext,
                                 EndpointGenre.SIMPLE_SERVLET,
                                 agentConfig,
                                 info);
    return response;
  }

  /**
   * Checks the ability to do threaded discovery (common method);
   * Note: always returns true.
   *
   * @param info invocation object
   * @param pContext preprocessor context
   * @param requestMessage request message
   * @param service message service
   * @return always true
   */
  @Override
  protected boolean canDoThreadedDiscovery(
    final InvocationInfo info,
    final PreprocessorContext pContext,
    final IRequestMessage requestMessage,
    final MessageServiceBase service
  ) {
    // Allows threaded discovery in every case; none of the arguments are consulted.
    return true;
  }

  /**
   * Do discovery (common method)
   *
   * @param info invocation object
   * @param requestMessage request message
   */
  @Override
  protected void doDiscovery(InvocationInfo info, IRequestMessage requestMessage,
                             MessageServiceBase service)
    throws Throwable {
    ServletMessageContext context =
      (ServletMessageContext) info.get("SERVLET_MESSAGE_CONTEXT");

    AgentConfigurationBase agentConfig = context.getAgentConfig();
    IDiscovery discovery = agentConfig.getDiscoveryObject();

    // Without a discovery object in the agent configuration, no WSDL is generated and nothing is
    // sent.
    if (null == discovery) {
      if (handlerLogger.isLoggable(Level.FINER)) handlerLogger.log(Level.FINER, "No discovery object present - Cannot do discovery");
      return;
    }

    boolean mgmtRequested = agentConfig.getManagementRequested();

    EndpointGenre epGenre = EndpointGenre.SIMPLE_SERVLET;
    String epAddr = context.getEndpointAddress();
    String operationName = context.getOperationName();

    // These properties mark the WSDL that is sent as a fragment, keyed by the endpoint address and
    // named after the operation.
    Map props = new HashMap();
    props.put("ap:wsdlFragment", "true");
    props.put("ap:wsdlKey", epAddr);
    props.put("ap:wsdlFragmentName", operationName);

    if (handlerLogger.isLoggable(Level.FINER)) handlerLogger.log(Level.FINER, "Servlet app observer generating discovery wsdl");

    String wsdl = generateWsdl(context, requestMessage, service);

    // Sends the generated WSDL with the web-app probe type and genres. The literal true and the
    // management-requested flag are passed through unchanged.
    DiscoveryHelper.sendDiscoveryMsg(service,
                                     ProbeType.WEB_APP,
                                     ServiceGenre.WEB_APP,
                                     epGenre,
                                     wsdl,
                                     null,
                                     true,
                                     mgmtRequested,
                                     props);
  }

  /**
   * Configures the WSDL creator for the simple-servlet genre with names derived from the service
   * name minus a trailing "Service". For example, "OrderService" gives the base "Order", so the
   * port type is "OrderPortType", the binding "OrderBinding" and the port "OrderPort", while the
   * service element stays "OrderService". A name that is exactly "Service" is not stripped and
   * gives "ServicePortType".
   */
  private String generateWsdl(MTOMessageContext context,
                              IRequestMessage request,
                              MessageServiceBase service) {

    EndpointGenre epGenre = EndpointGenre.SIMPLE_SERVLET;
    ServiceGenre svcGenre = ServiceGenre.WEB_APP;
    String serviceName = request.getServiceName();

    WsdlCreatorFactory factory = WsdlCreatorFactory.getInstance();
    WsdlCreator creator = factory.getWsdlCreator(epGenre);

    String serviceNameBase = serviceName;
    if (serviceName.endsWith("Service") &&
      serviceName.length() > "Service".length()) {
      serviceNameBase = (serviceName.substring(0,
        serviceName.lastIndexOf("Service")));
    }

    creator.setTargetNamespace(request.getServiceNamespace());
    creator.setPortTypeName(serviceNameBase + "PortType");
    creator.setBindingName(serviceNameBase + "Binding");
    creator.setServiceElementName(serviceName);
    creator.setServicePortName(serviceNameBase + "Port");
    creator.setLocationUrl(request.getRequestPath());
    // Only a ServletWsdlCreator receives the message context; any other creator emits from the
    // remaining settings alone.
    if (creator instanceof ServletWsdlCreator) {
      ((ServletWsdlCreator)creator).setContext(context);
    }

    Map opProps = new HashMap();
    OperationMapper operations = OperationMapperFactory.newOperationMapper("",
      opProps);
    creator.setOperationMapper(operations);
    // Whether a SOAP action is added depends on the endpoint genre and the agent configuration's
    // extension properties.
    boolean addSoapAction = Utils.shallAddSoapAction(epGenre,
                                                     service.getAgentConfiguration().
                                                     getExtensionProps());
    creator.setAddSoapAction(addSoapAction);

    // emitWsdl receives the context's runtime class, both genres and Mode.ALL. The resulting DOM
    // is pretty-printed from its root element into the string that is logged and returned.
    Document document = creator.emitWsdl(context.getClass(),
                                         svcGenre,
                                         epGenre,
                                         Mode.ALL,
                                         false);

    String wsdl = new DocumentPrettyPrinter(document.getDocumentElement()).
      toString();

    if (handlerLogger.isLoggable(Level.FINEST)) handlerLogger.log(Level.FINEST, wsdl);

    return wsdl;
  }

  /**
   * Audit the request.
   *
   * @param servletRequest servlet request
   * @param service message service (configuration)
   * @return servlet MessageContext if request should be processed, null otherwise
   */
  private ServletMessageContext auditRequest(ServletRequest servletRequest,
                                             ServletResponse servletResponse,
                                             MessageServiceBase service,
                                             InvocationInfo info) {

    // Checks run in this order: context-root exclusions, maximum decoded URI length, global path
    // patterns, collection when discovery is off, file extensions, then framework include patterns
    // for applications with their own configuration. The first rejection returns null. Only the
    // context-root and extension rejections mark the invocation SHORT_CIRCUIT.
    if (service == null) {
      return null;
    }

    Set excludeContextRoots = null;
    List excludePathPatterns = null;
    Set excludeExts = null;
    Integer excludePathLength = null;
    Map fmwkMap = null;
    List fmwkOrder = null;
    ServletApplicationConfiguration appConfig = null;
    Map appConfigs = null;
    ServletXmlAgentConfiguration servletConfig = null;
    String contextRoot = null;
    String uri = null;
    HttpServletRequest request = null;

    AgentConfigurationBase agentConfig = service.getAgentConfiguration();

    // All exclusion checks need both a servlet XML configuration and an HTTP request. Without them
    // the checks are skipped; servletConfig stays null, so the request falls through to a default
    // "url" context unless discovery is off and nothing is collected.
    if (agentConfig != null &&
      agentConfig instanceof ServletXmlAgentConfiguration &&
      servletRequest != null &&
      servletRequest instanceof HttpServletRequest) {

      request = (HttpServletRequest)servletRequest;

      servletConfig =
          (ServletXmlAgentConfiguration)agentConfig;
      excludeContextRoots = servletConfig.getExcludeContextRoots();
      excludePathPatterns = servletConfig.getExcludePathPatterns();
      excludePathLength = servletConfig.getExcludePathLength();

      // Get context root
      contextRoot = request.getContextPath();
      if (contextRoot != null) {

        // A decoding failure logs a warning and keeps the undecoded context path for matching.
        try {
          // Decode request data
          contextRoot = ServletMessageContext.decode(contextRoot);

          if (handlerLogger.isLoggable(Level.FINEST)) handlerLogger.log(Level.FINEST, "Servlet app observer request context root is: " + contextRoot);
        }
        catch (UnsupportedEncodingException e) {
          handlerLogger.log(Level.WARNING, "Exception while decoding the contextRoot: " + contextRoot, e);
        }
      }

      if (StringUtil.isEmpty(contextRoot)) {
        // If blank, assume app is deployed at server.example instead of
        // server.example/myApp.  Therefore, alter the context root
        // so it matches /.  This is needed so when we check for exclude
        // directive matches those directives will match even though the
        // context root was blank.
        contextRoot = "/";
      }

      // Check if context directive is used for this URL
      if (excludeContextRoots != null &&
        contextRoot != null &&
        excludeContextRoots.contains(contextRoot)) {
        // Context roots are compared exactly as decoded. A configured "/shop" excludes the context
        // path "/shop" but not "/shop2", and an application deployed at the root is matched as
        // "/".
        info.put("SHORT_CIRCUIT", Boolean.TRUE);
        return null;
      }
      // Get request URL
      uri = request.getRequestURI();
      // The request URI includes the context path, so the length limit and the patterns apply to
      // the full path, such as "/shop/cart".
      if (uri != null) {

        try {
          // Decode request data
          uri = ServletMessageContext.decode(uri);
        }
        catch (UnsupportedEncodingException | IllegalArgumentException e) {
          handlerLogger.log(Level.WARNING, "Detailed Error Message :: ", e);
        }

        // Discard data if it exceeds predefined length limit
        if (excludePathLength != null &&
          uri.length() > excludePathLength) {
          // The limit counts decoded characters: with a limit of 100, a 101-character path is
          // skipped while a 100-character path continues.
          if (handlerLogger.isLoggable(Level.FINEST)) handlerLogger.log(Level.FINEST, "Servlet app observer skipped processing because the URL path exceeded the pathLength attribute in the <ap:globalExcludeList> element, located inside the WEB_APP Configuration. [pathLengthSetting=" +
                      excludePathLength + "][pathLength=" + uri.length() +
                      "][path=" + uri + "]");
          return null;
        }

        // Check for global path patterns
        if (excludePathPatterns != null &&
          excludePathPatterns.size() > 0) {
          // Patterns are tried in list order and the first match rejects the request; matching
          // follows wildCardMatches.
          for (int i = 0; i < excludePathPatterns.size(); i++) {
            String pattern = (String)excludePathPatterns.get(i);
            // If we find a match then discard the data
            if (wildCardMatches(uri, pattern)) {
              if (handlerLogger.isLoggable(Level.FINEST)) handlerLogger.log(Level.FINEST, "Servlet app observer skipped processing because URL path matched one of the excluded patterns in <ap:globalExcludeList>. [pattern=" +
                          pattern + "][path=" + uri + "]");
              return null;
            }
          }
        }
      }
    }

    // The endpoint address is computed even for a non-HTTP request, and it is the key for both
    // collection checks below.
    String endPointAddress = ServletMessageContext.
      createEndpointAddress(servletRequest);
    boolean collectingMessages = false;

    if (agentConfig != null) {
      collectingMessages = agentConfig.collectingMessagesFor(endPointAddress);
      // The collection flag is also stored in the invocation info, so later stages can read it
      // without asking the configuration again.
      info.put("MESSAGE_COLLECTION_ENABLED", collectingMessages);
    }

    // With discovery off, a request is kept only if the configuration collects inbound data or
    // messages for this endpoint. With discovery on, every request passes this check.
    if (service.isDiscoveryOff() &&
      (agentConfig == null ||
       (!agentConfig.collectingInboundFor(endPointAddress) &&
        !collectingMessages))) {
      return null;
    }

    if (servletConfig != null) {
      excludeExts = servletConfig.getGlobalExcludeFileExts();
      appConfigs = servletConfig.getServletAppConfigs();

      // The per-application configuration is looked up by the same decoded context root used for
      // exclusion, such as "/" for an application deployed at the root.
      if (appConfigs != null) {
        appConfig =
            (ServletApplicationConfiguration)appConfigs.get(contextRoot);
      }

      // Check to see if current ADF application has specific
      // configuration settings, this will override the global settings.
      if (appConfig != null) {
        // An application's own extension set replaces the global set entirely rather than adding
        // to it.
        excludeExts = appConfig.getExcludeExts();

        // Check for exclude file extensions - this method takes global file
        // config or specific config depending on what's set
        if (!validFileExtension(uri, excludeExts)) {
          info.put("SHORT_CIRCUIT", Boolean.TRUE);
          return null;
        }
        // User activity info is requested when messages are collected for this endpoint or when
        // the application configuration asks for it.
        if (collectingMessages || appConfig.requiresUserActivityInfo()) {
          info.put("GET_USER_ACTIVITY_INFO", true);
        }

        fmwkMap = appConfig.getFrameworkIncludes();
        fmwkOrder = appConfig.getFrameworkOrder();

        if (fmwkMap != null && fmwkOrder != null && fmwkOrder.size() > 0) {

          String msgFmwkType = null;
          for (int i = 0; i < fmwkOrder.size(); i++) {
            String fmwkType = (String)fmwkOrder.get(i);
            List patterns = (List)fmwkMap.get(fmwkType);
            if (patterns != null) {
              for (int j = 0; j < patterns.size() && msgFmwkType == null; j++) {
                String pattern = (String)patterns.get(j);
                if (wildCardMatches(uri, pattern)) {
                  msgFmwkType = fmwkType;
                }
              }
            }
          }

          if (msgFmwkType != null) {
            // Type names are compared case-insensitively here. The ADF branch always passes the
            // lower-case literal "adf", while a "url" match passes on the configured spelling.
            if (msgFmwkType.toLowerCase().equals("adf")) {
              if (handlerLogger.isLoggable(Level.FINEST)) handlerLogger.log(Level.FINEST, "Servlet app observer constructing adf message context");
              return createServletMessageContext(service,
                                                 service.getMessageProcessor(),
                                                 servletRequest,
                                                 servletResponse,
                                                 agentConfig,
                                                 appConfig,
                                                 "adf",
                                                 endPointAddress);
            } else if (msgFmwkType.toLowerCase().equals("url")) {
              if (handlerLogger.isLoggable(Level.FINEST)) handlerLogger.log(Level.FINEST, "Servlet app observer constructing generic url message context");
              return createServletMessageContext(service,
                                                 service.getMessageProcessor(),
                                                 servletRequest,
                                                 servletResponse,
                                                 agentConfig,
                                                 appConfig,
                                                 msgFmwkType,
                                                 endPointAddress);
            } else {
              //
              // If the msgFmwkType is not null and it is neither "url" nor "adf", then it's
              // an unrecognized type, and we must fail and return null.
              //
              handlerLogger.log(Level.WARNING, "Servlet app observer invalid message framework type specified: " + msgFmwkType);
              // An unrecognised framework type rejects the request outright rather than falling
              // back to a generic context.
              return null;
            }
          } else {
            if (handlerLogger.isLoggable(Level.FINEST)) handlerLogger.log(Level.FINEST, "Servlet app observer msgFmwkType is null.  The URL may not have matched the specified framework includes for this application. [url=" +
                        uri + "][contextRoot=" + contextRoot + "]");
            // Once framework includes are configured, a URI that matches none of them is not
            // monitored.
            return null;
          }
        } // end specific (not global) config
      } // specific config exists for this contextRoot
      else { // otherwise, specific config does not appear to exist...
        // Check for exclude file extensions - this method takes global file
        // config or specific config depending on what's set
        if (!validFileExtension(uri, excludeExts)) {
          // Without per-application configuration, the global extension set and the global
          // user-activity setting apply.
          info.put("SHORT_CIRCUIT", Boolean.TRUE);
          return null;
        }
        if (collectingMessages || servletConfig.requiresUserActivityInfo()) {
          info.put("GET_USER_ACTIVITY_INFO", true);
        }
      }
    }

    if (handlerLogger.isLoggable(Level.FINEST)) handlerLogger.log(Level.FINEST, "Servlet app observer constructing generic servlet message context by default");
    // Reached when no servlet XML configuration applies, or when an application configuration has
    // no framework includes.
    return createServletMessageContext(service, service.getMessageProcessor(),
                                       servletRequest, servletResponse,
                                       agentConfig,
                                       appConfig,
                                       "url",
                                       endPointAddress);
  }

  protected ServletMessageContext createServletMessageContext(
    MessageServiceBase service,
    IMessageProcessor processor,
    ServletRequest request,
    ServletResponse response,
    AgentConfigurationBase agentConfig,
    ServletApplicationConfiguration appConfig,
    String frameworkType,
    String endPointAddress) {
    // Exactly "adf" selects ADFMessageContext; any other type, including null, builds a
    // GenericServletMessageContext. The ADF branch takes its processor from service rather than
    // from the processor argument.
    if ((frameworkType != null) && frameworkType.equals("adf"))
      return new ADFMessageContext(service, service.getMessageProcessor(),
                                 request,
                                 response,
                                 agentConfig,
                                 appConfig,
                                 frameworkType,
                                 endPointAddress); 
    else
      return new GenericServletMessageContext(service, processor, request, response, agentConfig, appConfig, frameworkType, endPointAddress); 
  }

  /**
   * Configure service and operation names based on
   * directory levels and parameters.
   *
   * @param messageContext servlet message object
   * @param info invocation object
   */
  private void configure(ServletMessageContext messageContext,
                         InvocationInfo info) {

    // Starts from the names the context already holds, changes only the operation name according
    // to configuration, and finally passes both names through updateName, which sets the raw and
    // the XML-safe names.
    AgentConfigurationBase agentConfig =
        messageContext.getAgentConfig();

    String serviceName = messageContext.getServiceName();
    String operationName = messageContext.getOperationName();

    String uaiParameterValue = (String)info.get("USER_ACTIVITY_INFO_PARAMETER");

    // A present parameter is parsed into a map. A null or empty result leaves USER_ACTIVITY_INFO
    // unset, which turns off ADF operation naming below.
    if (info.get("USER_ACTIVITY_INFO_PARAMETER") != null) {
      Map userActivityInfo =
          UserActivityInfoParser.convertToMap(uaiParameterValue);

      if (userActivityInfo != null && !userActivityInfo.isEmpty()) {
        info.put("USER_ACTIVITY_INFO", userActivityInfo);
      }
    }


    if (agentConfig instanceof ServletXmlAgentConfiguration) {

      ServletXmlAgentConfiguration servletConfig =
          (ServletXmlAgentConfiguration)agentConfig;
      if (servletConfig != null) {

        Map appConfigs = servletConfig.getServletAppConfigs();

        ServletApplicationConfiguration appConfig = null;
        HttpServletRequest request = null;
        String contextRoot = null;

        // Per-application rules are found by the decoded context root, with an empty root mapped
        // to "/" as in auditRequest. A missing request ends configure early, and updateName is
        // then not called.
        if (appConfigs != null) {

          request = messageContext.getServletRequest();
          if (request == null) {
            return;
          }

          contextRoot = request.getContextPath();
          if (contextRoot != null) {

            try {
              // Decode request data
              contextRoot = ServletMessageContext.decode(contextRoot);
            }
            catch (UnsupportedEncodingException e) {
              handlerLogger.log(Level.WARNING, "Exception while decoding the contextRoot: " + contextRoot, e);
            }
          }
          if (StringUtil.isEmpty(contextRoot)) {
            contextRoot = "/";
          }

          appConfig =
              (ServletApplicationConfiguration)appConfigs.get(contextRoot);
        }

        if (appConfig != null) {

          String partitionParam = null;
          String[] partitionValues = null;

          // Exclude specified directory levels
          List excludeDirectories = appConfig.getExcludeDirectoryLevels();
          // Levels are 1-based path segments. For example, "/app/v1/orders" with excluded level 2
          // splits into "", "app", "v1", "orders" and becomes "/app/orders". A leading slash is
          // added first so that segment 1 is the first real segment, and the list must hold
          // Integer values for contains to match.
          if (excludeDirectories != null) {
            String originalOperationName = operationName;

            operationName = ""; // reset operation name
            if (!originalOperationName.startsWith("/")) {
              originalOperationName = "/" + originalOperationName;
            }
            String[] directoryTokens = originalOperationName.split("/");

            for (int i = 1; i < directoryTokens.length; i++) {
              if (!excludeDirectories.contains(new Integer(i))) {
                operationName = operationName + "/" + directoryTokens[i];
              }
            }
          }

          // ADF naming runs after directory exclusion, so the appended parts follow the shortened
          // path.
          if (info.get("USER_ACTIVITY_INFO") != null) {
            // Append ADF specific query parameters (RegionViewId, ComponentClientId, EventType)
            operationName = generateAdfUiOperationName(info, operationName, 
                                                       appConfig.appendsRegionViewId(),
                                                       appConfig.removesActivityId(),
                                                       appConfig.getComponentClientIds(),
                                                       appConfig.getEventTypes(),
                                                       appConfig.appendsAllComponentClientIds(),
                                                       appConfig.appendsAllEventTypes());
          }

          // Partition by parameters
          List params = appConfig.getParams();
          // Each entry of params is a group of parameter names. The first group whose names are
          // all present in the request is appended, and the remaining groups are ignored. For
          // example, group [id, type] with id=5 and type=a appends "?id=5__type=a". Several values
          // of one parameter are joined with nothing between them, so id=1 and id=2 give "id=12".
          if (params != null && params.size() > 0) {
            Map paramMap = request.getParameterMap();
            if (paramMap != null) {
              for (int i = 0; i < params.size(); i++) {

                // See if HttpServletRequest.getParameterMap() contains
                // parameters specified in the AgentConfiguration
                List paramNames = (List)params.get(i);
                // An empty group is skipped, so it can never be chosen as the partition.
                if (paramNames.size() > 0) {

                  boolean available = true;
                  for (int j = 0; j < paramNames.size(); j++) {
                    if (!paramMap.containsKey(paramNames.get(j))) {
                      available = false;
                      break;
                    }
                  }

                  if (available) {
                    StringBuilder sb = new StringBuilder();
                    for (int j = 0; j < paramNames.size(); j++) {

                      if (j == 0) {
                        sb.append("?");
                      }
                      else {
                        sb.append("__");
                      }

                      partitionParam = (String)paramNames.get(j);
                      partitionValues = (String[])paramMap.get(partitionParam);
                      sb.append(partitionParam);
                      sb.append("=");

                      if (partitionValues != null &&
                        partitionValues.length > 0) {
                        for (int k = 0; k < partitionValues.length; k++) {
                          String originalValue = partitionValues[k];
                          if (originalValue != null) {
                            sb.append(originalValue);
                          }
                        }
                      }
                    }

                    // concatenate resulting string to operationName;
                    operationName = operationName + sb.toString();
                    break; // only add one partitioned parameter
                  }
                }
              }
            }
          }
        } 
        else if (info.get("USER_ACTIVITY_INFO") != null) {
          // Append ADF specific query parameters (RegionViewId, ComponentClientId, EventType)
          operationName = generateAdfUiOperationName(info, operationName,
                                                     servletConfig.getGlobalAppendRegionViewId(),
                                                     servletConfig.getGlobalRemoveActivityId(),
                                                     servletConfig.getGlobalComponentClientIds(),
                                                     servletConfig.getGlobalEventTypes(),
                                                     servletConfig.getGlobalAppendAllComponentClientIds(),
                                                     servletConfig.getGlobalAppendAllEventTypes());
        }
      }
    }

    // The service name passes through updateName too, although only the operation name may have
    // changed above. When there is no per-application configuration, only the global ADF settings
    // applied; directory exclusion and partitioning are per-application only.
    updateName(serviceName, messageContext, false);
    updateName(operationName, messageContext, true);
  }

  /**
   * An empty name becomes "/". A name over 255 UTF-8 bytes is cut to its first 252 bytes plus
   * "...", so a 300-byte ASCII name keeps 252 characters and ends in "...". If the cut splits a
   * multi-byte character, the trailing replacement character is dropped before the ellipsis.
   */
  private void updateName(String name, 
                          ServletMessageContext messageContext,
                          boolean isOperationName) {

    String fullName = null;
    int fullByteLength = 0;
    if (StringUtil.isEmpty(name)) {
      name = "/";
    }
    else {
      try {

        byte[] bytes = name.getBytes("UTF-8");
        if (bytes.length > 255) {
          fullName = name;
          fullByteLength = bytes.length;

          // byte length is greater than 255 
          //--------------------------------------------------------------------
          // use 'java.lang' new String(bytes, offset, count) constructor
          name = new String(bytes, 0, 252, "UTF-8");

          // note that name.length != new String(name).getBytes("UTF-8").length;
          // a multi-byte character cut in half decodes to the replacement character

          if (name.endsWith("\uFFFD")) {
            name = name.substring(0, name.length()-1) + "...";
          }
          else {
            name = name + "...";
          }
        }
      }
      catch (UnsupportedEncodingException e) {
        if (handlerLogger.isLoggable(Level.FINER)) handlerLogger.log(Level.FINER, "Exception thrown while truncating service/operation name. [name=" +
                    name + "]", e);
      }
    }

    if (isOperationName) {
      // The raw name is stored before sanitising, so it keeps the slashes and other characters
      // that makeValidXmlName replaces.
      messageContext.setRawOperationName(name);
    }
    else {
      messageContext.setRawServiceName(name);
    }

    // For example, "/orders/list" becomes "orders_list". A name that sanitises to empty, such as
    // "/", becomes "_".
    name = makeValidXmlName(name, true);

    if (StringUtil.isEmpty(name)) {
      name = "_";
    }

    if (isOperationName) {
      messageContext.setOperationName(name);
    }
    else {
      messageContext.setServiceName(name);
    }

    // The full name is logged only when it was truncated, since fullName is set nowhere else.
    if (handlerLogger.isLoggable(Level.FINEST)) {
      if (fullName != null) {
        handlerLogger.log(Level.FINEST, "The service/operation name exceeded 255 bytes and has been truncated. [oldByteLength=" +
                    fullByteLength + "][truncatedName=" + name +
                    "][fullRawName=" + fullName + "]");
      }
    }
  }

  private static final String WILD_CARD = "*";

  public static boolean wildCardMatches(String baseString,
                                        String queryString) {

    // Split the query string into tokens
    String[] queryStringTokens = null;
    if (queryString != null) {
      queryStringTokens = queryString.split("\\*");
    }

    int lastMatchIndex = 0;

    // Search for the tokens in the base string
    if (queryStringTokens != null) {
      for (int i = 0; i < queryStringTokens.length; i++) {
        String token = queryStringTokens[i];

        // Skip blank tokens (produced by adjacent or leading wildcards)
        if (token == null || "".equals(token)) {
          continue;
        }

        if (baseString == null) {
          return false;
        }

        // First token in string
        if (i == 0) {
          // First character in query is not wildcard, so make sure the
          // base string starts with the first token
          if (!queryString.startsWith(WILD_CARD) &&
                  !baseString.startsWith(token)) {
              return false;
          }
        }
        // Last token in string
        if (i == queryStringTokens.length - 1) {
          // Last character in query is not wildcard, so make sure the
          // base string ends with the last token
          if (!queryString.endsWith(WILD_CARD) && 
                  !baseString.endsWith(token)) {
              return false;
          }
        }

        // Search for current token in base string, must search at 
        // least as far in the base string as we found the token in 
        // the the previous iteration
        if (baseString.indexOf(token, lastMatchIndex) < lastMatchIndex) {
          return false;
        }
        else {
          lastMatchIndex = baseString.indexOf(token, lastMatchIndex) +
                  token.length(); 
        }
      }
    }

    return true;
  }

  protected Integer getResponseStatusCode(HttpServletResponse servletResponse) {

    Integer responseCode = null;
    // Only the container class ServletResponseImpl exposes a status here. Any other response, or
    // null, gives null, which handleResponse treats as having no status-based fault.
    if (servletResponse instanceof ServletResponseImpl) {
      responseCode = ((ServletResponseImpl)servletResponse).getStatus();
    }
    return responseCode;
  }

  private void setRUEIResponseHeader(ServletMessageContext messageContext) {
    try {

      AgentConfigurationBase agentConfig =
          messageContext.getAgentConfig();

      // Headers are attempted by default. Only a servlet XML configuration can turn them off
      // through getRueiPresent, and only it can request the operation-match header.
      boolean rueiPresent = true;
      // Without an agent configuration, the message-id header is never sent because
      // collectingMessages stays false.
      boolean collectingMessages = agentConfig != null &&
          agentConfig.collectingMessagesFor(messageContext.getEndpointAddress());
      boolean ruiMatches = false;

      if (agentConfig != null &&
        agentConfig instanceof ServletXmlAgentConfiguration) {
        rueiPresent = ((ServletXmlAgentConfiguration)agentConfig).getRueiPresent();
        ruiMatches = ((ServletXmlAgentConfiguration)agentConfig).getRueiMatches();
      }

      if (rueiPresent) {
        composeAndSetHeaders(messageContext, collectingMessages, ruiMatches);
      }
    }
    catch (Exception e) {
      // Catch all exceptions so we don't affect core servlet code
      handlerLogger.log(Level.WARNING, "Servlet app observer failed to set RUEI Response Header", e);
    }
  }

  /**
   * Replaces each colon, and each character that XMLChar does not accept as a name character, with
   * "_". It then drops the first character if the input began with "/". For example, "/a:b/c"
   * gives "a_b_c". A null input returns null.
   */
  public static String makeValidXmlName(String invalidXmlName, boolean isToken) {
    if (invalidXmlName == null) {
      return null;
    }

    if (logger.isLoggable(Level.FINEST)) logger.log(Level.FINEST, "Servlet app observer encountered invalid character: "+invalidXmlName);
    char [] invalidXmlNameChars = invalidXmlName.toCharArray();

    for (int i = 0; i < invalidXmlNameChars.length; ++i) {
      if (':'==invalidXmlNameChars[i] ||
          !XMLChar.isName((int)(invalidXmlNameChars[i]))) {
        invalidXmlNameChars[i] = '_';
      }
    }
    if (invalidXmlName != null && invalidXmlName.length() > 0 && invalidXmlName.charAt(0) == '/')
    {
        return new String(invalidXmlNameChars, 1, invalidXmlNameChars.length-1);
    }
    else
    {
        return new String(invalidXmlNameChars);
    }
  }

  /**
   * Look at the uri and the excludeExts and see whether the
   * extension is valid or not.
   * @param uri
   * @param excludeExts
   * @return false if the extension is excluded, true otherwise
   */
  private boolean validFileExtension(String uri, Set excludeExts) {

    // The extension is everything from the last dot, upper-cased, so excludeExts must hold
    // upper-case values that include the dot; "/img/logo.png" gives ".PNG". A null URI or set, a
    // URI without a dot, or one ending in a dot passes. The dot is searched over the whole URI, so
    // "/v1.2/orders" yields ".2/ORDERS".
    if (uri != null && excludeExts != null) {
      int dotIndex = uri.lastIndexOf(".");

      // Check if URL contains file extension
      if (dotIndex != -1 && dotIndex != (uri.length() - 1)) {

        String ext = uri.substring(dotIndex);
        if (ext != null && excludeExts.contains(ext.toUpperCase())) {
          return false;
        }
      }
    }

    return true;
  }

  /**
   * Sets the RUEI headers on the servlet response.
   *
   * @param messageContext Helper class containing the local and global contexts
   * @param collectingMessages Indicates if the observer is collecting messages
   * @param ruiMatches The value of Operation Matching for RUEI
   */
  private void composeAndSetHeaders(ServletMessageContext messageContext,
                                    boolean collectingMessages,
                                    boolean ruiMatches) throws UnsupportedEncodingException {

    HttpServletResponse servletResponse = messageContext.getServletResponse();

    // Sent only when messages are collected for this endpoint and a message id exists. The value
    // is the message id and the timestamp joined by a colon.
    if (messageContext.getMessageId() != null && collectingMessages) {
      if (handlerLogger.isLoggable(Level.FINEST)) handlerLogger.log(Level.FINEST, "Servlet app observer setting RUEI header X-ORACLE-BTM-OBSERVED-MSG-ID: " +
                  messageContext.getMessageId() + ":" +
                  messageContext.getMsgTimestamp());
      servletResponse.setHeader("X-ORACLE-BTM-OBSERVED-MSG-ID",
                                messageContext.getMessageId() + ":" +
                                messageContext.getMsgTimestamp());
    }

    // Either the operation-match header or the service/operation header is set, never both. The
    // latter holds both names URL-encoded as UTF-8 and joined by a colon, such as "orders:list".
    if (ruiMatches) {
      if (handlerLogger.isLoggable(Level.FINEST)) handlerLogger.log(Level.FINEST, "Servlet app observer ruei matches is true");
      servletResponse.setHeader("X-ORACLE-BTM-OP-DEF-MATCH", "true");
    }
    else if (messageContext.getServiceName() != null &&
      messageContext.getOperationName() != null) {
      if (handlerLogger.isLoggable(Level.FINEST)) handlerLogger.log(Level.FINEST, "Servlet app observer setting RUEI header X-ORACLE-BTM-SVCOP");
      servletResponse.setHeader("X-ORACLE-BTM-SVCOP",
                                URLEncoder.encode(messageContext.getServiceName(),
                                                  "UTF-8") + ":" +
                                URLEncoder.encode(messageContext.getOperationName(),
                                                  "UTF-8"));
    }
  }

  /**
   * Append the RegionViewId, ComponentClientId and EventType taken from
   * the user activity info to the operation name, in the format:
   * __RegionViewId__ComponentClientId__EventType
   *
   */
  private String generateAdfUiOperationName(InvocationInfo info,
                                            String operationName,
                                            boolean appendRegionViewId,
                                            boolean removeActivityId,
                                            Set componentClientIds,
                                            Set eventTypes,
                                            boolean appendAllComponentClientIds,
                                            boolean appendAllEventTypes) {
    // Each part is appended after "__" only when it is enabled and non-empty, always in the order
    // region view, component client id, event type. For example, "/home" with region view
    // "/WEB-INF/flow.xml/step1/", activity id removal on, and event type "action" in the include
    // set gives "/home__WEB-INF/flow.xml__action".
    String regionViewId = null;
    String componentClientId = null;
    String eventType = null;

    if (appendRegionViewId) {
      // Get region view param
      regionViewId = (String)getUserActivityInfoProperties(info)[0];

      // Strip surrounding slashes and, if requested, the activity id
      regionViewId = getRegionViewId(regionViewId, removeActivityId);
      if (!StringUtil.isEmpty(regionViewId)) {
        operationName = operationName + "__" + regionViewId;
      }
    }
    // When appendAllComponentClientIds is false, this branch is entered only with a non-empty set,
    // so the contains call below never sees null. Ids are normalised with
    // COMPONENT_CLIENT_ID_REGEX before that check, so the set must hold the normalised form.
    if (appendAllComponentClientIds || (componentClientIds != null && componentClientIds.size() > 0)) {
      // Get component client param
      componentClientId = (String)getUserActivityInfoProperties(info)[1];    
      if (!StringUtil.isEmpty(componentClientId)) {

        // Convert element separators to colons
        componentClientId = 
          COMPONENT_CLIENT_ID_REGEX.matcher(componentClientId).replaceAll(":");

        // Append ComponentClientId if all ids are appended
        // or if it's in the include list
        if (appendAllComponentClientIds || 
                componentClientIds.contains(componentClientId)) {
          operationName = operationName + "__" + componentClientId;
        }
      }
    }
    
    // As with client ids, contains is reached only on a non-empty set when appendAllEventTypes is
    // false; event types are compared exactly, without normalising.
    if (appendAllEventTypes || (eventTypes != null && eventTypes.size() > 0)) {
      // Get event type param
      eventType = (String)getUserActivityInfoProperties(info)[2];

      // Append EventType if all event types are appended
      // or if it's in the include event list
      if (!StringUtil.isEmpty(eventType) && 
              (appendAllEventTypes || eventTypes.contains(eventType))) {
        
        operationName = operationName + "__" + eventType;
      }
    }

    return operationName;
  }
  
  private Object[] getUserActivityInfoProperties(InvocationInfo info) {
    // The array is cached in the invocation info, so the user activity map is read at most once
    // per invocation, even though generateAdfUiOperationName may ask up to three times. Missing
    // data leaves null slots.
    Object[] properties = (Object[])info.get("USER_ACTIVITY_INFO_PROPERTIES");
      
    if (properties != null) {
      return properties;
    }

    // Extract the values into the property array: index 0 is region view id,
    // index 1 is component client id, and index 2 is event type.
    properties = new Object[3];

    Map userActivityInfo = (Map)info.get("USER_ACTIVITY_INFO");

    if (userActivityInfo != null) {

      // The long key names are tried first. If "primary" is absent, the short names "prm", "eif",
      // "rvd", "cld" and "ety" are used throughout.
      boolean isShort = false;
      Map primary = (Map)userActivityInfo.get("primary");
      if (primary == null) {
        primary = (Map)userActivityInfo.get("prm");
        isShort = true;
      }

      if (primary != null) {
        Map eventInfo = (Map)primary.get(isShort ? "eif" : "_eventInfo");
        if (eventInfo != null && !eventInfo.isEmpty()) {
          //
          // the region view id may be a String or a List<String>, so handle both
          //
          Object regionViewId = eventInfo.get(isShort ? "rvd" : "regionViewId");
          String rviString = null;
          // For a list, only the first element is used; any other type leaves the region view slot
          // null.
          if (regionViewId instanceof List) {
            List rviList = (List)regionViewId;
            if (!rviList.isEmpty()) {
              rviString = (String)rviList.get(0);
            }
          } else if (regionViewId instanceof String) {
            rviString = (String)regionViewId;
          }
          properties[0] = rviString;

          String componentClientId = (String)eventInfo.get(isShort ? "cld" : "componentClientId");
          properties[1] = componentClientId;

          String eventType = (String)eventInfo.get(isShort ? "ety" : "eventType");
          properties[2] = eventType;
        }
      }
    }

    info.put("USER_ACTIVITY_INFO_PROPERTIES", properties);
      
    return properties;
  }
  
  /**
   * Normalize the regionViewId string by performing the following
   * transformations:
   *   1. Remove the leading slash, if it exists
   *   2. Remove the trailing slash, if it exists
   *   3. If requested, remove the last path segment (the activity id)
   *   
   * Ex: /WEB-INF/flows/acme-products-flow.xml/ -> WEB-INF/flows/acme-products-flow.xml 
   */
  private String getRegionViewId(String rvi, boolean removeActivityId) {
    // Returns null for null or "/". For example, "/a/b/c/" becomes "a/b/c", and with activity id
    // removal it becomes "a/b". A value with no slash left, such as "flow.xml", is kept even when
    // removal is requested.
    if (rvi == null || rvi.equals("/")) {
        return null;
    }

    boolean startsWithSlash = rvi.startsWith("/");
    boolean endsWithSlash = rvi.endsWith("/");

    rvi = rvi.substring(startsWithSlash ? 1 : 0, endsWithSlash ? rvi.length()-1 : rvi.length());
    // For flow activities, chop off activity id   
    if (removeActivityId) {
      
      // check for activity IDs
      int lastSlashIndex = rvi.lastIndexOf('/');
      if (lastSlashIndex != -1) {
        // Activity ID exists - remove it
        rvi = rvi.substring(0, lastSlashIndex);
      }
    }
    return rvi;
  }
}
