// Stand-in for the service bus split-join outbound dispatcher: only its dispatch context type.
package com.bea.alsb.flow.messaging.dispatcher.servicebus;

public class OutboundDispatcherDelegate {
    public static class DispatchContext {
    }
}
