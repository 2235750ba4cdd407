package com.raldevik.nanoagent.wtc.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.utils.HostPort;
import com.raldevik.nanoagent.wtc.bootstrap.WtcCallTuxedoCommonInfo;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ServiceGenre;

/***
 * WtcCallTuxedo is the handler class used for the 'WTC.WTCCall', which corresponds to an
 * import service in the 'WTC Calling Tuxedo' direction.
 * The request path has the form tuxedo://host:port/service.
 */
public class WtcCallTuxedoHandler extends BaseWtcHandler implements WtcCallTuxedoCommonInfo {

  private static final String TUXEDO_URL_SCHEME = "tuxedo";

  public WtcCallTuxedoHandler () {
    init(EndpointGenre.WTC_IMPORT, ServiceGenre.WTC_SERVICE);
  }


  /**
   * Get the tuxedo host and port from TARGET_IP_ADDRESS
   * concatenated with the service name
   *
   * @param info The InvocationInfo object
   * @return The request path in the standard format
   */
  @Override
  protected String getRequestPath(InvocationInfo info) {

    StringBuilder builder = new StringBuilder();

    builder.append(TUXEDO_URL_SCHEME).append("://").append(info.get("TARGET_IP_ADDRESS")).append("/").append(info.serviceName);

    return builder.toString();
  }

  @Override
  protected String getDiscoveryCacheKey(InvocationInfo info) {
    // doDiscovery throws here unless discovery is off or no discovery object is configured.
    throw new UnsupportedOperationException();
  }

  /**
   * Builds the host and port from TARGET_IP_ADDRESS, given as host:port.
   */
  @Override
  protected HostPort getHostPort(InvocationInfo info) {
    // The value must be exactly "host:port". Without a colon, index 1 is out of range, and an IPv6
    // literal splits into more than two pieces.
    String[] tuxedoHostPort = ((String)info.get("TARGET_IP_ADDRESS")).split(":");
    return new HostPort(tuxedoHostPort[0], Integer.parseInt(tuxedoHostPort[1]), "RaldeVikObservedMessage");
  }

  @Override
  protected boolean isTuxedoCalling () {
    // false marks the WTC-calling-Tuxedo direction for the request message.
    return false;
  }
}
