/*
 * Renders a JMS TextMessage as an ns1:message element holding the text as CDATA. A message with
 * null text yields an empty element, and extensionProps is unused.
 */
package com.raldevik.nanoagent.jms.messages.converter;

import com.raldevik.util.xml.XMLCreator;

import java.util.Map;

import javax.jms.JMSException;
import javax.jms.TextMessage;

public final class TextMessageConverter extends MessageConverter {

    public TextMessageConverter(TextMessage message) {
       super(message);
    }

    public String getMessageContent(Map extensionProps) throws JMSException {
       XMLCreator mesg = new XMLCreator(false, true);
       mesg.beginElementWithPrefix(PREFIX, "message");
       TextMessage tm = (TextMessage)message;
       String text = tm.getText();
       if (text != null) {
          mesg.writeCDATA(tm.getText());
       }
       mesg.endElement();
       return mesg.toString();
    }

   public String getMessageType() {
      return "TextMessage";
   }

}
