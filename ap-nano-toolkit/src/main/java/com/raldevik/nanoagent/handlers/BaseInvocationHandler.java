package com.raldevik.nanoagent.handlers;

import com.raldevik.container.ContainerNotReadyException;
import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.bootstrap.handlers.DMSMetrics;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.dependency.util.BaseDependencyInfo;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.discovery.DiscoveryController;
import com.raldevik.nanoagent.discovery.DiscoveryHelper;
import com.raldevik.nanoagent.discovery.DiscoveryThreadPool;
import com.raldevik.nanoagent.discovery.IDiscovery;
import com.raldevik.nanoagent.internalRecords.bootstrap.EntryPoint;
import com.raldevik.nanoagent.measurements.InboundMeasurement;
import com.raldevik.nanoagent.measurements.OutboundMeasurement;
import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.configuration.Flow;
import com.raldevik.nanoagent.messaging.core.IMessageProcessor;
import com.raldevik.nanoagent.messaging.core.MessageProcessorState;
import com.raldevik.nanoagent.messaging.core.MessageServiceBase;
import com.raldevik.nanoagent.messaging.core.MessageServiceFactory;
import com.raldevik.nanoagent.messaging.messages.IRequestMessage;
import com.raldevik.nanoagent.messaging.messages.IResponseMessage;
import com.raldevik.nanoagent.preprocessors.DiscoveryProcessing;
import com.raldevik.nanoagent.preprocessors.ExtendedPreprocessorContext;
import com.raldevik.nanoagent.preprocessors.PreprocessingUtils;
import com.raldevik.nanoagent.preprocessors.PreprocessorContext;
import com.raldevik.nanoagent.utils.DMSMetricUtility;
import com.raldevik.nanoagent.utils.HostPort;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.nanoagent.wsdl.WsdlCreator;
import com.raldevik.util.ObjectUtil;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ServiceGenre;
import com.raldevik.util.text.TextManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base class for invocation handlers. Classes which extend this class are expected
 * to implement <code>handleRequest</code>, <code>handleResponse</code>, or <code>handleFault</code>,
 * as appropriate, from the <code>InvocationHandler</code> interface.
 */

public abstract class BaseInvocationHandler extends BaseDependencyInfo implements InvocationHandler {

  private static final TextManager errors = com.raldevik.nanoagent.Package.errors;
  private Logger logger = null;
  protected Logger handlerLogger = null;

  protected static Logger LOGGER = Trace.getLogger(Trace.FunctionalArea.COMMON_HANDLER);

  /**
   * Key used in invocation info properties.
   */
  protected static final String MESSAGE_PROCESSOR_PROPERTY = "MESSAGE_PROCESSOR";

  /**
   * Key used in invocation info properties for operation name.
   */
  protected static final String OPERATION_NAME_PROP = "OPERATION_NAME";

  /**
   * Key used in invocation info properties for operation namespace.
   */
  protected static final String OPERATION_NS_PROP = "OPERATION_NS";

  /**
   * Default message for printing out Error messages.
   */
  protected static final String DEFAULT_THROWABLE_MESSAGE =
          "An exception/error was reported without further explanation";

  /**
   * Message printed when printing out Error stack traces.
   */
  protected static final String HANDLER_THROWABLE_MESSAGE =
          "The handler caught an exception/error";

  /**
   * WSDL key lookup.
   */
  protected static final String MONITOR_WSDL_KEY = "MONITOR_WSDL_KEY";


  /**
   * What kind of SOAP implementation does this handler represent?
   */
  protected EndpointGenre epGenre;

  /**
   * What kind of service does this handler represent?
   */
  protected ServiceGenre serviceGenre;

  /**
   * This maps a detection mode string to a detection mode object.
   */
  private static final Map MODES = new HashMap();

  private static final Set globalListeners = GlobalDependencyInfoListener.globalListeners;
  private static final DiscoveryThreadPool endpointDiscoveryThreadPool =
          new DiscoveryThreadPool("EndpointDiscoveryThreadPool");

  static {
    MODES.put("CLIENT", DetectionMode.CLIENT);
    MODES.put("SERVER", DetectionMode.SERVER);
    MODES.put("CLIENT_SERVER", DetectionMode.CLIENT_SERVER);
    MODES.put("CLIENT_SERVER_CLIENT", DetectionMode.CLIENT_SERVER_CLIENT);
    MODES.put("CLIENT_SERVER_TWICE", DetectionMode.CLIENT_SERVER_TWICE);
    MODES.put("SERVER_RESEND", DetectionMode.SERVER_RESEND);
  }

  /**
   * This method will be called by the factory class after this method is constructed and before
   * any other methods from <code>InvocationHandler</code> are dispatched to this object.
   *
   * @param epGenre The genre of endpoint which is associated with this handler.
   * @param sg      The genre of service which is associated with this handler.
   */
  public void init(EndpointGenre epGenre, ServiceGenre sg) {
    // A genre is required because both loggers are named after its short ID. The service genre may
    // be null. init must run before any handle method, because the private logger is assigned only
    // here.
    if (epGenre == null) {
      throw new IllegalArgumentException(errors.getTextStrict("nullArgument", "genre"));
    }
    this.epGenre = epGenre;
    serviceGenre = sg;
    handlerLogger = Trace.getLogger(Trace.FunctionalArea.HANDLER, this.epGenre.getShortGenreId());
    logger = Trace.getLogger(Trace.FunctionalArea.COMMON_HANDLER, this.epGenre.getShortGenreId());
    // The globally registered dependency listeners are added to every handler when it is
    // initialised.
    applyDependencyListeners(globalListeners);
  }

  /**
   * Apply the specified dependency info listeners to this handler
   *
   * @param listeners - List of listeners
   */
  protected void applyDependencyListeners(Set listeners) {
    // A null or empty set adds nothing.
    if (listeners != null && listeners.size() > 0) {
      super.addListeners(listeners);
    }
  }

  /**
   * Helper method to get service (cast to proper class)
   *
   * @return service
   */
  protected MessageServiceBase getService() {
    return MessageServiceFactory.getService(epGenre);
  }

  /**
   * Returns true if this handler is in a relay-only mode of operation.
   *
   * @return true if this handler is in a relay-only mode of operation, false otherwise.
   */
  protected boolean relayOnly(
          InvocationInfo info, AgentConfigurationBase ourConfig, CallerDependencyInfo fromCDI) {
    return false;
  }

  /**
   * Returns a preprocessor context for this invocation.
   *
   * @param info invocation info.
   * @return Preprocessor context for the invocation
   */
  protected PreprocessorContext createRequestPreprocessorContext(final InvocationInfo info) {
    return null;
  }

  /**
   * Returns a preprocessor context for this invocation.
   *
   * @param info   invocation info.
   * @param result response returned by the handler chain.
   * @return response Preprocessor context for the invocation
   */
  protected PreprocessorContext createResponsePreprocessorContext(
          final InvocationInfo info, final Object result) {
    return null;
  }

