/*
 * Builds the agent's record of a JAX-WS response from a message context. For plain-XML contexts,
 * the payload is serialized under a size limit and wrapped in an element named after the operation
 * with a "Response" suffix; a serialization error replaces the payload text instead of failing.
 * For SOAP contexts, the MIME headers are copied as prefixed message headers, and the body is read
 * only when getMsgContent is true. Any failure on the SOAP path becomes an
 * ObserverRuntimeException.
 */
package com.raldevik.nanoagent.jaxws;

import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.context.MTOMessageContext;
import com.raldevik.nanoagent.context.MTOXmlMessageContext;
import com.raldevik.nanoagent.jaxrpc.Utils;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.messages.BasicResponseMessage;
import com.raldevik.nanoagent.messaging.messages.MessageContentBase;
import com.raldevik.nanoagent.utils.ObserverRuntimeException;
import com.raldevik.util.StringUtil;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.text.TextManager;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPMessage;

/**
 * Represents a response received from a service running on an endpoint.
 */
public class JaxwsResponseMessage extends BasicResponseMessage {

    
	private static final TextManager errors = com.raldevik.nanoagent.Package.errors;

	private static final String CLASS_NAME = JaxwsResponseMessage.class.getName();
	protected static final Logger logger = Trace.getLogger(CLASS_NAME);

	private static final String 	XML_HEADER 		= "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>";
	/**
	 * For example, operation "getQuote" and payload P give an ap:getQuoteResponse element
	 * containing P.
	 */
	private static final String 	RESPONSE_XML_TEMPLATE 	= XML_HEADER 	+ "<ap:{0}Response xmlns:ap=\"http://namespace.raldevik.com/amf\">"
																			+ "{1}"
																			+ "</ap:{0}Response>";

    /**
     * Create a new JaxwsResponseMessage representation based on the passed in parameters.
     */
    public JaxwsResponseMessage(MTOMessageContext messageContext,
                                EndpointGenre genre,
                                AgentConfigurationBase config,
                                boolean getMsgContent)
    {
        super(genre);

        if (null == messageContext) throw new IllegalArgumentException(errors.getTextStrict("nullArgument", "messageContext"));

        String charset    = messageContext.getCharset();
        charset           = StringUtil.isEmpty(charset) ? "UTF-8" : charset; // use a default character encoding

        // A null config is tolerated: an empty map stands in for the extension properties.
        Map extProps = config == null ? new HashMap(): config.getExtensionPropMap(); 

        contentType           = messageContext.getContentType();

        if (messageContext instanceof MTOXmlMessageContext){
        	
            MTOXmlMessageContext xmlMessageContext = (MTOXmlMessageContext)messageContext;

            String xmlPayload = "";

            try
            {
				// A null payload yields an empty string, so the content is still the wrapper
				// element with nothing inside it.
				xmlPayload = (xmlMessageContext.getXmlPayload() != null) ? 	
								Utils.readSourceAsLimitedSizeXmlString(xmlMessageContext.getXmlPayload(), genre, extProps):
									"";
            }
            catch (Exception e)
            {
            		// Unlike the SOAP branch, a failure here is logged and recorded as the payload
            		// text rather than thrown.
            		xmlPayload = "Error in serializing the XML Payload due to: " + e.getMessage();
            		logger.log(Level.WARNING, xmlPayload, e);
            }
            
            String message = MessageFormat.format(RESPONSE_XML_TEMPLATE, xmlMessageContext.getOperationName(), xmlPayload);
            content = new MessageContentBase(message);
        }
        else {

            // Any exception here, including runtime ones, is wrapped in an
            // ObserverRuntimeException, so construction fails.
            try {
                // Collect the header information and read the body as needed.

            	SOAPMessage soapMsg = messageContext.getSOAPMessage();
            	MimeHeaders mh = soapMsg.getMimeHeaders();
            	addMessageHeaders(mh);
                // When getMsgContent is false, the headers are still recorded but content is not
                // assigned by this class.
                if (getMsgContent) {
                    content = Utils.fastMessageContentFromBytes(this, messageContext, charset, extProps, genre);
                }
            }
            catch (Exception e) {
                throw new ObserverRuntimeException(errors.getTextStrict("error-instan-response"), e);
            }
        }
    }


    /** Add the MIME headers to this message.
     *  Each header is added as:
     *
     * httpHeader:<header_name> = <value>
     *
     * ... or, when the protocol is "JMS", as jmsHeader:<header_name>.
     *
     * @param mh MIME headers of the message
     */
    private void addMessageHeaders(MimeHeaders mh) {
        if (null != mh) {
            String prefix = "httpHeader:";
            // The check is case-sensitive: only the exact value "JMS" switches the prefix, and a
            // null or any other protocol keeps "httpHeader:".
            if (null != protocol && protocol.equals("JMS")) prefix = "jmsHeader:";

            for (Iterator hi = mh.getAllHeaders(); hi.hasNext(); ) {
                MimeHeader hdr = (MimeHeader) hi.next();
                addMessageHeader(prefix + hdr.getName(), hdr.getValue());
            }
        }
    }
    


}
