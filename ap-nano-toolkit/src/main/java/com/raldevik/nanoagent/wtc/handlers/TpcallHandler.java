package com.raldevik.nanoagent.wtc.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.nanoagent.wtc.bootstrap.TpcallCommonInfo;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ServiceGenre;

/**
 * TpcallHandler is the handler called for the 'tpcall' interception point,
 * which corresponds to an import service
 *
 */
public class TpcallHandler extends BaseWtcHandler implements TpcallCommonInfo {

  public TpcallHandler () {
    // The tpcall point is an import endpoint in the WTC service genre.
    init(EndpointGenre.WTC_IMPORT, ServiceGenre.WTC_SERVICE);
  }

  /**
   * Get the OS address of the physical box and the local access point concatenated with the remote access point
   * and the service name
   *
   * @param info The InvocationInfo object
   * @return The request path in the standard format
   */
  @Override
  protected String getRequestPath (InvocationInfo info) {

    StringBuilder builder = new StringBuilder ();
    // The path segment is local id, "_", remote id, "/", service, e.g. "LAP1_RAP2/TOUPPER";
    // constructEpUrl then adds the host and port.
    builder.append (info.get("LOCAL_ACCESS_POINT_ID")).append("_").append(info.get("REMOTE_ACCESS_POINT_ID")).append("/").append(info.serviceName);

    return Utils.constructEpUrl(epGenre, getHostPort(info), builder.toString());
  }

  /**
   * Retrieve a key for checking the service's presence in the local discovery cache. Done by appending the service name,
   * operation namespace, and the local and remote access point IDs.
   *
   * @param info The InvocationInfo object
   * @return The key to use for the local discovery cache
   */
  @Override
  protected String getDiscoveryCacheKey (InvocationInfo info) {

    StringBuilder builder = new StringBuilder ();

    // The key includes both access point ids, so the same service reached through another access
    // point pair is discovered separately.
    builder.append(info.serviceName).append(info.operationNamespace).append(info.get("LOCAL_ACCESS_POINT_ID")).
	append(info.get("REMOTE_ACCESS_POINT_ID"));

    return builder.toString();
  }

  @Override
  protected boolean isTuxedoCalling () {
    // false marks WTC calling outward, as opposed to the tuxedo-calling handlers.
    return false;
  }

}