  /**
   * Returns the current ("from") CDI for this request.
   *
   * @param info invocation information.
   * @return the CDI
   */
  protected CallerDependencyInfo getCDI(final InvocationInfo info) {
    return getCaller();
  }

  /**
   * Sets the caller dependency for this request.
   *
   * @param cdi  the current caller dependency.
   * @param info invocation information.
   */
  protected boolean setCDI(final CallerDependencyInfo cdi, final InvocationInfo info) {
    if (cdi != null) {
      setCaller(cdi);
      return true;
    }
    return false;
  }

  /**
   * Removes and returns the current caller CDI for this request.
   *
   * @param info invocation information.
   * @return the removed CDI
   */
  protected CallerDependencyInfo removeCDI(final InvocationInfo info) {
    return removeCaller();
  }

  /**
   * Returns a transportless request message for this invocation.
   *
   * @param info                 invocation information.
   * @param requestPreContext Preprocessor context for the invocation
   * @return the request message
   */
  protected IRequestMessage createRequestMessage(final InvocationInfo info,
                                                 final PreprocessorContext requestPreContext)
          throws Throwable {
    return null;
  }

  /**
   * Returns a transportless response message for this invocation.
   *
   * @param info   invocation information.
   * @param result response returned by the handler chain.
   * @return the response message
   */
  protected IResponseMessage createResponseMessage(final InvocationInfo info, final Object result)
          throws Throwable {
    return null;
  }

  /**
   * Returns a transportless fault message for this invocation.
   *
   * @param info      invocation information.
   * @param throwable fault returned by the handler chain.
   * @return the fault message
   */
  protected IResponseMessage createFaultMessage(final InvocationInfo info,
                                                final Object throwable) throws Throwable {
    return null;
  }

  /**
   * Returns true if endpoint discovery should be sent for this invocation.
   *
   * @param info                  invocation information.
   * @param pCtx                  preprocessor context.
   * @param requestMessage        the request transportless message.
   * @param service               service base
   * @return true if endpoint discovery message should be sent out as well.
   */
  protected boolean shouldSendDiscovery(final InvocationInfo info,
                                        final PreprocessorContext pCtx,
                                        final IRequestMessage requestMessage,
                                        final MessageServiceBase service) {
    String discoveryIdentifier = info.getDiscoveryIdentifier();
    // With no discovery identifier, discovery is always requested. The start guard in
    // handleDiscovery still applies afterwards.
    if (discoveryIdentifier == null || discoveryIdentifier.length() == 0) {
      return true;
    }

    boolean sendDiscovery = DiscoveryController.getInstance()
            .shouldSendDiscovery(discoveryIdentifier, service);
    return sendDiscovery;
  }

  /**
   * Returns true if endpoint discovery is done in a threaded manner
   *
   * @param info           invocation information.
   * @param pCtx           preprocessor context.
   * @param request        the request transportless message.
   * @param service        service base
   * @return true if endpoint discovery is done in a threaded manner
   */
  protected boolean canDoThreadedDiscovery(final InvocationInfo info,
                                           final PreprocessorContext pCtx,
                                           final IRequestMessage request,
                                           final MessageServiceBase service) {
    return false;
  }

  /**
   * Sends discovery based on the request message
   *
   * @param info           invocation information.
   * @param requestMessage the request transportless message.
   * @param service        service base class
   */
  protected void doDiscovery(final InvocationInfo info,
                             final IRequestMessage requestMessage,
                             final MessageServiceBase service) throws Throwable {
    // do generic discovery generation and initiation
    doDiscovery(info, requestMessage, service,
            info.getWsdlInterface(), null, null, null, null, true, null, null, null, null, null);
  }

  /**
   * Set the interactionID for this invocation.
   *
   * @param info        invocation information.
   * @param from        "from" CallerDependencyInfo (so you don't have to fetch it again).
   * @param agentConfig AgentConfigurationBase.
   */
  protected void setInteractionID(final InvocationInfo info, final CallerDependencyInfo from,
                                  final AgentConfigurationBase agentConfig) {

    DetectionMode invocationDetectionMode = getDetectionMode(info);
    // A new interaction ID is allocated only where this handler starts an interaction, which is in
    // SERVER or CLIENT_SERVER mode. Other modes keep whatever is already on the invocation info.
    if (invocationDetectionMode == DetectionMode.CLIENT_SERVER
            || invocationDetectionMode == DetectionMode.SERVER) {
      // Allocate unique Interaction ID.
      info.interactionId = agentConfig.getNextInteractionId();

    }

  }

  /**
   * Sets the client interaction ID from the "from" CDI. Does NOT set the interactionId at all.
   */
  protected void setClientInteractionID(final InvocationInfo info,
                                        final CallerDependencyInfo fromCDI) {
    // fromCDI must be non-null. The only call in this class is guarded by a null check.
    info.clientInteractionId = fromCDI.getInteractionId();
  }

  /**
   * For servers which need to store off invocation info in a stack, this method lets us store
   * invocation info in some other form (such as a thread local).
   *
   * @param invocationInfo
   */
  protected void setInvocationInfo(InvocationInfo invocationInfo) {
    // Do nothing by default.
  }

  /**
   * For servers which need to store off invocation info in a stack, this method lets us get
   * invocation info in some other form (such as a thread local).
   *
   * @param invocationInfo
   * @return InvocationInfo
   */
  protected InvocationInfo getInvocationInfo(InvocationInfo invocationInfo) {
    // Do nothing by default.
    return invocationInfo;
  }

  /**
   * For servers which need to store off invocation info in a stack, this method removes the
   * stored invocation info.
   *
   * @param invocationInfo
   */
  protected void removeInvocationInfo(InvocationInfo invocationInfo) {
    // Do nothing by default.
  }

  /**
   * Derives the "to" CDI based on the given transportless request message.
   *
   * @param requestMessage
   * @param agentConfig
   * @return CallerDependencyInfo
   */
  protected CallerDependencyInfo calculateToCDI(
          final IRequestMessage requestMessage,
          final AgentConfigurationBase agentConfig) {

    // Only a null operation namespace is replaced, with an empty string. All other fields are
    // copied from the message as they are.
    return new CallerDependencyInfo(requestMessage.getInteractionId(),
            requestMessage.getOperation(),
            requestMessage.getOperationNamespace() != null ? requestMessage.getOperationNamespace()
                    : "",
            requestMessage.getServiceName(),
            requestMessage.getServiceNamespace(),
            requestMessage.getRequestPath(),
            requestMessage.getProtocol(),
            requestMessage.getApplicationProtocol(),
            requestMessage.getStartTime(),
            requestMessage.getMessageId(),
            requestMessage.getEndpointGenre().getGenreId(),
            requestMessage.getECIDHeader(),
            requestMessage.getRIDHeader(),
            requestMessage.getUserId(),
            requestMessage.getSessionId(),
            agentConfig);
  }

