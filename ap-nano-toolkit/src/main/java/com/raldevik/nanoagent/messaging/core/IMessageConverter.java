package com.raldevik.nanoagent.messaging.core;

import com.raldevik.nanoagent.messaging.messages.IRequestMessage;
import com.raldevik.nanoagent.messaging.messages.IResponseMessage;

// Converts request and response messages to context document

/**
 * Messageconverter is responsible for converting the request and response messages to
 * to apobserved defined canonical format(like soap envelope or an XML docuemnt).
 * The conversion is performed using the respective packagers
 */
public interface IMessageConverter {

    /**
     * Request counterpart of convertResponseToContextDocument: stores the converted request
     * message in the given context.
     */
    public void convertRequestToContextDocument(IRequestMessage requestMsg, IMessageContext context) ;

    /**
     * Stores the response message in the context.
     *
     * @param responseMsg the message to store.
     * @param context MessageContext to write the message to.
     */
    public void convertResponseToContextDocument(IResponseMessage responseMsg, IMessageContext context);

}
