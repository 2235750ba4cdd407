/*
 * Builds the response-side observed message from a ServletMessageContext and the invocation info.
 * The status is "500" with the fault flag when the context reports a fault, and "200" otherwise.
 * When MESSAGE_COLLECTION_ENABLED is set, it records headers and a body. A fault body is a SOAP
 * fault built from the stored Throwable and status code, followed by any captured ADF UI
 * exceptions in CDATA blocks. A non-fault body is the subclass's response bytes.
 */
package com.raldevik.nanoagent.servlet.messages;

import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.messages.BasicResponseMessage;
import com.raldevik.nanoagent.messaging.messages.MessageContentBase;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.util.nanoagent.EndpointGenre;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServletResponseMessage extends BasicResponseMessage {
	private static boolean _apDoNotTranslate;
	protected static final String CLASS_NAME;
	protected static final Logger logger;

	/**
	 * With a null config nothing beyond the genre is set: no status, headers or content.
	 */
	public ServletResponseMessage(final ServletMessageContext messageContext, EndpointGenre genre, final AgentConfigurationBase config, InvocationInfo info) {
		super(genre);
		if (config != null) {
			Map extProps = config.getExtensionPropMap();
			// Status follows only the fault flag, not the real response code. A 404 without a
			// detected fault is still reported as "200".
			if (messageContext.isFaultDetected()) {
				this.setIsFault(true);
				this.setResponseStatus("500");
			} else {
				this.setResponseStatus("200");
			}

			if (info.get("MESSAGE_COLLECTION_ENABLED", Boolean.valueOf(false))) {
				if (logger.isLoggable(Level.FINER)) {
					logger.log(Level.FINER, "Collecting message in response for " + messageContext.getEndpointAddress());
				}

				this.addMessageHeaders(messageContext, info);
				if (messageContext.isFaultDetected()) {
					try {
						StringBuilder sb = new StringBuilder();
						// The fault cause is optional; any non-Throwable value under this key is
						// treated as no cause.
						Throwable t = info.get("SERVLET_FAULT_DETECTED") instanceof Throwable ? (Throwable) info.get("SERVLET_FAULT_DETECTED") : null;
						Integer responseCode = messageContext.getResponseCode();
						String message = null;
						// Only error codes get a message. For example, 404 gives "Response status
						// code: 404", while 302 or a null code leaves the message null.
						if (responseCode != null && responseCode >= 400 && responseCode < 600) {
							message = "Response status code: " + responseCode.toString();
						}

                        sb.append(Utils.createSOAPFault("Method.InvocationFault", message, t, false));

						String adfuiException = (String)info.get("ADFUI_UNHANDLED_EXCEPTION");
						if (adfuiException != null) {
							sb.append("<adfuiRuntimeException>\n<![CDATA[");
							// Any "]]>" inside the text would end the CDATA section early, so it
							// is replaced with "___" before wrapping.
							sb.append(adfuiException.replace("]]>", "___"));
							sb.append("]]></adfuiRuntimeException>\n");
						}

						// List elements must be Throwables. Null elements, and those whose stack
						// trace string is null, are skipped.
						List adfuiExceptions = (List)info.get("ADFUI_EXCEPTIONS");
						if (adfuiExceptions != null) {
							for(int i = 0; i < adfuiExceptions.size(); ++i) {
								Throwable adfuiThrowable = (Throwable)adfuiExceptions.get(i);
								if (adfuiThrowable != null) {
									String adfuiThrowableString = com.raldevik.util.Utils.getErrorStackTrace(adfuiThrowable);
									if (adfuiThrowableString != null) {
										sb.append("<adfuiRuntimeException>\n<![CDATA[");
										sb.append(adfuiThrowableString.replace("]]>", "___"));
										sb.append("]]></adfuiRuntimeException>\n");
									}
								}
							}
						}

						String responseMessage = sb.toString();
						responseMessage = Utils.resolveJdkBug(responseMessage);
						this.content = new MessageContentBase(responseMessage.getBytes("UTF-8"), "UTF-8");
					} catch (Exception e) {
						logger.log(Level.FINER, "Exception caught while attempting to get and set bytes for response's empty SOAPFault", e);
					}
				} else {
					this.getContent(messageContext, "UTF-8", extProps);
				}
			}
		}

	}

	private void getContent(ServletMessageContext messageContext, final String charset, final Map extProps) {
		byte[] bytes = messageContext.getResponseMessageContentBytes(charset);
		this.content = new MessageContentBase(bytes, charset);
	}

	/**
	 * Adds the subclass headers first, then the status code when set, then every non-null entry of
	 * the application session map. All of them carry the same prefix.
	 */
	private void addMessageHeaders(ServletMessageContext messageContext, InvocationInfo info) {
		String prefix = "raldevikObservedMessageHeader:";
		Map properties = messageContext.getHeadersForResponseMessage();
		Iterator it = properties.keySet().iterator();

		String key;
		String value;
		while (it.hasNext()) {
			key = (String) it.next();
			value = properties.get(key).toString();
			this.addMessageHeader(prefix + key, value);
		}

		Integer responseCode = messageContext.getResponseCode();
		if (responseCode != null) {
			this.addMessageHeader(prefix + "Response_Status_Code", Integer.toString(responseCode));
		}

		Map applSessionMap = (Map)info.get("APPL_SESSION_MAP");
		if (applSessionMap != null) {
			it = applSessionMap.entrySet().iterator();

			while(it.hasNext()) {
				Map.Entry entry = (Map.Entry)it.next();
				// Session-map values are cast to String, so any non-String value throws
				// ClassCastException.
				if (entry.getValue() != null) {
					value = (String)entry.getValue();
					this.addMessageHeader(prefix + entry.getKey(), value);
				}
			}

		}
	}

	static {
		CLASS_NAME = ServletResponseMessage.class.getName();
		logger = Trace.getLogger(Trace.FunctionalArea.HANDLER, EndpointGenre.SIMPLE_SERVLET.getShortGenreId());
	}
}
