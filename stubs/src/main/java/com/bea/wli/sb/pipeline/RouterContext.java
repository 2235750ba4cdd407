// Stand-in for the service bus router context: holds its message context.
package com.bea.wli.sb.pipeline;

import com.bea.wli.sb.context.MessageContext;

public class RouterContext {
    private final MessageContext messageContext;

    public RouterContext(MessageContext messageContext) {
        this.messageContext = messageContext;
    }

    public MessageContext getMessageContext() {
        return messageContext;
    }
}