  /**
   * Construct the Base address.  Default implementation simply delegates to our
   * <code>com.raldevik.nanoagent.utils.Utils</code> method.  Handlers whose operating
   * environment doesn't quite lend itself to the default implementation should override this
   * method.
   *
   * @param info invocation information.
   */
  protected HostPort getHostPort(InvocationInfo info) {
    // This returns null when the container is not ready yet. Callers store that null on the
    // invocation info.
    HostPort hp = null;
    try {
      hp = Utils.getBaseAddress();
    } catch (ContainerNotReadyException e) {
      logger.log(Level.FINE, errors.getTextStrict("container-not-ready",
              new Object[]{epGenre.getShortGenreId(), info.serviceName}), e);
    }
    return hp;
  }

  /**
   * Creates an inbound measurement for the given request message.
   *
   * @param cdi
   * @param requestMessage
   * @param info
   * @return InboundMeasurement
   */
  protected InboundMeasurement createInboundMeasurement(final CallerDependencyInfo cdi,
                                                        final IRequestMessage requestMessage,
                                                        final InvocationInfo info) {
    return new InboundMeasurement(cdi, requestMessage);
  }

  /**
   * Creates an outbound measurement for the given request message.
   *
   * @param fromCDI
   * @param toCDI
   * @param requestMessage
   * @param info
   * @return OutboundMeasurement
   */
  protected OutboundMeasurement createOutboundMeasurement(final CallerDependencyInfo fromCDI,
                                                          final CallerDependencyInfo toCDI,
                                                          final IRequestMessage requestMessage,
                                                          final InvocationInfo info) {
    return new OutboundMeasurement(fromCDI, toCDI, requestMessage);
  }

  public void handleRequestCommon(final InvocationInfo info) {
    try {
      // A service already carried on the invocation info takes precedence over the lookup by
      // genre.
      MessageServiceBase service = (MessageServiceBase) info.getService();
      if (service == null) {
        service = getService();
      }

      // Nothing has been stored on the info yet when this returns, so the request is simply not
      // monitored.
      if ((service == null) || !service.isInited() || service.isOff()) {
        logger.fine("handleRequest: -- service isn't ready. Service name: "
                + info.serviceName);
        return;
      }

      // Save the service
      info.put("SERVICE_BASE", service);

      CallerDependencyInfo fromCDI = getCDI(info);

      DetectionMode invocationDetectionMode = getDetectionMode(info);

      // A CLIENT-mode call with no current caller cannot be tied to any interaction, so it is
      // dropped.
      if (null == fromCDI && invocationDetectionMode == DetectionMode.CLIENT) {
        // There is no from CDI
        // so have no way of associating
        // Monitoring Traffic
        if (logger.isLoggable(Level.WARNING)) {

          logger.warning("handleRequest: -- client mode but no from CDI - skipping invocation. "
                  + "Service name: " + info.serviceName);
        }

        return;
      }

      AgentConfigurationBase agentConfig = service.getAgentConfiguration();

      // In relay-only mode the caller CDI is passed on unchanged and no message or measurement is
      // produced. The wave-top count raised here is lowered again in handleResponseOrFault.
      if (relayOnly(info, agentConfig, fromCDI)) {
        if (logger.isLoggable(Level.FINE)) {
          logger.fine(
                  "handleRequest - skipping invocation (propagate CDI only). Service name would've been: "
                          + info
                          .serviceName
                          + " ,propagated CDI is: " + fromCDI);
        }

        if (fromCDI != null) {
          fromCDI.increaseWaveTopModeCount();
        }

        // relayOnly may return true while fromCDI is null. In that case setCDI stores nothing and
        // returns false, and CALLER_SET is left unset.
        boolean cdiSet = setCDI(fromCDI, info);

        if (cdiSet) {
          info.put("CALLER_SET", Boolean.TRUE);
        } else {
          if (logger.isLoggable(Level.FINE)) {
            logger.fine("handleRequest - fromCDI in relay-only mode is not saved.");
          }
        }
        return;
      }


      // The host and port are resolved at most once per invocation, and a null result is stored as
      // well.
      if (null == info.getHostPort()) {
        HostPort hp = getHostPort(info);
        info.put("HOST_PORT", hp);

      }

      // The mode is read again here so that a mode changed on the invocation info by the hooks
      // above is picked up.
      invocationDetectionMode = getDetectionMode(info);

      IMessageProcessor processor = service.getMessageProcessor();

      PreprocessorContext pContext = createRequestPreprocessorContext(info);

      if (logger.isLoggable(Level.FINE)) {
        logger.log(Level.FINE,
                "preprocessorContext: " + pContext);
      }

      // When a preprocessor context exists, discovery runs before preprocessing. didDiscovery then
      // stops the message-based discovery further down from running a second time for the same
      // request.
      boolean didDiscovery = false;
      if (pContext != null) {
        if (invocationDetectionMode != DetectionMode.CLIENT) {
          handleDiscovery(info, pContext, null, service);
          didDiscovery = true;
        }
        MessageProcessorState msgProcessorState = processor.preprocessRequest(pContext);
        // A DONE from preprocessing ends the request. No message is built, no CDI is set and no
        // processor is stored, so the response path later finds no processor and ignores the
        // response.
        if (msgProcessorState == MessageProcessorState.DONE) {
          return;
        }
      }

      // CLIENT_SERVER and CLIENT_SERVER_CLIENT need a caller to link to. Without one, the
      // invocation is treated as SERVER, which gives it a fresh interaction ID below and an
      // inbound measurement.
      if (null == fromCDI &&
              (invocationDetectionMode == DetectionMode.CLIENT_SERVER
                      || invocationDetectionMode == DetectionMode.CLIENT_SERVER_CLIENT)) {
        if (logger.isLoggable(Level.FINE)) {
          logger.fine("handleRequest - converting " + info.getDetectionMode()
                  + " to SERVER since the fromCDI "
                  + "was null. A dependency may be missing. Probe: "
                  + agentConfig.getName()
                  + " ,service name: " + info.serviceName);
        }
        invocationDetectionMode = setDetectionMode(info, "SERVER");
      }

      // The client interaction ID is copied only when there is a caller and the mode is not
      // SERVER.
      if (fromCDI != null) {
        if (invocationDetectionMode != DetectionMode.SERVER) {
          setClientInteractionID(info, fromCDI);
        }
      }

      setInteractionID(info, fromCDI, agentConfig);

      // Use transportless messages where possible
      IRequestMessage request = createRequestMessage(info, pContext);

      if (logger.isLoggable(Level.FINE)) {
        logger.fine("handleRequest - created message: " + request + " ,from CDI: " + fromCDI);
      }

      if (invocationDetectionMode != DetectionMode.CLIENT && !didDiscovery) {
        handleDiscovery(info, null, request, service);
      }

      //derive the "to" CDI based on the given transportless request message. This may only be
      // accurate for Server mode!!!
      CallerDependencyInfo toCDI = calculateToCDI(request, agentConfig);

      // Only the first invocation handled under an entry point on this thread gives it a name.
      if (EntryPoint.dumpOverheadRecords) {
        EntryPoint entryPoint = (EntryPoint) EntryPoint.currentEntryPoint.get();
        if (entryPoint != null && entryPoint.entryPointName == null) {
          entryPoint.entryPointName = toCDI.toString();
        }
      }

      //pick up genreId from a subclass if it wants to avoid setting the default, which could be
      // weird
      toCDI.setGenreId(getEndpointGenre(info).getGenreId());

      // In any mode except CLIENT, the new "to" CDI becomes the current caller for nested calls.
      // The flag tells the response path to remove it again.
      if (invocationDetectionMode != DetectionMode.CLIENT) {
        boolean cdiSet = setCDI(toCDI, info);

        if (cdiSet) {
          // Need to remove the caller object later on in the handleResponse
          info.put("CALLER_SET", Boolean.TRUE);
        }
      }

      // Measurements captured here
      if (invocationDetectionMode == DetectionMode.SERVER || fromCDI == null) {
        InboundMeasurement im = createInboundMeasurement(toCDI, request, info);
        request.setMeasurement(im);
      } else {
        OutboundMeasurement om = createOutboundMeasurement(fromCDI, toCDI, request, info);
        request.setMeasurement(om);
      }

      MessageProcessorState state = processor.processRequest(request);

      if (state == MessageProcessorState.DONE) {
        return;
      }

      // The response path depends on MESSAGE_PROCESSOR_PROPERTY. If the request does not end in
      // NEEDS_RESPONSE, that property is never stored and the response is ignored.
      if (state == MessageProcessorState.NEEDS_RESPONSE) {
        info.put(MESSAGE_PROCESSOR_PROPERTY, processor);

        // Save the operation name and operation namespace here so that we can retrieve them on
        // the return path
        info.put(OPERATION_NAME_PROP, request.getOperation());
        info.put(OPERATION_NS_PROP, request.getOperationNamespace());

        setInvocationInfo(info);
      }
      Utils.dumpStack(logger, epGenre);
    } catch (Throwable t) {
      logThrowable(t, info);
    }

  }

