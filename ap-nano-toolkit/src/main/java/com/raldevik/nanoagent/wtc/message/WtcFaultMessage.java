/*
 * Builds the fault response for a failed ATMI call. The constructor flags the message as a fault
 * with status 500. Only when message content is requested does it build a SOAP fault body through
 * Utils.createSOAPFault, and the exception type decides which code and text go into that body.
 */
package com.raldevik.nanoagent.wtc.message;

import com.raldevik.nanoagent.messaging.messages.BasicResponseMessage;
import com.raldevik.nanoagent.messaging.messages.MessageContentBase;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.util.nanoagent.EndpointGenre;

import java.text.MessageFormat;

import weblogic.wtc.jatmi.Reply;
import weblogic.wtc.jatmi.TPException;

public class WtcFaultMessage extends BasicResponseMessage {
    private static final String FAULT_MESSAGE_TEMPLATE =
        "\n<ECID>{0}</ECID>\n<reply>{1}</reply>\n";

    public WtcFaultMessage(final Throwable throwable, EndpointGenre genre, boolean getMsgContent) {
        super(genre);

        contentType = "text/xml";
        setIsFault(true);
        setResponseStatus("500");

        if (getMsgContent) {
            String messageContent;
            // For a TPException, the fault code is the exception's toString(). The fault text
            // wraps the ECID header and the reply returned with the exception, and a null reply
            // leaves the reply element empty.
            if (throwable instanceof TPException) {
                final String faultCode = throwable.toString();
                final Reply reply = ((TPException)throwable).getReplyRtn();
                final String faultMessage = MessageFormat.format(FAULT_MESSAGE_TEMPLATE, getECIDHeader(), (reply == null) ? "" : reply.toString());
                messageContent = Utils.createSOAPFault(faultCode, faultMessage, null, false);
            } else {
                // Any other throwable, including null, gets the fixed code
                // "Method.InvocationFault". A null throwable gives an empty message, and the
                // throwable itself is passed on to createSOAPFault.
                final String faultMessage = throwable == null ? "" : throwable.getLocalizedMessage();
                messageContent = Utils.createSOAPFault("Method.InvocationFault", faultMessage, throwable, false);
            }
            messageContent = Utils.resolveJdkBug(messageContent);
            this.content = new MessageContentBase(messageContent);
        }
    }
}
