/*
 * Builds a request record from a wrapped SOAP message context: the constructor checks its
 * arguments, copies transport and operation details, turns each MIME header into a prefixed
 * message header, picks the SOAPAction, charset and content type with fallbacks, and reads the
 * body only when collection is enabled. The private helpers run in a fixed order inside the
 * constructor, and addMessageHeaders depends on the protocol field already being set. setContent
 * lets callers replace the body afterwards.
 */
package com.raldevik.nanoagent.jaxrpc;

import com.raldevik.nanoagent.context.MTOMessageContext;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.messages.HttpAwareRequestMessage;
import com.raldevik.nanoagent.messaging.messages.MessageContentBase;
import com.raldevik.nanoagent.utils.ObserverRuntimeException;
import com.raldevik.util.StringUtil;
import com.raldevik.util.nanoagent.EndpointGenre;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.TransformerException;

/**
 * This class implements the functions defined in the IRequestMessage interface. This contains the
 * relevant information from SOAP request message.
 *
 */
public class JaxRpcRequestMessage extends HttpAwareRequestMessage {

    public static final String SOAP_ACTION_HDR_NAME = "SOAPAction";

    /**
     * Instantiates a <code>JaxRpcRequestMessage</code> object.
     *
     * @param messageContext MTOMessageContext object
     * @param genre EndpointGenre object
     * @param messageId String object
     * @param mode DetectionMode object
     * @param interactionId String object
     * @param cliIntId String object
     * @param config AgentConfigurationBase object
     * @param caller CallerDependencyInfo object
     */
    public JaxRpcRequestMessage(MTOMessageContext messageContext, EndpointGenre genre, String messageId, DetectionMode mode,
            String interactionId, String cliIntId, AgentConfigurationBase config, CallerDependencyInfo caller) {
        super(genre, messageId);

        if (null == messageContext) {
            throw new IllegalArgumentException("Argument passed is null, messageContext");
        }
        if (null == mode) {
            throw new IllegalArgumentException("Argument passed is null, detectionMode");
        }
        // Only the case where both ids are null is rejected; either one alone is enough.
        if (null == interactionId && null == cliIntId) {
            throw new IllegalArgumentException("Argument passed is null, interactionId AND clientInterationId");
        }

        // config must be non-null here; its extension properties are passed on to the content
        // reader at the end of the constructor.
        Map extensionProps = config.getExtensionPropMap();
        setRequestFromServlet(messageContext);
        // protocol has to be assigned before addMessageHeaders runs, because that method chooses
        // the header prefix from it.
        protocol = messageContext.getProtocol();
        applicationProtocol = messageContext.getApplicationProtocol();
        SOAPMessage soapMsg = messageContext.getSOAPMessage();
        MimeHeaders mh = null;
        if (soapMsg != null) {
            mh = soapMsg.getMimeHeaders();
            addMessageHeaders(mh);
            setSoapAction(mh);
        }

        reqIsOneway = messageContext.isOneway();
        String charset = messageContext.getCharset();

        // When the context gives no charset, the SOAP message's CHARACTER_SET_ENCODING property is
        // used; UTF-8 is used when there is no SOAP message or reading the property throws.
        if (StringUtil.isEmpty(charset)) {

            try {
                if (soapMsg != null) {
                    charset = (String) soapMsg.getProperty(SOAPMessage.CHARACTER_SET_ENCODING);
                } else {
                    charset = "UTF-8";
                }
            } catch (Throwable e) {
                charset = "UTF-8";
            }
        }

        contentType = messageContext.getContentType();
        
        // Falls back to the first Content-Type MIME header, keeping only the part before its first
        // semicolon, e.g. "text/xml; charset=utf-8" becomes "text/xml".
        if ((contentType == null || contentType.trim().equals(""))&&(mh != null)) {
    		String[] content_typeHeaders = mh.getHeader("Content-Type");
    		 if (content_typeHeaders != null && content_typeHeaders.length != 0) {
    	        	contentType = mh.getHeader("Content-Type")[0].split(";")[0];
    	        }
        }    
        
        // Applies when neither the context nor the headers supplied a content type; a blank value
        // from the context with no MIME headers is kept as it is.
        if (contentType == null) {
        	contentType = "text/xml";        
        }
        
        setDependencyInfo(mode, interactionId, cliIntId, messageContext);
        // Must run before the check below, which reads the collection flag this call sets from the
        // configuration and caller.
        setShouldCollectMessages(config, caller);

        // The body is read only when collection is enabled and a SOAP message exists, so otherwise
        // content keeps whatever value the base class gave it.
        if (shouldCollectMessages() && messageContext.getSOAPMessage() != null) {
            getContent(messageContext, charset, extensionProps);
        }
    }

    /**
     * Reads the message content from the message context through Utils
     *
     * @param messageContext
     * @param charset
     * @param extensionProps
     */
    private void getContent(MTOMessageContext messageContext, String charset, Map extensionProps) {
        try {
            // The three checked failures are rethrown unchecked, so the constructor fails rather
            // than producing a message without its body.
            content = Utils.fastMessageContentFromBytes(this, messageContext, charset, extensionProps);
        } catch (IOException e) {
            throw new ObserverRuntimeException(" Error in instantiating request", e);
        } catch (SOAPException e) {
            throw new ObserverRuntimeException(" Error in instantiating request", e);
        } catch (TransformerException e) {
            throw new ObserverRuntimeException(" Error in instantiating request", e);
        }

    }

    /**
     * Set the dependency information fields
     *
     * @param mode
     * @param interactionId
     * @param cliInterationId
     * @param messageContext
     */
    private void setDependencyInfo(DetectionMode mode, String interactionId, String cliInterationId,
            MTOMessageContext messageContext) {

        this.mode = mode;
        this.interactionId = interactionId;
        this.clientInteractionId = cliInterationId;
        operationName = messageContext.getOperationName();
        operationNamespace = messageContext.getOperationNamespace();
        serviceName = messageContext.getServiceName();
        serviceNamespace = messageContext.getServiceNamespace();

    }

    /**
     * Set the SOAP action value
     *
     * @param mh
     */
    private void setSoapAction(MimeHeaders mh) {
        if (null != mh) {
            String[] soapActionHeaders = mh.getHeader(SOAP_ACTION_HDR_NAME);
            // Only the first SOAPAction value is kept; an empty string marks headers without that
            // entry, while soapAction is left untouched when there are no headers at all.
            if (soapActionHeaders != null && soapActionHeaders.length != 0) soapAction = soapActionHeaders[0];
            else soapAction = "";
        }
    }

    /**
     * This method iterates through all headers and adds them to the message.
     */
    private void addMessageHeaders(MimeHeaders mh) {
        String prefix;

        if (null != mh) {

            prefix = "httpHeader:";
            // For example, a "Content-Type" header becomes "httpHeader:Content-Type", or
            // "jmsHeader:Content-Type" when the protocol is exactly "JMS".
            if (protocol != null && protocol.equals("JMS")) {
                prefix = "jmsHeader:";
            }

            Iterator hi = mh.getAllHeaders();
            while (hi.hasNext()) {
                MimeHeader header = (MimeHeader) hi.next();
                // Repeated headers with the same name are each added in iteration order.
                this.addMessageHeader(prefix + header.getName(), header.getValue());
            }
        }

    }

    /**
     * @param contentBytes The content to set.
     * @param contentCharset The charset of the content.
     */
    public void setContent(byte[] contentBytes, String contentCharset) {
        // Replaces any content read by the constructor.
        content = new MessageContentBase(contentBytes, contentCharset);
    }

}