  protected EndpointGenre getEndpointGenre(InvocationInfo info) {
    //by default just return the whole-handler genre
    return epGenre;
  }


  /**
   * Shared body of the response and fault paths. The invocation info is first passed through
   * getInvocationInfo so that subclasses which kept it elsewhere, such as in a thread local, get
   * the stored copy back. The finally block always runs the caller cleanup, even on the early
   * returns below.
   */
  private void handleResponseOrFault(InvocationInfo invocationInfo, Object result,
                                     boolean isFault) {
    /*
     * We'll need to check to see if our server should operate in the mode where the
     * invocationInfo is stored off in some other form such as a thread local
     */
    DetectionMode mode = null;
    InvocationInfo info = null;
    try {
      info = getInvocationInfo(invocationInfo);

      MessageServiceBase service = (MessageServiceBase) info.getService();
      if ((service == null) || !service.isInited() || service.isOff()) {
        if (logger.isLoggable(Level.FINE)) {
          logger
                  .fine(
                          "handleResponse/Fault: -- service isn't ready. Service name: "
                                  + info.serviceName);
        }
        return;
      }

      IMessageProcessor processor =
              (IMessageProcessor) info.get(MESSAGE_PROCESSOR_PROPERTY);

      service.getAgentConfiguration();

      mode = getDetectionMode(info);

      // A null processor means the request never reached NEEDS_RESPONSE, for example because it
      // was relay-only, skipped or finished early.
      if (processor != null) {
        PreprocessorContext pContext = createResponsePreprocessorContext(info, result);

        if (pContext != null) {
          MessageProcessorState state = processor.preprocessResponse(pContext);
          if (state == MessageProcessorState.DONE) {
            return;
          }
        }

        IResponseMessage response =
                isFault ? createFaultMessage(info, result) : createResponseMessage(info, result);
        if (response != null) {
          if (logger.isLoggable(Level.FINE)) {
            logger
                    .fine("handleResponse - created response message: " + response);
          }
          processor.processResponse(response);
        } else {
          if (logger.isLoggable(Level.FINE)) {
            logger.fine(
                    "handleResponse - created response message is null. Service name: "
                            + info.serviceName);
          }
        }
      } else {
        if (logger.isLoggable(Level.FINE)) {
          logger.fine("Processing Response -- processor is NULL "
                  + "-- possibly skipped for wave-top. response effectively ignored. Service name: "
                  + info.serviceName);
        }
      }
    } catch (Throwable t) {
      logThrowable(t, info);
    } finally {
      removeInvocationInfo(info);
      // mode is still null when the method returned before the detection mode was read, and null
      // is not CLIENT, so the caller is removed even when the service was found not ready. The
      // CALLER_SET flag is written by both the relay-only branch and the normal request path.
      if (mode != DetectionMode.CLIENT
              && Boolean.TRUE.equals(info.get("CALLER_SET"))) {
        CallerDependencyInfo cdi = removeCDI(info);
        if (cdi != null) {
          // This balances increaseWaveTopModeCount in the relay-only branch of
          // handleRequestCommon. It runs for whatever CDI removeCDI returns.
          cdi.decreaseWaveTopModeCount();
        }
        // remove the signal that the cdi was set so that we
        // don't try to remove it again.
        info.remove("CALLER_SET");
      }
    }
  }

  public void handleResponseCommon(final InvocationInfo info, final Object result) {
    handleResponseOrFault(info, result, false);
  }

  public void handleFaultCommon(final InvocationInfo info, final Throwable throwable) {
    handleResponseOrFault(info, throwable, true);
  }

  /**
   * {@inheritDoc}
   */
  public void handleRequest(final InvocationInfo info) {
    MessageServiceBase service = getService();

    if (service == null || service.isOff()) {
      return;
    }

    try {
      // Save the service
      info.put("SERVICE_BASE", service);

      handleRequestInternal(info);
      Utils.dumpStack(logger, epGenre);
    } catch (Throwable t) {
      logThrowable(t, info);
    }
  }

  /**
   * This method is meant to be overridden by subclasses.  It will be called as part of the <code>handleRequest</code> method.
   * This provides the subclass a chance to handle the request and perform its own processing
   */
  protected void handleRequestInternal(final InvocationInfo info) throws Throwable {

  }

  /**
   * {@inheritDoc}
   */
  public void handleResponse(final InvocationInfo info, final Object result) {
    MessageServiceBase service = (MessageServiceBase) info.getService();
    if ((service == null) || !service.isInited() || service.isOff()) {
      return;
    }

    try {
      handleResponseInternal(info, result);
    } catch (Throwable t) {
      logThrowable(t, info);
    } finally {
      // Here the caller is removed only for SERVER or CLIENT_SERVER mode and only when CALLER_SET
      // is present.
      if ((getDetectionMode(info) == DetectionMode.SERVER
              || getDetectionMode(info) == DetectionMode.CLIENT_SERVER)
              && Boolean.TRUE.equals(info.get("CALLER_SET"))) {
        removeCaller();
      }
    }
  }

  /**
   * This method is meant to be overridden by subclasses.  It will be called as part of the
   * <code>handleResponse</code> method. It will provide the subclass a chance to handle the
   * response and perform its own processing
   *
   * @param info   invocation information.
   * @param result the handler's response
   * @throws Throwable
   */
  protected void handleResponseInternal(final InvocationInfo info, final Object result)
          throws Throwable {

  }

