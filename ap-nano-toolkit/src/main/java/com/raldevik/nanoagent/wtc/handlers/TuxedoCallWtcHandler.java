package com.raldevik.nanoagent.wtc.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.core.MessageServiceBase;
import com.raldevik.nanoagent.messaging.messages.IRequestMessage;
import com.raldevik.nanoagent.preprocessors.PreprocessorContext;
import com.raldevik.nanoagent.utils.HostPort;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.nanoagent.wtc.bootstrap.TuxedoCallWtcCommonInfo;
import com.raldevik.nanoagent.wtc.message.WtcRequestMessage;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ServiceGenre;

/**
 * TuxedoCallWtcHandler is the handler for the TuxedoCallWtc interception point,
 * which corresponds to an export service
 *
 */
public class TuxedoCallWtcHandler extends BaseWtcHandler implements TuxedoCallWtcCommonInfo  {

  /**
   * The TuxedoCallWtc point is an export endpoint in the WTC service genre.
   */
  public TuxedoCallWtcHandler () {
    init(EndpointGenre.WTC_EXPORT, ServiceGenre.WTC_SERVICE);
  }

  /**
   * Create a request message from info retrieved from InvocationInfo
   *
   */
  @Override
  protected IRequestMessage createRequestMessage(InvocationInfo info, PreprocessorContext rPContext) throws Throwable {

    DetectionMode mode = getDetectionMode(info);

    MessageServiceBase service = (MessageServiceBase) info.getService();
    AgentConfigurationBase agentConfig = service.getAgentConfiguration();

    String requestPath = getRequestPath(info);

    String requestUri = Utils.constructRequestPath(epGenre, info.serviceName);

    WtcRequestMessage requestMessage = new WtcRequestMessage(info, epGenre, agentConfig, getCDI(info), HostPort.getLocalIPAddress(),
        info.interactionId, info.clientInteractionId, mode, requestPath, requestUri, isTuxedoCalling());

    // Only this handler attaches the ECID header. The value must be a String or null, because of
    // the cast.
    requestMessage.addECIDHeader((String)info.get("ECID"));

    return requestMessage;
  }

  /**
   * Get the OS address of the physical box and the port for the WTC domain (not the Tux domain)
   * concatenated with the service name
   *
   * @param info The InvocationInfo object
   * @return The request path in the standard format
   */
  @Override
  protected String getRequestPath (InvocationInfo info) {

    // LOCAL_DOMAIN_PORT must be a numeric String; parseInt throws NumberFormatException otherwise.
    // The host is always this machine's address, so port "7001" and service TOUPPER yield a local
    // URL on 7001 ending in TOUPPER.
    final HostPort wtcHostPort = new HostPort(HostPort.getLocalIPAddress(), Integer.parseInt((String)info.get("LOCAL_DOMAIN_PORT")), "apwtc");
    return Utils.constructEpUrl(epGenre, wtcHostPort, info.serviceName);
  }

  /**
   * Retrieve a key for checking the service's presence in the local discovery cache. Done by appending the service name,
   * service namespace, and port for the WTC gateway
   *
   * @param info The InvocationInfo object
   * @return The key to use for the local discovery cache
 */
  @Override
  protected String getDiscoveryCacheKey(InvocationInfo info) {

    StringBuilder builder = new StringBuilder();

    // The key uses the service namespace and the local domain port, so one service exposed on two
    // WTC ports is discovered twice.
    builder.append(info.serviceName).append(info.serviceNamespace).append(info.get("LOCAL_DOMAIN_PORT"));

    return builder.toString();
  }

  @Override
  protected boolean isTuxedoCalling () {
    // true marks the tuxedo-calling direction for the request message.
    return true;
  }
 }
