// Stand-in for the service bus JMS outbound message context: holds the reply message.
package com.bea.wli.sb.transports.jms;

import javax.jms.Message;

public class JmsOutboundMessageContext {
    private final Message message;

    public JmsOutboundMessageContext(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