  /**
   * {@inheritDoc}
   */
  public void handleFault(final InvocationInfo info, final Throwable exception) {
    MessageServiceBase service = (MessageServiceBase) info.getService();
    if ((service == null) || !service.isInited() || service.isOff()) {
      return;
    }

    try {
      handleFaultInternal(info, exception);
    } catch (Throwable t) {
      logThrowable(t, info);
    } finally {
      if ((getDetectionMode(info) == DetectionMode.SERVER
              || getDetectionMode(info) == DetectionMode.CLIENT_SERVER)
              && Boolean.TRUE.equals(info.get("CALLER_SET"))) {
        removeCaller();
      }
    }
  }


  /**
   * This method is meant to be overridden by subclasses. It will be called as part of the
   * <code>handleFault</code> method to handle the fault and perform its own processing
   *
   * @param info invocation information.
   * @param t    the fault
   * @throws Throwable
   */
  protected void handleFaultInternal(final InvocationInfo info, final Throwable t)
          throws Throwable {
  }


  /**
   * Log a Throwable (Exception or Error), and its stack trace. This method is provided for
   * convenience for subclasses to easily log off throwables (Errors and Exceptions) and their stack
   * traces that they catch with their try blocks.
   *
   * @param t the Throwable to be logged off
   */
  protected void logThrowable(final Throwable t) {
    logThrowable(logger, Level.WARNING, HANDLER_THROWABLE_MESSAGE, t);
  }

  /**
   * helper method to log errors with more information.
   *
   * @param t    the Throwable to be logged off
   * @param info invocation info (which should have the service and operation name)
   */
  private void logThrowable(final Throwable t, final InvocationInfo info) {

    StringBuffer message = new StringBuffer(100);

    message.append(HANDLER_THROWABLE_MESSAGE);

    // info can be null when it comes from the catch block of handleResponseOrFault.
    if (info != null) {
      message.append(" [").append("serviceName=").append(info.serviceName).append("]");
      message.append("[").append("operationName=").append(info.operationName).append("]");
      message.append("[").append("detectionMode=").append(info.getDetectionMode()).append("]");
    }

    logThrowable(logger, Level.WARNING, message.toString(), t);
  }


  /**
   * Log a Throwable (Exception or Error), and its stack trace. This method is provided for
   * convenience for subclasses to easily log off throwables (Errors and Exceptions) and their stack
   * traces that they catch with their try blocks.  It allows specification of an explicit
   * Logger
   *
   * @param logger  the Logger to use for logging.
   * @param level   the Level at which to log the message.
   * @param message the message to log; a default message is used when null.
   * @param t       the Throwable to be logged off
   */

  public void logThrowable(final Logger logger, final Level level, final String message,
                           final Throwable t) {

    // A null message is replaced by DEFAULT_THROWABLE_MESSAGE.
    if (message != null) {
      logger.log(level, message, t);
    } else {
      logger.log(level, DEFAULT_THROWABLE_MESSAGE, t);
    }
  }

  /**
   * Log a Throwable (Exception or Error), and its stack trace. This method is provided for
   * convenience for subclasses to easily log off throwables (Errors and Exceptions) and their stack
   * traces that they catch with their try blocks.  It allows specification of an explicit
   * Logger - this variant is being deprecated, please use the other version of logThrowable
   * that allows you to provide a better descriptive message about the throwable
   *
   * @param logger the Logger to use for logging.
   * @param level  the Level at which to log the message.
   * @param t      the Throwable to be logged off
   * @deprecated please use the other version of logThrowable that allows you to provide a better
   * descriptive message about the throwable
   */
  @Deprecated
  public void logThrowable(final Logger logger, final Level level, final Throwable t) {
    logThrowable(logger, level, null, t);
  }

  /**
   * returns a Logger which can be used to log messages from this class. This logger is associated
   * with the HANDLER functional area.
   */
  public Logger getLogger() {
    return handlerLogger;
  }

  /**
   * returns a Logger which can be used to log messages from this class. (deprecated - use
   * getLogger() together with the handlerLogger instance created by the init() method.
   *
   * @deprecated
   */
  @Deprecated
  public Logger getLogger(final String clazz) {
    return Trace.getLogger(clazz);
  }


  /**
   * Returns a detailed error message for a throwable, with sensible defaults if this throwable is
   * not available.
   *
   * @param t
   * @return error message
   */
  public String getDetailedErrorMessage(final Throwable t) {
    return com.raldevik.util.Utils.getDetailedErrorMessage(t);
  }


  /**
   * Returns the error stack trace for this throwable.
   *
   * @param t the error.
   * @return error stack trace
   */
  public String getErrorStackTrace(final Throwable t) {
    return com.raldevik.util.Utils.getErrorStackTrace(t);
  }


  /**
   * Returns a localized message for a given key.
   *
   * @param key  the message key.
   * @param args an array of evaluated formatter elements.
   * @return the localized message
   */
  public String getTextStrict(final String key, final Object[] args) {
    return errors.getTextStrict(key, args);
  }


  /**
   * Returns a localized message for a given key without formatter elements.
   *
   * @param key the message key.
   * @return the localized message
   */
  public String getTextStrict(final String key) {
    return errors.getTextStrict(key, new Object[]{});
  }

  /**
   * Returns a localized message for a given key with a single string replacement inserted
   * at the first occurrence of {0}
   *
   * @param key the message key.
   * @param arg the replacement value.
   * @return the localized message
   */
  public String getTextStrict(String key, Object arg) {
    Object[] obj = new Object[1];
    obj[0] = arg;
    return errors.getTextStrict(key, obj);
  }

  /**
   * Called by the engine before switching off this handler.  Default implementation is a no-op.
   */
  public void destroy() {

  }

  /**
   * Performs an optimized check to see if the endpoint associated with this handler is turned on.
   *
   * @return true if service is on, false otherwise.
   */
  public boolean isServiceOn() {
    return MessageServiceFactory.isServiceOn(epGenre);
  }

  public boolean callerExists() {
    return getCaller() != null;
  }

  public void removeTheCaller() {
    removeCaller();
  }

  public void setCDI(String callerObj) {
    // This rehydrates using the current service's agent configuration, so getService must return a
    // service for this genre.
    CallerDependencyInfo cdi = CallerDependencyInfo.rehydrate(callerObj,
            getService().getAgentConfiguration());
    setCaller(cdi);
  }

  public String getCDI() {
    CallerDependencyInfo cdi = getCaller();
    if (cdi == null) {
      return null;
    }
    // This returns null when there is no current caller. Otherwise the caller is serialised with
    // its own genre ID.
    return cdi.dehydrate(cdi.getGenreId());
  }

