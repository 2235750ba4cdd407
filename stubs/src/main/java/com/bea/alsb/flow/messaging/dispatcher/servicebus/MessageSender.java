// Stand-in for the service bus split-join message sender: only its send context type.
package com.bea.alsb.flow.messaging.dispatcher.servicebus;

public class MessageSender {
    public static class SendContext {
    }
}
