package com.raldevik.nanoagent.bpel.messages;

import com.raldevik.nanoagent.messaging.messages.BasicResponseMessage;
import com.raldevik.nanoagent.messaging.messages.MessageContentBase;
import com.raldevik.nanoagent.utils.ByteUtils;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.util.nanoagent.EndpointGenre;

/**
 * Response of a process engine or service bus endpoint: status 200 with the reply's XML text, or a
 * fault, status 500, whose body is a SOAP fault with the fault's code and text.
 */
public class BpelResponseMessage extends BasicResponseMessage {

    public BpelResponseMessage(EndpointGenre genre, String body, boolean collectMessages) {
        super(genre);
        contentType = "text/xml";
        setResponseStatus("200");
        setBody(body, collectMessages);
    }

    public BpelResponseMessage(EndpointGenre genre, String faultCode, String faultText, Throwable fault,
                               boolean collectMessages) {
        super(genre);
        contentType = "text/xml";
        setIsFault(true);
        setResponseStatus("500");
        setBody(Utils.createSOAPFault(faultCode, faultText, fault, true), collectMessages);
    }

    private void setBody(String body, boolean collectMessages) {
        if (collectMessages && body != null) {
            content = new MessageContentBase(ByteUtils.getBytesFromString(body, "UTF-8"), "UTF-8");
        }
    }
}