  private void handleDiscovery(final InvocationInfo info,
                               final PreprocessorContext pContext,
                               final IRequestMessage request,
                               final MessageServiceBase service) throws Throwable {
    // With discovery switched off, nothing runs here, and no handler metrics are updated either.
    if (service.isDiscoveryOff()) {
      return;
    }
    if (shouldSendDiscovery(info, pContext, request, service)) {
      // If the discovery work is handed to the pool, the elapsed time recorded below covers only
      // the hand-off and not the discovery itself.
      long discoveryStartTime = currentTimeMillis();
      final String discoveryIdentifier = info.getDiscoveryIdentifier();
      // Only the presence of the key counts here, whatever its value, and it forces discovery to
      // run on the calling thread.
      boolean disableThreadedDiscovery = service.getAgentConfiguration().getExtensionPropMap()
              .containsKey("#disableEndpointOutOfBandDiscovery");
      if (canDoThreadedDiscovery(info, pContext, request, service) && !disableThreadedDiscovery) {
        if (logger.isLoggable(Level.FINE)) {
          // The two calls in handleRequestCommon each pass exactly one of pContext and request, so
          // one of them is always non-null here.
          Object endpoint = request != null ? request.getRequestPath() : pContext.getRequestPath();
          logger.log(Level.FINE, "Threaded Discovery: " + endpoint);
        }

        endpointDiscoveryThreadPool.execute(new Runnable() {

          public void run() {
            try {
              // Discovery runs on a shared pool thread after the request thread has moved on.
              // Failures can therefore only be logged here and cannot reach the invocation.
              handleDiscovery(discoveryIdentifier, info, pContext, request, service);
            } catch (Throwable t) {
              Object endpoint =
                      request != null ?
                              request.getRequestPath() :
                              pContext.getRequestPath();
              logger.log(Level.WARNING, "Discovery in thread failed [endpoint=" + endpoint + "]",
                      t);
            }

          }
        });
      } else {
        handleDiscovery(discoveryIdentifier, info, pContext, request, service);
      }

      long discoveryEndTime = currentTimeMillis();

      DiscoveryController.getInstance()
              .updateHandlerMetrics(discoveryIdentifier, discoveryEndTime - discoveryStartTime);
    }
  }

  private void handleDiscovery(final String discoveryIdentifier,
                               final InvocationInfo info,
                               final PreprocessorContext pContext,
                               final IRequestMessage request,
                               final MessageServiceBase service) throws Throwable {
    // Discovery is definitely needed for this invocation
    // Avoid sending more than one discovery for the same endpoint by checking to see if your
    // thread is the first one to do the discovery call
    try {
      // updateDiscoveryStart lets only one thread proceed for an identifier. updateDiscoveryEnd is
      // reached only when doDiscovery returns normally. A failure is recorded and then rethrown to
      // the caller.
      if (DiscoveryController.getInstance().updateDiscoveryStart(discoveryIdentifier)) {
        doDiscovery(pContext, service, info, request);
        DiscoveryController.getInstance().updateDiscoveryEnd();
      }
    } catch (Throwable t) {
      DiscoveryController.getInstance().updateDiscoveryFailure();
      throw t;
    }
  }

  /**
   * Returns the request preprocessor context
   *
   * @param clazz       - the class to which the method represented by the request belongs
   * @param handlerMode - Mode of operation for the handler
   * @param hp          - HostPort.
   * @param service     the service base class
   * @return preprocessor context
   */
  protected PreprocessorContext getPreprocessorContext(Class clazz,
                                                       String operationName,
                                                       DetectionMode handlerMode,
                                                       HostPort hp,
                                                       MessageServiceBase service) {
    // The fully qualified class name serves as the namespace suffix, and the service name is the
    // result of stripPackage with "Service" appended.
    String namespaceSuffix = clazz.getName();
    String serviceName = Utils.stripPackage(clazz) + "Service";
    String requestPath = Utils.constructEpUrl(epGenre, hp, namespaceSuffix);
    String requestUri = Utils.constructRequestPath(epGenre, namespaceSuffix);

    return getPreprocessorContext(clazz, operationName, namespaceSuffix, serviceName, requestPath, requestUri, handlerMode,
            hp, service);
  }

  protected PreprocessorContext getPreprocessorContext(Class clazz,
                                                       String operationName,
                                                       String namespaceSuffix,
                                                       String serviceName,
                                                       String requestPath,
                                                       String requestUri,
                                                       DetectionMode handlerMode,
                                                       HostPort hp,
                                                       MessageServiceBase service) {
    if (null == clazz) {
      throw new IllegalArgumentException(errors.getTextStrict("nullArgument", "targetClass"));
    }

    // A null operation name becomes an empty string. The same namespace value is passed for both
    // namespace arguments.
    String operation = operationName != null ? operationName : "";
    String operationNs = epGenre.getGenreId() + ":" + namespaceSuffix;

    return new ExtendedPreprocessorContext(
            serviceName,
            operation,
            operationNs,
            operationNs,
            clazz,
            serviceGenre,
            epGenre,
            handlerMode,
            requestUri,
            requestPath,
            hp,
            service.getAgentConfiguration());
  }

  protected PreprocessorContext getDiscoveryPreprocessorContext(PreprocessorContext requestContext,
                                                                Class clazz,
                                                                String operationName,
                                                                String namespaceSuffix,
                                                                String serviceName,
                                                                HostPort hp,
                                                                IDiscovery discovery,
                                                                MessageServiceBase service) {
    if (null == clazz) {
      throw new IllegalArgumentException(errors.getTextStrict("nullArgument", "targetClass"));
    }

    String operation = operationName != null ? operationName : "";

    // The defaults derived from the class apply only when namespace suffix, service name and
    // request context are all null.
    if (namespaceSuffix == null && serviceName == null && requestContext == null) {
      namespaceSuffix = clazz.getName();
      serviceName = Utils.stripPackage(clazz) + "Service";
    }

    // The operation namespace is the genre ID and the suffix joined by a colon. For example, genre
    // ID "g" and suffix "a.B" give "g:a.B".
    String operationNs = epGenre.getGenreId() + ":" + namespaceSuffix;
    String requestPath = Utils.constructEpUrl(epGenre, hp, namespaceSuffix);
    String requestUri = Utils.constructRequestPath(epGenre, namespaceSuffix);
    // A discovery context is always built in SERVER mode, whatever the mode of the invocation that
    // triggered it.
    return new ExtendedPreprocessorContext(
            requestContext,
            serviceName,
            operation,
            operationNs,
            operationNs,
            clazz,
            serviceGenre,
            epGenre,
            DetectionMode.SERVER,
            requestUri,
            requestPath,
            hp,
            service.getAgentConfiguration());
  }

  /**
   * This chooses a discovery source. The preprocessor-based variant is used when a request context
   * exists, and the message-based generic variant is used otherwise.
   */
  private void doDiscovery(PreprocessorContext requestPreprocessorContext,
                           MessageServiceBase service,
                           InvocationInfo info,
                           IRequestMessage requestMessage) throws Throwable {
    if (requestPreprocessorContext != null) {
      doDiscovery(requestPreprocessorContext, service, info);
    } else {
      doDiscovery(info, requestMessage, service);
    }
  }

