/*
 * Builds the observation record for the JMS message that an invocation produced. When collection
 * is enabled, the constructor turns the result message into XML RPC response content encoded as
 * UTF-8. It copies the message's header fields and properties into observation headers and sets
 * the fingerprint from the message ID. JMSExceptions are not caught here and propagate to the
 * caller of the constructor.
 */
package com.raldevik.nanoagent.jms.weblogic.messages;

import com.raldevik.nanoagent.java.xstream.ObjectToXmlConverter;
import com.raldevik.nanoagent.jms.utils.MessagingUtils;
import com.raldevik.nanoagent.messaging.messages.BasicResponseMessage;
import com.raldevik.nanoagent.messaging.messages.MessageContentBase;
import com.raldevik.nanoagent.utils.ByteUtils;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.util.nanoagent.EndpointGenre;

import java.util.Enumeration;
import java.util.Map;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;

/**
 * JmsResponseMessage captures the request output. The class provides
 * content, operation and its java specific information and fingerprint for
 * JMS resources.
 */
public class JmsResponseMessage extends BasicResponseMessage {

    /**
     * The epGenre argument is not used; the base class always receives EndpointGenre.JMS.
     */
    public JmsResponseMessage(EndpointGenre epGenre) {
        super(EndpointGenre.JMS);
    }

    /**
     * Constructor collecting the content and headers of the resulting JMS
     * message, if message collection is enabled.
     *
     */
    public JmsResponseMessage(String methodName, String operationNs,
            Object result, EndpointGenre epGenre, Map extensionPropMap,
            boolean collectMessage) throws JMSException {

        super(epGenre);

        // The content type is set even when collectMessage is false, in which case no content is
        // built here.
        contentType = "text/xml";

        if (collectMessage) {
            int sizeLimit = Utils.getSizeLimit(genre, extensionPropMap);
            int depthLimit = Utils.getDepthLimit(genre, extensionPropMap);
            ObjectToXmlConverter converter = new ObjectToXmlConverter(
                    sizeLimit, depthLimit);

            String content = "";
            // A non-null result must be a JMS Message; its string form becomes the response value,
            // and headers are added only in this branch.
            if (result != null) {
                String jmsMessageString = JmsMessageUtil.convertJmsMessage(
                        (Message) result, extensionPropMap);
                content = converter.constructRPCResponse(methodName,
                        operationNs, jmsMessageString);
                addMessageHeaders((Message) result);
            } else {
                // With a null result, the response is built around the null value and no headers
                // or fingerprint are set here.
                content = converter.constructRPCResponse(methodName,
                        operationNs, result);
            }
            // The XML is encoded as UTF-8 and wrapped with the same charset name, so readers
            // decode it with the charset it was written in.
            byte[] bytes = ByteUtils.getBytesFromString(content, "UTF-8");
            this.content = new MessageContentBase(bytes, "UTF-8");
        }
    }

    /**
     * Copies the same header fields and properties as the request side, with one difference: a
     * null message ID sets the fingerprint to NoClientServerFingerPrint instead of leaving it
     * unchanged.
     */
    private void addMessageHeaders(Message jmsMessage) throws JMSException {

        final String headerPrefix = "raldevikObservedMessageHeader:";
        String correlID = jmsMessage.getJMSCorrelationID();
        if (correlID != null) {
            addMessageHeader(headerPrefix + "JMSCorrelationID", correlID);
        }
        addMessageHeader(headerPrefix + "JMSDeliveryMode",
                Integer.toString(jmsMessage.getJMSDeliveryMode()));
        Destination destination = jmsMessage.getJMSDestination();
        if (destination != null) {
            String destName = MessagingUtils.getDestinationName(destination, false);
            if (destName != null) {
                addMessageHeader(headerPrefix + "JMSDestination", destName);
            }
        }
        addMessageHeader(headerPrefix + "JMSExpiration",
                Long.toString(jmsMessage.getJMSExpiration()));
        // Use the JMSMessageId as the fingerprint here.
        String msgId = jmsMessage.getJMSMessageID();
        if(msgId != null) {
            fingerprint = msgId; 
            addMessageHeader(headerPrefix+"JMSMessageID", fingerprint);
        } else {
            fingerprint = "NoClientServerFingerPrint";
        }
        addMessageHeader(headerPrefix + "JMSPriority",
                Integer.toString(jmsMessage.getJMSPriority()));
        addMessageHeader(headerPrefix + "JMSRedelivered",
                Boolean.toString(jmsMessage.getJMSRedelivered()));
        Destination replyTo = jmsMessage.getJMSReplyTo();
        if (replyTo != null) {
            String destName = MessagingUtils.getDestinationName(replyTo, false);
            if (destName != null) {
                addMessageHeader(headerPrefix + "JMSReplyTo", destName);
            }
        }
        addMessageHeader(headerPrefix + "JMSTimestamp",
                Long.toString(jmsMessage.getJMSTimestamp()));
        String type = jmsMessage.getJMSType();
        if (type != null) {
            addMessageHeader(headerPrefix + "JMSType", type);
        }
        // Each property value is read as a string; the CDI propagation property is skipped, so it
        // never appears among the observed headers.
        Enumeration enumeration = jmsMessage.getPropertyNames();
        while (enumeration.hasMoreElements()) {
            String prop = (String) enumeration.nextElement();
            // APJMS_FROM_CDI_STRING is not included in the
            // observation header.
            if (prop.equals("APJMS_FROM_CDI_STRING")) {
                continue;
            }
            String value = jmsMessage.getStringProperty(prop);
            addMessageHeader(headerPrefix + prop, value);
        }
    }
}
