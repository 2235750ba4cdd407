/*
 * Response message for an Axis2 call. It checks that a context is present but keeps nothing from
 * it, and its body is supplied through setContent.
 */
package com.raldevik.nanoagent.axis2;

import com.raldevik.nanoagent.context.MTOMessageContext;
import com.raldevik.nanoagent.messaging.messages.BasicResponseMessage;
import com.raldevik.nanoagent.messaging.messages.MessageContentBase;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.text.TextManager;

public class Axis2ResponseMessage extends BasicResponseMessage {

    private final static TextManager errors =
            com.raldevik.nanoagent.Package.errors;

    /**
     * Throws IllegalArgumentException for a null context; otherwise the context is not stored.
     */
    public Axis2ResponseMessage( MTOMessageContext messageContext, EndpointGenre genre ) {

        super(genre);
        if ( null == messageContext ) {
            throw new IllegalArgumentException(errors.getTextStrict("nullArgument",
                "messageContext"));
        }

    }

    /**
     * Each call replaces any earlier content.
     */
    public void setContent(String content)
    {
        this.content = new MessageContentBase(content);
    }
}