  /**
   * Sends the discovery message
   *
   * @param requestPreprocessorContext - the preprocessing context for the request
   * @param service                    - service
   * @param info                       - Invocation information
   */
  protected void doDiscovery(PreprocessorContext requestPreprocessorContext,
                             MessageServiceBase service,
                             InvocationInfo info) {
    Class clazz = requestPreprocessorContext.getClazz();
    String namespaceSuffix = clazz.getName();
    String serviceName = Utils.stripPackage(clazz) + "Service";

    doDiscovery(requestPreprocessorContext, clazz, namespaceSuffix, serviceName,
            requestPreprocessorContext.getHostPort(), false, service, null, null, null);
  }


  protected void doDiscovery(PreprocessorContext requestPreprocessorContext,
                             Class clazz,
                             String namespaceSuffix,
                             String serviceName,
                             HostPort hp,
                             boolean convertVoidToOneway,
                             MessageServiceBase service,
                             Properties serviceUDAs,
                             Properties endpointUDAs) {
    doDiscovery(requestPreprocessorContext, clazz, namespaceSuffix, serviceName,
            hp, convertVoidToOneway, service, serviceUDAs, endpointUDAs, null);
  }

  /**
   * This discovery method is used by the Handler SPI to get discovery with lower overhead
   * processing without having to depend on Message Classes or Preprocessor constructs.
   */
  protected void doDiscovery(InvocationInfo info,
                             IRequestMessage requestMessage,
                             MessageServiceBase service,
                             Class clazz,
                             String portTypeName,
                             String bindingName,
                             String portName,
                             String wsdlText,
                             boolean convertVoidToOneway,
                             Properties serviceUDAs,
                             Properties endpointUDAs,
                             WsdlCreator wsdlCreator,
                             Map discoveryProps,
                             String cacheKey) {

    // This repeats the service checks because it is protected and may be called directly by
    // subclasses.
    if (service == null || !service.isInited() || service.isOff() || service.isDiscoveryOff()) {
      return;
    }
    try {

      IDiscovery discovery = service.getAgentConfiguration().getDiscoveryObject();
      if (null == discovery) {
        logger.log(Level.FINEST, errors.getTextStrict("no-discovery-setup"));
        // there is no discovery object, no point in doing anything futher
        return;
      }

      boolean isManagementRequested = service.getAgentConfiguration().getManagementRequested();

      HostPort hp = (HostPort) info.getHostPort();

      boolean sendDiscovery = false;

      // This default has the same form as in the preprocessor variant: path, service name and
      // namespace concatenated with no separator. It reads them from requestMessage, so
      // requestMessage must be non-null whenever cacheKey is null.
      if (cacheKey == null) {
        cacheKey = requestMessage.getRequestPath() +
                requestMessage.getServiceName() +
                requestMessage.getServiceNamespace();
      }

      // An active discovery event with an identifier bypasses the per-key cache decision.
      if (DiscoveryController.getInstance().hasDiscoveryEventAndDiscoveryIdentifier()) {
        sendDiscovery = true;
      } else {
        sendDiscovery = DiscoveryController.getInstance()
                .shouldSendDiscovery(cacheKey, service);
      }

      if (sendDiscovery) {
        // Send the discovery
        // No preprocessor involvement
        Map additionalProps = new HashMap();
        if (discoveryProps != null) {
          additionalProps.putAll(discoveryProps);
        }

        //here is where we would decide if we should add soap:operation/@soapAction
        boolean addSoapAction = Utils.shallAddSoapAction(epGenre, service
                .getAgentConfiguration().getExtensionProps());

        if (wsdlText == null) {
          if (wsdlCreator != null) {
            wsdlText = DiscoveryHelper.getWSDL(epGenre, serviceGenre,
                    wsdlCreator, clazz, convertVoidToOneway);
          } else {
            // Missing WSDL names are derived from the service name. For example, "Foo" gives
            // "FooPortType", "FooBinding" and "FooPort".
            portTypeName = portTypeName != null ? portTypeName :
                    requestMessage.getServiceName() + "PortType";
            bindingName = bindingName != null ? bindingName :
                    requestMessage.getServiceName() + "Binding";
            portName = portName != null ? portName :
                    requestMessage.getServiceName() + "Port";
            wsdlText = DiscoveryHelper.getWSDL(epGenre, serviceGenre,
                    requestMessage.getServiceNamespace(), requestMessage
                    .getServiceName(), requestMessage.getRequestPath(), portTypeName, bindingName,
                    portName, info.getWsdlInterface(), convertVoidToOneway,
                    addSoapAction, serviceUDAs, endpointUDAs);
          }
        }

        // The WSDL key is always the cache key in this variant. No MONITOR_WSDL_KEY substitution
        // happens here.
        additionalProps.put("ap:wsdlKey", cacheKey);

        DiscoveryHelper.sendDiscoveryMsg(service,
                epGenre.getProbeType(),
                serviceGenre,
                epGenre,
                wsdlText,
                null,
                true,
                isManagementRequested,
                additionalProps);
      }
    } catch (Throwable e) {
      DiscoveryController.getInstance().updateDiscoveryFailure();

      logger.log(Level.WARNING, errors.getTextStrict("discovery-message-error",
              com.raldevik.util.Utils.getDetailedErrorMessage(e)));
      if (logger.isLoggable(Level.FINEST)) {
        logger.log(Level.WARNING, errors.getTextStrict("stackTrace") +
                com.raldevik.util.Utils.getErrorStackTrace(e));
      }
      // Nothing else to do.
    }
  }

  protected void doDiscovery(PreprocessorContext requestPreprocessorContext,
                             Class clazz, String namespaceSuffix, String serviceName, HostPort hp,
                             boolean convertVoidToOneway, MessageServiceBase service,
                             Properties serviceUDAs, Properties endpointUDAs,
                             WsdlCreator wsdlCreator) {
    doDiscovery(requestPreprocessorContext, clazz, namespaceSuffix, serviceName,
            hp, convertVoidToOneway, service, serviceUDAs, endpointUDAs, wsdlCreator, null, null);
  }


