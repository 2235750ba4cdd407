/*
 * Builds a response message for a SOAP invocation from its invocation info. The constructor picks
 * the charset, copies the SOAP message's MIME headers into prefixed message headers, and stores
 * the envelope text as the content. When attachments stream, or the captured text goes over the
 * size limit, it stores a fixed placeholder envelope instead. Any failure while reading the
 * content is wrapped in ObserverRuntimeException.
 */
package com.raldevik.nanoagent.jaxws.jrf.messages;

import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.jaxrpc.Utils;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.messages.BasicResponseMessage;
import com.raldevik.nanoagent.messaging.messages.MessageContentBase;
import com.raldevik.nanoagent.utils.ObserverRuntimeException;
import com.raldevik.util.StringUtil;
import com.raldevik.util.nanoagent.EndpointGenre;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPMessage;

public class JrfResponseMessage extends BasicResponseMessage {
	
	/**
	 * Handles logging
	 */
	protected static final Logger logger = Trace.getLogger(Trace.FunctionalArea.HANDLER, EndpointGenre.JRF.getShortGenreId());
	
	/**
	 * Stored as the content, in place of the real envelope, when the invocation info marks
	 * attachment streaming.
	 */
	private static final String STREAMING_ATTACHMENT_MESSAGE =
        "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
        "<soap:Body soap:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
        "Streaming attachment message capturing is currently not supported.</soap:Body>" +
        "</soap:Envelope>";
	
	/**
	 * The single %d is filled with the configured size limit when the captured envelope is too
	 * large.
	 */
	private static final String LARGE_MESSAGE =
        "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
        "<soap:Body soap:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
        "Message is too large to capture.  Max size capacity: %d.</soap:Body>" +
        "</soap:Envelope>";

	/**
	 * Constructor
	 * 
	 * @param info The invocation info object
	 * @param config - the latest agent configuration
	 * @param getMsgContent - whether to get the message content
	 * @param epGenre - endpoint genre
	 */
	public JrfResponseMessage(InvocationInfo info, AgentConfigurationBase config, boolean getMsgContent, EndpointGenre epGenre) {
		super(epGenre);
		
        // Checked before the try block, so a null info surfaces as IllegalArgumentException and is
        // not wrapped.
        if (null == info) {
            throw new IllegalArgumentException("Argument passed is null, info");
        }

        // Falls back to UTF-8 when no charset was recorded or it is empty; the reader below uses
        // this charset.
        String charset = (String)info.get("CHARSET");
        if(StringUtil.isEmpty(charset)) {
            charset = "UTF-8";
        }
		
		// Set for every response, whether or not content is captured.
		contentType = "text/xml";
		
		try {
            if (getMsgContent) {
                // With no configuration, an empty map is used, so the size-limit lookups below see
                // no extension properties.
                Map extProps = config == null ? new HashMap() : config.getExtensionPropMap();
                SOAPMessage soapMsg = (SOAPMessage) info.get("SOAP_MESSAGE");
                if (soapMsg != null) {
                    MimeHeaders mh = soapMsg.getMimeHeaders();
                    addMessageHeaders(mh);
                    // Defaults to false when the flag is absent from the info.
                    boolean attachmentStreaming = info.get("ATTACHMENT_STREAMING", Boolean.FALSE);
                    if (attachmentStreaming) {
                        content = new MessageContentBase(STREAMING_ATTACHMENT_MESSAGE);
                    } else {
                        soapMsg.getSOAPBody();
                    	String soapEnv = Utils.readSourceAsLimitedSizeXmlString(soapMsg.getSOAPPart().getContent(), genre, extProps, false, charset);
                        // The reader returns the LARGE_MESSAGE_DETECTED marker instead of the text
                        // when the envelope is over the limit. With a limit of 1000, for example,
                        // the content becomes the LARGE_MESSAGE envelope reading "Max size
                        // capacity: 1000." A null result is stored unchanged.
                        if (soapEnv != null && soapEnv.equals(Utils.LARGE_MESSAGE_DETECTED)) {
                        	int sizeLimit = com.raldevik.nanoagent.utils.Utils.getSizeLimit(genre, extProps);
                            soapEnv = String.format(LARGE_MESSAGE, sizeLimit);
                        }
                        content = new MessageContentBase(soapEnv);
                     }
                }
            }
        } catch (Exception e) {
            // Wraps checked SOAP API failures and any runtime failure alike, so callers see one
            // unchecked exception type for content capture.
            throw new ObserverRuntimeException(
                    "Exception thrown while attempting to gather SOAPMessage's content", e);
        }
	}

    /**
     * Traverses over the <code>MimeHeaders</code> object of the <code>SOAPMessage</code>,
     * and adds each header as a message header.
     * 
     * @param mh - <code>MimeHeaders</code> object to process
     */
    private void addMessageHeaders(MimeHeaders mh) {
        // A null header set adds no headers.
        if (null != mh) {
            String prefix = "httpHeader:";
            // Names get "jmsHeader:" when the inherited protocol is JMS and "httpHeader:"
            // otherwise; Content-Type, for example, becomes "httpHeader:Content-Type".
            if (protocol != null && protocol.equals("JMS")) {
                prefix = "jmsHeader:";
            }
            
            Iterator hi = mh.getAllHeaders();
            while (hi.hasNext()) {
                MimeHeader header = (MimeHeader) hi.next();
                addMessageHeader(prefix + header.getName(), header.getValue());
            }
        }
    }
}
