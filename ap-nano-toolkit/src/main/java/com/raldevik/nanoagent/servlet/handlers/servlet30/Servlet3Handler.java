package com.raldevik.nanoagent.servlet.handlers.servlet30;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.servlet.handlers.ServletHandlerBase;

import javax.servlet.http.HttpServletResponse;

/**
 * Servlet handler of Servlet 3 containers. A request that went asynchronous is reported once, when
 * its AsyncContextListener sees the async context end, not when the servlet's service method returns.
 */
public class Servlet3Handler extends ServletHandlerBase {

  /**
   * When the servlet returns after startAsync, only the caller is given up: the servlet action pops
   * it on this thread, and the listener reports the response later from the thread that completes
   * the request (SERVLET_RESPONSE_ASYNC_MODE set).
   */
  @Override
  public void handleResponse(InvocationInfo info, Object result) {
    boolean asyncResponse = Boolean.TRUE.equals(info.get("SERVLET_RESPONSE_ASYNC_MODE"));
    if (Boolean.TRUE.equals(info.get("SERVLET_ENTER_ASYNC_MODE")) && !asyncResponse) {
      info.remove("CALLER_SET");
      return;
    }
    if (!asyncResponse) {
      invocationInfoLocal.remove();
    }
    super.handleResponse(info, result);
  }

  /**
   * Servlet 3 responses tell their status themselves.
   */
  @Override
  protected Integer getResponseStatusCode(HttpServletResponse servletResponse) {
    Integer status = super.getResponseStatusCode(servletResponse);
    return status != null ? status : Integer.valueOf(servletResponse.getStatus());
  }
}
