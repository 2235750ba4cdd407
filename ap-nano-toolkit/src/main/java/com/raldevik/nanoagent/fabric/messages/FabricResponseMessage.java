package com.raldevik.nanoagent.fabric.messages;

import com.raldevik.nanoagent.messaging.messages.BasicResponseMessage;
import com.raldevik.nanoagent.messaging.messages.MessageContentBase;
import com.raldevik.util.nanoagent.EndpointGenre;

/**
 * Normal reply of a fabric message that is no SOAP envelope; the payload text is the content when
 * messages are collected.
 */
public class FabricResponseMessage extends BasicResponseMessage {

    public FabricResponseMessage(EndpointGenre genre, String payload, boolean collectMessages) {
        super(genre);
        contentType = "text/xml";
        setResponseStatus("200");
        if (collectMessages && payload != null) {
            content = new MessageContentBase(payload);
        }
    }
}
