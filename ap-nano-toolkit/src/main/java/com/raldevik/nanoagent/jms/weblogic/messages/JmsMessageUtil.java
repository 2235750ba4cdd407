/*
 * Turns a JMS message into a string through a converter chosen by MessageConverterFactory for that
 * message, passing the message's destination and the extension properties on to the converter.
 */
package com.raldevik.nanoagent.jms.weblogic.messages;

import com.raldevik.nanoagent.jms.messages.converter.MessageConverter;
import com.raldevik.nanoagent.jms.messages.converter.MessageConverterFactory;

import java.util.Map;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;

public class JmsMessageUtil {

    public static String convertJmsMessage(Message message, Map extensionProps)
            throws JMSException {
        MessageConverterFactory factory = MessageConverterFactory.getInstance();

        // need to rewind the bytes message
        if (message instanceof BytesMessage) {
            ((BytesMessage) message).reset();
        }

        // A BytesMessage is reset first so the converter reads its body from the start even if it
        // has already been read.
        MessageConverter converter = factory.getMessageConverter(message);
        return converter.convert(message.getJMSDestination(), extensionProps);
    }
}
