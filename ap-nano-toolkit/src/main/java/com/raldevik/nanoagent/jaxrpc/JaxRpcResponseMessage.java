package com.raldevik.nanoagent.jaxrpc;

import com.raldevik.nanoagent.context.MTOMessageContext;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.messages.BasicResponseMessage;
import com.raldevik.nanoagent.messaging.messages.MessageContentBase;
import com.raldevik.util.StringUtil;
import com.raldevik.util.nanoagent.EndpointGenre;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.TransformerException;

/**
 * This class implements the functions defined in the IResponseMessage interface. This contains the
 * relevant information from SOAP response message.
 * Extends the <code>BasicResponseMessage</code> class.
 *
 */
public class JaxRpcResponseMessage extends BasicResponseMessage {


    /**
     * Instantiates a <code>JaxRpcResponseMessage</code> object after retrieving the required information from the given
     * message context.
     *
     * @param messageContext MTOMessageContext object
     * @param genre EndpointGenre object
     * @param config AgentConfigurationBase object
     * @param getMsgContent boolean value indicating whether or not to get message content
     */
    public JaxRpcResponseMessage(MTOMessageContext messageContext, EndpointGenre genre, AgentConfigurationBase config, boolean getMsgContent) {
        super(genre);
        if (null == messageContext) {
            throw new IllegalArgumentException("Argument passed is null, messageContext");
        }

        // Content is read only when requested; otherwise the message carries no body.
        if (getMsgContent) {
            Map extProps;
            // A null config is accepted here and gives an empty extension property map.
            if (config == null) {
                extProps = new HashMap();
            } else {
                extProps = config.getExtensionPropMap();
            }
            SOAPMessage soapMsg = messageContext.getSOAPMessage();
            String charset = messageContext.getCharset();

            // Same charset order as the request: the context, then the SOAP property, then
            // "UTF-8".
            if (StringUtil.isEmpty(charset)) {

                try {
                    if (soapMsg != null) {
                        charset = (String) soapMsg.getProperty(SOAPMessage.CHARACTER_SET_ENCODING);
                        if (StringUtil.isEmpty(charset)) {
                            charset = "UTF-8";
                        }
                    } else {
                        charset = "UTF-8";
                    }
                } catch (Throwable e) {
                    charset = "UTF-8";
                }
            }

            // Without a SOAP message no content is read, even when requested.
            if (soapMsg != null) {
                getContent(messageContext, charset, extProps);
            }
        }

    }

    /**
     * Reads the message content from the message context through Utils
     *
     * @param messageContext
     * @param charset
     * @param extProps
     */
    private void getContent(MTOMessageContext messageContext, String charset, Map extProps) {
        try {
            // Checked failures are rethrown as plain RuntimeException, which aborts construction.
            content = Utils.fastMessageContentFromBytes(this, messageContext, charset, extProps);
        } catch (IOException e) {
            throw new RuntimeException(" Error in instantiating request", e);
        } catch (SOAPException e) {
            throw new RuntimeException(" Error in instantiating request", e);
        } catch (TransformerException e) {
            throw new RuntimeException(" Error in instantiating request", e);
        }
    }

    /**
     * Sets the message content.
     */
    public void setContent(byte[] contentBytes, String contentCharset) {
        content = new MessageContentBase(contentBytes, contentCharset);
    }

}
