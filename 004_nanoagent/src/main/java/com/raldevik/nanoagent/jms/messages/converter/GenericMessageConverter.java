/*
 * Fallback converter for messages that are none of the five typed JMS bodies; it emits only an
 * empty ns1:message element, so no body content appears, and reports its type as "Message".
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
       StringBuffer strbuf = new StringBuffer();
       XMLCreator mesg = new XMLCreator(false, true);
       mesg.beginElementWithPrefix(PREFIX, "message");
       mesg.endElement();
       strbuf.append(mesg.toString());
       return strbuf.toString();
    }

    public String getMessageType() {
       return "Message";
    }
}
