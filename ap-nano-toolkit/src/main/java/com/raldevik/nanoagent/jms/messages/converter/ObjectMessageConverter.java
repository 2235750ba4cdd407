/*
 * Renders a JMS ObjectMessage by taking its deserialized payload and writing the XML that
 * ObjectToXmlConverter builds under an element named object, inside an ns1:message element. The
 * JMS size and depth limits from extensionProps are both passed to that converter, so any limiting
 * of the object happens there.
 */
package com.raldevik.nanoagent.jms.messages.converter;

import com.raldevik.nanoagent.java.xstream.ObjectToXmlConverter;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.xml.XMLCreator;

import java.io.Serializable;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;

public final class ObjectMessageConverter extends MessageConverter {

    public ObjectMessageConverter(ObjectMessage message) {
       super(message);
    }

    public String getMessageContent(Map extensionProps) throws JMSException {
       int sizeLimit = Utils.getSizeLimit(EndpointGenre.JMS, extensionProps);
       int depthLimit = Utils.getDepthLimit(EndpointGenre.JMS, extensionProps);

       XMLCreator mesg = new XMLCreator(false, true);
       mesg.beginElementWithPrefix(PREFIX, "message");

       Serializable obj = ((ObjectMessage)message).getObject();
       ObjectToXmlConverter converter = new ObjectToXmlConverter(sizeLimit, depthLimit);
       mesg.writeRaw(converter.constructObjectRepresentation("object",obj));

       mesg.endElement();

       return mesg.toString();
    }

    public String getMessageType() {
       return "ObjectMessage";
    }

}
