/*
 * Extends GenericServletMessageContext and overrides only the response headers. It reports the
 * response's character encoding, the locale's display name and the locale's language code,
 * skipping each one that is null.
 */
package com.raldevik.nanoagent.servlet.messages;

import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.configuration.servlet.ServletApplicationConfiguration;
import com.raldevik.nanoagent.messaging.core.IMessageProcessor;
import com.raldevik.nanoagent.messaging.core.MessageServiceBase;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

public class WasServletMessageContext extends GenericServletMessageContext {
	public WasServletMessageContext(MessageServiceBase service, IMessageProcessor processor, ServletRequest request, ServletResponse response,
			AgentConfigurationBase agentConfig, ServletApplicationConfiguration appConfig, String frameworkType) {
		super(service, processor, request, response, agentConfig, appConfig, frameworkType);
	}

	public WasServletMessageContext(MessageServiceBase service, IMessageProcessor processor, ServletRequest request, ServletResponse response,
			AgentConfigurationBase agentConfig, ServletApplicationConfiguration appConfig, String frameworkType, String endPointAddress) {
		super(service, processor, request, response, agentConfig, appConfig, frameworkType, endPointAddress);
	}

	@Override
	public Map getHeadersForResponseMessage() {
		// A new map is built on each call, and it is empty when there is no response.
		// getDisplayName uses the JVM default locale, so en_US may read "English (United States)",
		// while Language is the code "en".
		Map properties = new HashMap();
		HttpServletResponse servletResponse = this.getServletResponse();
		if (null != servletResponse) {
			if (servletResponse.getCharacterEncoding() != null) {
				properties.put("Character-Encoding", servletResponse.getCharacterEncoding());
			}

			if (servletResponse.getLocale() != null) {
				properties.put("Locale", servletResponse.getLocale().getDisplayName());
				properties.put("Language", servletResponse.getLocale().getLanguage());
			}
		}

		return properties;
	}
}
