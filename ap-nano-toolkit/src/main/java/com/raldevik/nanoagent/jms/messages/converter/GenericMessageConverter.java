/*
 * Fallback converter for messages of no more specific JMS type; it never reads the body, ignores
 * extensionProps and returns an empty ns1:message element.
 */
package com.raldevik.nanoagent.jms.messages.converter;

import com.raldevik.util.xml.XMLCreator;

import java.util.Map;

import javax.jms.Message;

public final class GenericMessageConverter extends MessageConverter {

    public GenericMessageConverter(Message message) {
       super(message);
    }

    public String getMessageContent(Map extensionProps) {
       XMLCreator mesg = new XMLCreator(false, true);
       mesg.beginElementWithPrefix(PREFIX, "message");
       mesg.endElement();
       return mesg.toString();
    }

    public String getMessageType() {
       return "Message";
    }
}
