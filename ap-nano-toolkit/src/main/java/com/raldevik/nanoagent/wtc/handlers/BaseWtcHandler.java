/*
 * Base handler for intercepted WTC calls, shared by import and export handlers. The request,
 * response and fault hooks forward to the common paths of the base class, which call back into the
 * message factories and doDiscovery below. Discovery builds a WSDL for the endpoint genre, fills
 * it from the request message and sends it unless the cache key says the service was already
 * reported. Subclasses supply the genres through init, plus the cache key, request path and
 * Tuxedo-calling flag.
 */
package com.raldevik.nanoagent.wtc.handlers;

import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.discovery.DiscoveryHelper;
import com.raldevik.nanoagent.discovery.IDiscovery;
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
import com.raldevik.nanoagent.wsdl.AxisWsdlCreator;
import com.raldevik.nanoagent.wsdl.WsdlCreator;
import com.raldevik.nanoagent.wsdl.WsdlCreatorFactory;
import com.raldevik.nanoagent.wtc.message.WtcFaultMessage;
import com.raldevik.nanoagent.wtc.message.WtcRequestMessage;
import com.raldevik.nanoagent.wtc.message.WtcResponseMessage;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ProbeType;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base invocation handler for handling WTC services.
 *
 *
 */
public abstract class BaseWtcHandler extends BaseInvocationHandler  {

  /**
   * Logger for the WTC probe type under the handler area; doDiscovery logs through handlerLogger
   * instead.
   */
  protected static final Logger logger = com.raldevik.nanoagent.bootstrap.Trace.getLogger(Trace.FunctionalArea.HANDLER, ProbeType.WTC.getName());

  /** {@inheritDoc} */
  @Override
  public void handleRequest(InvocationInfo info) {
    handleRequestCommon(info);
  }

  /** {@inheritDoc} */
  @Override
  public void handleResponse(InvocationInfo info, Object t) {
    handleResponseCommon(info, t);
  }

  /** {@inheritDoc} */
  @Override
  public void handleFault(InvocationInfo info, Throwable t) {
    handleFaultCommon(info, t);
  }

  /**
   * Names derive from info.serviceName, so "ORDERS" yields ORDERSPortType, ORDERSBinding and
   * ORDERSPort, while the service element name and namespace come from the request message. The
   * location URL is the request path; ServletWsdlCreator, for one, throws on a null location URL
   * when emitting.
   */
  protected void initWsdlCreator(WsdlCreator creator, InvocationInfo info, IRequestMessage requestMessage, boolean addSoapAction,
      Properties serviceUDAs, Properties endpointUDAs) {
    creator.setTargetNamespace(requestMessage.getServiceNamespace());
    creator.setPortTypeName(info.serviceName + "PortType");
    creator.setBindingName(info.serviceName + "Binding");
    creator.setServiceElementName(requestMessage.getServiceName());
    creator.setServicePortName(info.serviceName + "Port");
    creator.setLocationUrl(requestMessage.getRequestPath());
    creator.setAddSoapAction(addSoapAction);
    creator.setServiceUDAs(serviceUDAs);
    creator.setEndpointUDAs(endpointUDAs);
  }

  @Override
  protected void doDiscovery(InvocationInfo info, IRequestMessage requestMessage, MessageServiceBase service) throws Throwable {

    AgentConfigurationBase agentConfig = service.getAgentConfiguration();

    // Checked before the discovery object or cache, so a disabled service costs nothing further.
    if (service.isDiscoveryOff())
      return;

    // Get the discovery Object
    IDiscovery discovery = agentConfig.getDiscoveryObject();

    // A missing discovery object is not an error: it is logged at FINEST only and the call
    // returns.
    if (null == discovery) {
      if (handlerLogger.isLoggable(Level.FINEST))
        handlerLogger.log(Level.FINEST, "No discovery object present - Cannot do discovery");
      return;
    }

    // Should we send a discovery message
    String cacheKey = getDiscoveryCacheKey(info);

    // The subclass key decides which calls count as the same service; a repeated key lets the
    // helper skip resending.
    boolean sendDiscovery = DiscoveryHelper.shouldSendDiscovery(cacheKey, discovery);

    // Check whether we should send a discovery message
    if (sendDiscovery) {

      // Get WSDL creator for this genre
      WsdlCreator creator = WsdlCreatorFactory.getInstance().getWsdlCreator(epGenre);


      // Only an Axis creator for an export endpoint takes its transport from the request protocol;
      // other creators keep their own.
      if (creator instanceof AxisWsdlCreator && epGenre.equals(EndpointGenre.WTC_EXPORT)){
        ((AxisWsdlCreator) creator).setTransport(requestMessage.getProtocol());
      }


      // Whether SOAP actions appear depends on the endpoint genre and the agent's extension
      // properties.
      boolean addSoapAction = Utils.shallAddSoapAction(epGenre, service.getAgentConfiguration().getExtensionProps());
      // Initialize the WSDL creator with stuff from this message
      initWsdlCreator(creator, info, requestMessage, addSoapAction, null, null);

      // Generate the WSDL
      String wsdlText = DiscoveryHelper.getWSDL(info.getWsdlInterface(), serviceGenre, epGenre, creator, false);

      // Send the discovery message
      DiscoveryHelper.sendDiscoveryMsg(service, epGenre.getProbeType(), serviceGenre, epGenre, wsdlText, null, true, service.getAgentConfiguration().getManagementRequested(), null);
    }
  }

  @Override
  protected IRequestMessage createRequestMessage(InvocationInfo info, PreprocessorContext requestPContext) throws Throwable {

    // The request path comes from the subclass, while the request URI is built from the genre and
    // service name alone.
    DetectionMode mode = getDetectionMode(info);

    MessageServiceBase service = (MessageServiceBase) info.getService();
    AgentConfigurationBase agentConfig = service.getAgentConfiguration();

    String requestPath = getRequestPath(info);

    String requestUri = Utils.constructRequestPath(epGenre, info.serviceName);

    // isTuxedoCalling tells the message which direction the call runs; TuxedoCallWtcHandler
    // overrides this method to add an ECID header.
    return new WtcRequestMessage(info, epGenre, agentConfig, getCDI(info), HostPort.getLocalIPAddress(),
        info.interactionId, info.clientInteractionId, mode, requestPath, requestUri, isTuxedoCalling());
  }

  @Override
  protected IResponseMessage createResponseMessage(InvocationInfo info, Object result) throws Throwable {
    // The processor must already be stored in info under "MESSAGE_PROCESSOR"; its
    // shouldCollectMessages flag controls whether message content is captured.
    IMessageProcessor processor = (IMessageProcessor)info.get("MESSAGE_PROCESSOR");
    String operationName = info.operationName;
    String operationNs = info.operationNamespace;

    return new WtcResponseMessage(operationName, operationNs, epGenre, processor.shouldCollectMessages());
  }

  @Override
  protected IResponseMessage createFaultMessage(InvocationInfo info, Object result) throws Throwable {
    IMessageProcessor processor = (IMessageProcessor)info.get("MESSAGE_PROCESSOR");
    boolean getMsgContent = processor.shouldCollectMessages();
    // On the fault path the result is the thrown object, so it is cast to Throwable.
    return new WtcFaultMessage((Throwable)result, epGenre, getMsgContent);
  }

  /**
   * Key format is per subclass, e.g. service name plus access point IDs for tpcall.
   */
  abstract protected String getDiscoveryCacheKey(InvocationInfo info);

  protected abstract String getRequestPath (InvocationInfo info);

  protected abstract boolean isTuxedoCalling ();
}