  /**
   * Sends the discovery message
   *
   * @param requestPreprocessorContext - the preprocessing context for the request
   * @param clazz               - the class the service is derived from
   * @param namespaceSuffix     - suffix of the service namespace
   * @param serviceName         - The name of the service.
   * @param hp                  - HostPort; resolved from the container when null
   * @param convertVoidToOneway - Should we convert void output message to oneway operation or not?
   * @param service             - service
   */
  protected void doDiscovery(PreprocessorContext requestPreprocessorContext,
                             Class clazz, String namespaceSuffix, String serviceName, HostPort hp,
                             boolean convertVoidToOneway, MessageServiceBase service,
                             Properties serviceUDAs, Properties endpointUDAs,
                             WsdlCreator wsdlCreator, Map discoveryProps, String cacheKey) {

    if (service == null || !service.isInited() || service.isOff() || service.isDiscoveryOff()) {
      return;
    }
    try {
      //check if the discovery object is defined in the agent
      //configuration, else log it and return.

      IDiscovery discovery = service.getAgentConfiguration().getDiscoveryObject();
      if (null == discovery) {
        if (logger.isLoggable(Level.FINE)) {
          logger.log(Level.FINE, errors.getTextStrict("no-discovery-setup"));
        }
        // there is no discovery object, no point in doing anything futher
        return;
      }

      boolean isManagementRequested = service.getAgentConfiguration().getManagementRequested();

      // When no host and port are given, they are resolved from the container. If the container is
      // not ready, this discovery is skipped and noted only at FINE level.
      if (hp == null) {
        try {
          hp = Utils.getBaseAddress();
        } catch (ContainerNotReadyException e) {
          logger.log(Level.FINE, errors.getTextStrict("container-not-ready",
                  new Object[]{epGenre.getShortGenreId(), clazz.getName()}), e);
          return;
        }
      }

      PreprocessorContext preprocessorContext = getDiscoveryPreprocessorContext(
              requestPreprocessorContext, clazz, null /* operation */,
              namespaceSuffix,
              serviceName, hp, discovery, service);

      List preprocessors = discovery.getPreprocessors();
      // Discovery preprocessors can veto this discovery by returning false.
      if (!PreprocessingUtils.preprocess(preprocessorContext, preprocessors, Flow.DISCOVERY)) {
        // If the subscribers say don't process the discovery, then
        // we won't proceed further
        return;
      }

      // This cast requires every override of getDiscoveryPreprocessorContext to return an
      // ExtendedPreprocessorContext.
      ExtendedPreprocessorContext extendedPPCtx = (ExtendedPreprocessorContext)
              preprocessorContext;

      DiscoveryProcessing specialDiscoveryProcessing = extendedPPCtx.getDiscoveryProcessing();
      // By default the cache key is request path, service name and namespace joined with no
      // separator. For example, "/p" + "Svc" + "ns" gives "/pSvcns".
      if (cacheKey == null) {
        cacheKey = preprocessorContext.getRequestPath() +
                preprocessorContext.getServiceName() +
                preprocessorContext.getServiceNamespace();
      }

      boolean sendDiscovery;

      // Determine if discovery should be sent
      if (DiscoveryProcessing.IGNORE == specialDiscoveryProcessing) {

        // While the controller holds a discovery event and identifier, discovery is sent no matter
        // what the cache says.
        if (DiscoveryController.getInstance().hasDiscoveryEventAndDiscoveryIdentifier()) {
          sendDiscovery = true;
        } else {
          sendDiscovery = DiscoveryController.getInstance()
                  .shouldSendDiscovery(cacheKey, service);
        }

      } else {
        sendDiscovery = DiscoveryProcessing.SEND == specialDiscoveryProcessing;
      }

      // Send generated discovery if necessary
      if (sendDiscovery) {
        String wsdlText = extendedPPCtx.getWsdlText();
        Map additionalProps = extendedPPCtx.getDiscoveryProperties();
        // Caller-supplied discoveryProps are merged into the preprocessor's properties and win
        // when a key appears in both.
        if (additionalProps == null && discoveryProps != null) {
          additionalProps = discoveryProps;
        } else if (additionalProps != null && discoveryProps != null) {
          additionalProps.putAll(discoveryProps);
        }
        if (additionalProps == null) {
          additionalProps = new HashMap();
        }
        //here is where we would decide if we should add soap:operation/@soapAction
        boolean addSoapAction = Utils.shallAddSoapAction(epGenre, service
                .getAgentConfiguration().getExtensionProps());

        if (wsdlText == null) {
          if (wsdlCreator != null) {
            wsdlText = DiscoveryHelper.getWSDL(preprocessorContext, wsdlCreator, convertVoidToOneway);
          } else {
            wsdlText = DiscoveryHelper.getWSDL(preprocessorContext, convertVoidToOneway,
                    addSoapAction, serviceUDAs, endpointUDAs);
          }
        }

        // A MONITOR_WSDL_KEY entry replaces the cache key as the WSDL key. It is removed so that
        // it is not sent as a property of its own.
        String replacementKey = (String) additionalProps.get(MONITOR_WSDL_KEY);
        if (replacementKey != null) {
          additionalProps.put("ap:wsdlKey", replacementKey);
          additionalProps.remove(MONITOR_WSDL_KEY);
        } else {
          additionalProps.put("ap:wsdlKey", cacheKey);
        }

        DiscoveryHelper.sendDiscoveryMsg(service,
                epGenre.getProbeType(),
                serviceGenre,
                epGenre,
                wsdlText,
                null,
                true,
                isManagementRequested,
                additionalProps);
      } else {
        if (logger.isLoggable(Level.FINE)) {
          logger.log(Level.FINE,
                  "Not sending discovery since 'sendDiscovery' flag was determined to be false");
        }
      }
    } catch (Throwable e) {
      DiscoveryController.getInstance().updateDiscoveryFailure();

      logger.log(Level.WARNING, errors.getTextStrict("discovery-message-error",
              com.raldevik.util.Utils.getDetailedErrorMessage(e)));
      if (logger.isLoggable(Level.FINEST)) {
        logger.log(Level.WARNING, errors.getTextStrict("stackTrace") +
                com.raldevik.util.Utils.getErrorStackTrace(e));
      }
      // Nothing else to do.
    }
  }

  /**
   * Return the detection mode of this invocation.
   *
   * @return the detection mode of this invocation.
   */
  public static DetectionMode getDetectionMode(final InvocationInfo invocationInfo) {
    // A detection mode string that is null or not a key of MODES yields null. Callers then compare
    // null against the modes, so it matches none of them.
    return (DetectionMode) MODES.get(invocationInfo.getDetectionMode());
  }

  /**
   * Sets the detection mode string on the invocation and returns the corresponding
   * detection mode object.
   *
   * @return the detection mode of this invocation.
   */
  public static DetectionMode setDetectionMode(final InvocationInfo info, final String mode) {
    // The string is stored first and the object is looked up from it, so an unknown string is
    // stored but comes back as null.
    info.setDetectionMode(mode);
    return getDetectionMode(info);
  }

  protected static boolean relayConfigContains(String value, AgentConfigurationBase config) {

    Map extensionProps = config.getExtensionPropMap();
    String relayPropValue = (String) extensionProps.get("relay");

    if (LOGGER.isLoggable(Level.FINE)) {
      LOGGER.fine("looking for value: " + value + " , in relay config: " + relayPropValue);
    }
    // This is a plain substring test, so "CLIENT" also matches a relay value of "CLIENT_SERVER".
    return relayPropValue != null && relayPropValue.contains(value);
  }

  public int getSizeLimit(final InvocationInfo info) {
    return -1;
  }

  public boolean isCollectingMsgs(final InvocationInfo info, final String endpointID) {
    return false;
  }

  public String getUnknownServiceName() {
    return "MTO-UNKNOWN-SERVICE-NAME";
  }

  public Logger getActionLogger() {
    return Trace.getLogger(Trace.FunctionalArea.ACTION, epGenre.getShortGenreId());
  }

  public long currentTimeMillis() {
    return ObjectUtil.currentTimeMillis();
  }

  public DMSMetrics getDMSMetricData() {
    return DMSMetricUtility.processExecutionContext();
  }
}
