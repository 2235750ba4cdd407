package com.raldevik.nanoagent.servlet.websphere.handlers;

import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.configuration.servlet.ServletApplicationConfiguration;
import com.raldevik.nanoagent.messaging.core.IMessageProcessor;
import com.raldevik.nanoagent.messaging.core.MessageServiceBase;
import com.raldevik.nanoagent.servlet.handlers.ServletHandlerBase;
import com.raldevik.nanoagent.servlet.messages.ServletMessageContext;
import com.raldevik.nanoagent.servlet.messages.WasServletMessageContext;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet handler of the WebSphere servlet action: the server's own response classes, so the
 * response headers and status come from the servlet API alone.
 */
public class WasServletHandler extends ServletHandlerBase {

  @Override
  protected ServletMessageContext createServletMessageContext(MessageServiceBase service, IMessageProcessor processor,
      ServletRequest request, ServletResponse response, AgentConfigurationBase agentConfig,
      ServletApplicationConfiguration appConfig, String frameworkType, String endPointAddress) {
    return new WasServletMessageContext(service, processor, request, response, agentConfig, appConfig, frameworkType,
        endPointAddress);
  }

  @Override
  protected Integer getResponseStatusCode(HttpServletResponse servletResponse) {
    return servletResponse.getStatus();
  }
}
