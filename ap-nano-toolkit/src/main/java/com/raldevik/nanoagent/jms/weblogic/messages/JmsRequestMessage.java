/*
 * Builds the observation record for an incoming JMS request. The constructor takes the caller's
 * ECID from fromCDI. generateMessageContent turns the first invocation parameter, a JMS Message,
 * into XML RPC request content within size and depth limits. It then calls addMessageHeaders,
 * which copies the JMS header fields and properties into observation headers and uses the message
 * ID as the fingerprint.
 */
package com.raldevik.nanoagent.jms.weblogic.messages;

import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.java.messages.JavaRequestMessage;
import com.raldevik.nanoagent.java.xstream.ObjectToXmlConverter;
import com.raldevik.nanoagent.jms.utils.MessagingUtils;
import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.util.nanoagent.EndpointGenre;

import java.util.Enumeration;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;

/**
 * JmsRequestMessage captures the request input. The class provides
 * content, operation and its java specific information and fingerprint for
 * JMS resources.
 */
public class JmsRequestMessage extends JavaRequestMessage {

    /**
     * One logger shared by all instances, in the handler functional area under the JMS short genre
     * id.
     */
    protected final static Logger logger = Trace.getLogger(Trace.FunctionalArea.HANDLER,
        EndpointGenre.JMS.getShortGenreId());

    /**
     * Constructor used to report JMS invocations. The ECID of the caller, if
     * any, is taken over and added as a header.
     *
     */
    public JmsRequestMessage(InvocationInfo info, EndpointGenre epGenre,
            AgentConfigurationBase config, CallerDependencyInfo fromCDI,
            String clientAddress, String interactionId, String clientInteractionId,
            DetectionMode mode, String requestPath, String requestUri) {
        super(info, epGenre, config, fromCDI, clientAddress, interactionId, clientInteractionId, mode, requestPath, requestUri);

        // When fromCDI is null or carries no ECID, neither the ECID nor the ECID header is set
        // here.
        if (fromCDI != null && fromCDI.getECID() != null) {
            super.setECID(fromCDI.getECID());
            addECIDHeader(fromCDI.getECID());
        }

    }

    @Override
    protected String generateMessageContent(Map extensionPropMap,
            String operationName, String operationNs, Object[] parameters) {

        // Both limits come from the genre and the extension properties and bound the XML that the
        // converter produces.
        int sizeLimit = Utils.getSizeLimit(genre, extensionPropMap);
        int depthLimit = Utils.getDepthLimit(genre, extensionPropMap);

        ObjectToXmlConverter converter = new ObjectToXmlConverter(sizeLimit,
                depthLimit);

        String content = "";
        // Only parameters[0] is used: the message is converted to a string, which becomes the
        // single argument of the RPC request, and any further parameters are ignored.
        if (parameters.length > 0) {
            try {
                String jmsMessageString = JmsMessageUtil
                        .convertJmsMessage((Message) parameters[0],
                        extensionPropMap);
                content = converter.constructRPCRequest(operationName,
                        operationNs, new Object[]{jmsMessageString});
                // Headers are added after content is assigned, so a JMSException thrown here still
                // returns the built content, possibly with only some headers added. A JMSException
                // from the conversion leaves content empty and adds no headers.
                addMessageHeaders((Message) parameters[0]);
            } catch (JMSException e) {
                // The failure is logged rather than thrown, so the request is still reported, with
                // empty content.
                logger.log(Level.WARNING,
                        "Failed collecting the JMS message content - " +
                        "no message content is returned for the request observation",
                        e);
            }

        } else {
            // With no parameters, the request is built from the empty array and no message headers
            // are added.
            content = converter.constructRPCRequest(operationName,
                    operationNs, parameters);
        }
        return content;

    }

    /**
     * Copies the standard JMS header fields and every message property as observation headers,
     * each prefixed with raldevikObservedMessageHeader:. Null string and destination fields are
     * skipped, while numeric and boolean fields are always added. Example: priority 4 gives the
     * header ...JMSPriority with value "4".
     */
    protected void addMessageHeaders(Message jmsMessage) throws JMSException {

        final String headerPrefix = "raldevikObservedMessageHeader:";
        String correlID = jmsMessage.getJMSCorrelationID();
        if(correlID != null) {
            addMessageHeader(headerPrefix+"JMSCorrelationID", correlID);
        }
        addMessageHeader(headerPrefix+"JMSDeliveryMode",
                Integer.toString(jmsMessage.getJMSDeliveryMode()));
        Destination destination = jmsMessage.getJMSDestination();
        if(destination != null) {
            String destName = MessagingUtils.getDestinationName(destination, false);
            if(destName != null) {
                addMessageHeader(headerPrefix+"JMSDestination", destName);
            }
        }
        addMessageHeader(headerPrefix+"JMSExpiration",
                Long.toString(jmsMessage.getJMSExpiration()));
         // Add JMSMessageId to observation header
        String msgId = jmsMessage.getJMSMessageID();
        if(msgId != null) {
            // The message ID replaces the fingerprint; when the ID is null the fingerprint keeps
            // whatever value it already had.
            fingerprint = msgId;
            addMessageHeader(headerPrefix+"JMSMessageID", fingerprint);
        }
        addMessageHeader(headerPrefix+"JMSPriority",
                Integer.toString(jmsMessage.getJMSPriority()));
        addMessageHeader(headerPrefix+"JMSRedelivered",
                Boolean.toString(jmsMessage.getJMSRedelivered()));
        Destination replyTo = jmsMessage.getJMSReplyTo();
        if(replyTo != null) {
            String destName = MessagingUtils.getDestinationName(replyTo, false);
            if(destName != null) {
                addMessageHeader(headerPrefix+"JMSReplyTo", destName);
            }
        }
        addMessageHeader(headerPrefix+"JMSTimestamp",
                Long.toString(jmsMessage.getJMSTimestamp()));
        String type = jmsMessage.getJMSType();
        if(type != null) {
            addMessageHeader(headerPrefix+"JMSType", type);
        }
        // Each property is read with getStringProperty, which under JMS returns non-string
        // property values in their string form, so every value is reported as text.
        Enumeration enumeration = jmsMessage.getPropertyNames();
        while(enumeration.hasMoreElements()) {
            String prop = (String) enumeration.nextElement();
            // APJMS_FROM_CDI_STRING is not included in the
            // observation header.
            if (prop.equals("APJMS_FROM_CDI_STRING")) {
                continue;
            }
            String value = jmsMessage.getStringProperty(prop);
            addMessageHeader(headerPrefix+prop, value);
        }

    }
}
