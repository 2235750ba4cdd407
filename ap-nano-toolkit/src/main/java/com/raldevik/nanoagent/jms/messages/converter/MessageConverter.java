package com.raldevik.nanoagent.jms.messages.converter;

import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.xml.XMLCreator;

import java.util.Map;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;

public abstract class MessageConverter {

    /**
     * The message object held by the receiver for processing
     */
    protected Message message;

    /**
     * The prefix to be used while creating the nodes in XML string
     */
    protected static final String PREFIX = "ns1";

    /**
     * Constructor for MessageConverter object
     *
     * @param message Message object
     */
    protected MessageConverter(Message message) {
        this.message = message;
    }

    /**
     * Return the default message content; implement by each subclass.
     */
    public abstract String getMessageContent(Map extensionProps) throws JMSException;

    /**
     * Return the type of the message; each subclass returns its own type.
     */
    public abstract String getMessageType();

    /**
     * Return the message content as XML, truncated if it exceeds the size limit.
     */
    public String convert(Destination destination, Map extensionProps) throws JMSException {
        int sizeLimit = Utils.getSizeLimit(EndpointGenre.JMS, extensionProps);
        int size = 0;

        StringBuffer strbuf = new StringBuffer();

        // Get the message specific information as the children of message node
        String messageStr = getMessageContent(extensionProps);

        if (sizeLimit > -1 && messageStr.length() > sizeLimit) {
            messageStr = getDefaultNode("message", messageStr.length());
        }
        size += messageStr.length();
        if (sizeLimit > -1 && size > sizeLimit) {
            strbuf = new StringBuffer();
            XMLCreator truncatedNode = new XMLCreator(false, true);
            truncatedNode.beginElementWithPrefix("ap", "truncated");
            truncatedNode.addNamespaceAttr("ap", "http://namespace.raldevik.com/amf");
            truncatedNode.writeText("Snipped " + size);
            truncatedNode.endElement();
            strbuf.append(truncatedNode.toString());
        } else {
            strbuf.append(messageStr);
        }
        return strbuf.toString();
    }

    protected String getDefaultNode(String nodeName, int size) {
        XMLCreator mesg = new XMLCreator(false, true);
        mesg.beginElementWithPrefix(PREFIX, nodeName);
        XMLCreator truncatedNode = new XMLCreator(false, true);
        truncatedNode.beginElementWithPrefix("ap", "truncated");
        truncatedNode.addNamespaceAttr("ap", "http://namespace.raldevik.com/amf");
        truncatedNode.writeText("Snipped " + size);
        truncatedNode.endElement();
        mesg.writeRaw(truncatedNode.toString());
        mesg.endElement();
        return mesg.toString();
    }
}
