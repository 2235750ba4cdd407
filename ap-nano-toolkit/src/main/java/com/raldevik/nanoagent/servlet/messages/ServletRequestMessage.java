/*
 * Builds the request-side observed message from a ServletMessageContext. The constructor first
 * rejects a null context, a null detection mode, or the case where both interaction ids are null.
 * It then copies the endpoint and front-end addresses, HTTP method, SOAP action, client address,
 * and the service and operation names and namespaces from the context and its HttpServletRequest.
 * Headers and body are collected only when the invocation info's MESSAGE_COLLECTION_ENABLED flag
 * is true, and the body is always read as UTF-8.
 */
package com.raldevik.nanoagent.servlet.messages;

import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.context.MTOMessageContext;
import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.messages.BasicRequestMessage;
import com.raldevik.nanoagent.messaging.messages.MessageContentBase;
import com.raldevik.nanoagent.messaging.messages.WebMethod;
import com.raldevik.util.UriCanonicalizer;
import com.raldevik.util.nanoagent.EndpointGenre;

import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class ServletRequestMessage extends BasicRequestMessage {
	private static boolean _apDoNotTranslate;
	protected static final String CLASS_NAME;
	protected static final Logger logger;
	public static final String SOAP_ACTION_HDR_NAME = "SOAPAction";
	private static final String HASHED_OUT_STRING = "##########";
	private String rawServiceName;
	private String rawOperationName;

	/**
	 * Besides the checked arguments, config and info are dereferenced without checks, so they must
	 * be non-null. The context must also wrap an HttpServletRequest.
	 */
	public ServletRequestMessage(final ServletMessageContext messageContext, EndpointGenre genre, String messageId, DetectionMode detectionMode, final String interactionId,
			final String cliIntId, final String userId, final String sessionId, final AgentConfigurationBase config, InvocationInfo info) {
		super(genre, messageId);
		if (null == messageContext) {
			throw new IllegalArgumentException("Argument passed is null, servletRequest");
		} else if (null == detectionMode) {
			throw new IllegalArgumentException("Argument passed is null, detectionMode");
		} else if (null == interactionId && null == cliIntId) {
			throw new IllegalArgumentException("Argument passed is null, interactionId AND clientInteractionId");
		} else {
			super.setUserSession(userId, sessionId);
			Map extensionProps = config.getExtensionPropMap();
			HttpServletRequest request = messageContext.getServletRequest();
			// requestPath holds the canonical endpoint address, while requestUri keeps the raw
			// path exactly as the client sent it.
			this.requestPath = messageContext.getEndpointAddress();
			this.requestUri = request.getRequestURI();
			this.soapAction = "";
			String remoteAddr = request.getRemoteAddr();
			// The literal "none" stands in when the container reports no remote address.
			this.clientAddress = remoteAddr == null ? "none" : remoteAddr;
			this.method = WebMethod.valueOf(request.getMethod());
			String frontEndAddress = messageContext.getFrontEndAddress();
			if (frontEndAddress != null) {
				try {
					// Falls back to the uncanonicalized front-end address when it is not a valid
					// URI. sentToURL stays unset when the context has no front-end address.
					this.sentToURL = UriCanonicalizer.canonicalize(frontEndAddress);
				} catch (URISyntaxException e) {
					this.sentToURL = frontEndAddress;
				}
			}

			this.mode = detectionMode;
			this.interactionId = interactionId;
			this.clientInteractionId = cliIntId;
			this.protocol = messageContext.getProtocol();
			this.applicationProtocol = messageContext.getApplicationProtocol();
			// The fingerprint is the server-side interaction id, so it is null when only a client
			// interaction id was given.
			this.fingerprint = interactionId;
			// Overwrites the empty SOAP action set above with the SOAPAction header, when the
			// request carries one.
			this.setSoapAction(request);
			this.reqIsOneway = false;
			this.contentType = "text/xml";
			// The raw names are captured now so they remain available after the context is
			// discarded, and the getters below return them.
			this.rawServiceName = messageContext.getRawServiceName();
			this.rawOperationName = messageContext.getRawOperationName();
			this.setDependencyInfo(detectionMode, interactionId, cliIntId, messageContext);
			// Collection defaults to off when the flag is absent from the info.
			if (info.get("MESSAGE_COLLECTION_ENABLED", Boolean.valueOf(false))) {
				if (logger.isLoggable(Level.FINER)) {
					logger.log(Level.FINER, "Collecting message in request for " + this.requestPath);
				}

				this.addMessageHeaders(messageContext);
				this.getContent(messageContext, "UTF-8", extensionProps, info);
			}

		}
	}

	/**
	 * Adds the "ap:soapify" header before reading the body bytes from the context subclass.
	 */
	private void getContent(ServletMessageContext messageContext, final String charset, final Map extensionProps, InvocationInfo info) {
		this.addMessageHeader("ap:soapify", "true");
		byte[] bytes = messageContext.getRequestMessageContentBytes(charset, info);
		this.content = new MessageContentBase(bytes, charset);
	}

	private void setDependencyInfo(DetectionMode mode, String interactionId, String cliInterationId, MTOMessageContext messageContext) {
		this.mode = mode;
		this.interactionId = interactionId;
		this.clientInteractionId = cliInterationId;
		this.operationName = messageContext.getOperationName();
		this.operationNamespace = messageContext.getOperationNamespace();
		this.serviceName = messageContext.getServiceName();
		this.serviceNamespace = messageContext.getServiceNamespace();
	}

	/**
	 * A null request leaves soapAction as it was; a missing header resets it to "".
	 */
	private void setSoapAction(HttpServletRequest request) {
		if (null != request) {
			String soapActionHeader = request.getHeader("SOAPAction");
			if (soapActionHeader != null) {
				this.soapAction = soapActionHeader;
			} else {
				this.soapAction = "";
			}
		}

	}

	/**
	 * Copies every context header under the "raldevikObservedMessageHeader:" prefix. Map values
	 * must be non-null, because toString is called on each.
	 */
	private void addMessageHeaders(ServletMessageContext messageContext) {
		String prefix = "raldevikObservedMessageHeader:";
		Map properties = messageContext.getHeadersForRequestMessage();
		Iterator it = properties.keySet().iterator();

		while (it.hasNext()) {
			String key = (String) it.next();
			String value = properties.get(key).toString();
			this.addMessageHeader(prefix + key, value);
		}

	}

	public String getRawServiceName() {
		return this.rawServiceName;
	}

	public String getRawOperationName() {
		return this.rawOperationName;
	}

	static {
		CLASS_NAME = ServletRequestMessage.class.getName();
		logger = Trace.getLogger(Trace.FunctionalArea.HANDLER, EndpointGenre.SIMPLE_SERVLET.getShortGenreId());
	}
}
