package com.raldevik.nanoagent.jms.utils;

import com.raldevik.nanoagent.jms.messages.converter.MessageConverterFactory;
import com.raldevik.util.ObjectUtil;
import com.raldevik.util.xml.XMLCreator;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.Topic;

/**
 * This class houses various messaging utilities.
 *
 */
public final class MessagingUtils {

    /**
     * Namespace prefix bound to the operation namespace on the wrapper element built by
     * constructRPCRequest.
     */
    public static final String PREFIX = "ns1";

    /**
     * Static helpers only; the private constructor blocks instantiation.
     */
    private MessagingUtils() {}

/**
 * This method generates the jms message
 *
 * @param jmsMessage The JMS Message
 * @param text The body of the message handled by the monitor.
 * @param operation The operation of the message.
 * @param operationNS The namespace of the operation.
 * @return String Value representing the method body.
 * @throws JMSException Any Exception arrising from receiving JMS Properties.
 */
public static String generateBody(Message jmsMessage, String text, String operation , String operationNS)
	throws JMSException {
        String messageId = jmsMessage.getJMSMessageID();
	// Only a non-null message ID is XML-escaped before it goes into the CDATA section; a null ID
	// is left as is.
	if(messageId != null) {
			StringBuffer buffer = new StringBuffer();		
			ObjectUtil.xmlEscape(buffer, jmsMessage.getJMSMessageID(), XMLCreator.ESCAPE_NO_QUOTE);
			messageId = buffer.toString();
		}
        
        // The body is three children in fixed order: in0 holds the message ID, in1 the message
        // type from the converter, and in2 the monitored text.
        StringBuffer reqText = new StringBuffer();
        reqText.append("<in0 xsi:type=\"xsd:string\">");
        reqText.append("<![CDATA[");
        reqText.append(messageId);
        reqText.append("]]>");
        reqText.append("</in0>\n");

        String type = MessageConverterFactory.getInstance().getMessageConverter(jmsMessage).getMessageType();
        reqText.append("<in1 xsi:type=\"xsd:string\">");
        reqText.append(type);
        reqText.append("</in1>\n");
        
        // The text is appended unescaped, so it must already be well-formed XML content.
        reqText.append("<in2>");
        reqText.append(text);
        reqText.append("</in2>\n");
        
        return constructRPCRequest(operation, operationNS, reqText.toString());

    }

/**
 * Wraps the text in a prefixed element. For example, operation "onMessage" and namespace "urn:x"
 * give <ns1:onMessage xmlns:ns1="urn:x">, then the text, then </ns1:onMessage>. The operation and
 * namespace are not escaped.
 */
private static String constructRPCRequest(String operation, String operationNs, String text) {
	StringBuffer sb = new StringBuffer();
	String fqOperation = PREFIX + ":" + operation;
	sb.append("<").append(fqOperation).append(" xmlns:" + PREFIX + "=\"").append(operationNs).append("\">" + "\n");
	sb.append(text);
	sb.append("</").append(fqOperation).append(">");
    return sb.toString();
}

/**
 * This method returns the given destination
 * name.
 *
 * @param dest The destination of the JMS message
 * @param hideTemporaryNames true to return null for temporary destinations
 * @return java.util.String representation of the name
 * @throws javax.jms.JMSException In case there is an exception in getting destination information
 */
public static String getDestinationName( Destination dest, boolean hideTemporaryNames) throws JMSException {
	// Returns null for a null destination and for one that is neither a Queue nor a Topic. When
	// hideTemporaryNames is true, it also returns null for names matching known
	// temporary-destination patterns.
	String destName = null;
	if (dest != null) {
		if (dest instanceof Queue) {
			destName = ((Queue)dest).getQueueName();
		} else if (dest instanceof Topic) {
			destName = ((Topic)dest).getTopicName();
		}
		
		//If these are temporary destinations, we may not be interested in them
		if (destName != null && hideTemporaryNames) {
			if (destName.startsWith("$TMP$.EMS")) {
				destName = null;
			} else if ((destName.indexOf(".TemporaryQueue") > 0) || (destName.indexOf(".TemporaryTopic") > 0)) {
				destName = null;
			} else if (destName.startsWith("_Q_") || destName.startsWith("_T_")){
				destName = null;
			} else if (destName.startsWith("JMS_TQ") || destName.startsWith("JMS_TT")){
				destName = null;
			} else if (dest.getClass().getName().equals("org.jboss.jms.destination.JBossTemporaryQueue")){
				destName = null;
			}		
		}

	}
	
	// Prefix stripping applies to every name that is not hidden, whether or not hiding was
	// requested.
	if(destName != null) {
		destName = getDestinationName(destName);
	}
	return destName;
}


/**
 * This method returns just the destination name wihout listener policy like
 *
 * @param destName The destination name from JMS, with listener policy and other such stuck to it
 * @return java.util.String String object containing just the destination name
 */
static String getDestinationName(String destName) {

	if(destName.startsWith("queue://") || destName.startsWith("topic://")) {
		destName = destName.substring(8);
		int idx = destName.indexOf("/");
		if(idx >= 0) {
			destName = destName.substring(idx + 1);
		}	
	}
	    
	return destName;

}

}
