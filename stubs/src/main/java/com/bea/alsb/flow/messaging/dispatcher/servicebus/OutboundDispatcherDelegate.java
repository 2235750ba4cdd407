// Stand-in for the service bus split-join outbound dispatcher (the older send): its dispatch context holds the target and operation; sending is the user's.
package com.bea.alsb.flow.messaging.dispatcher.servicebus;

import com.bea.wli.sb.service.ServiceRef;
import com.bea.wli.sb.transports.RequestMetaData;
import com.bea.wli.sb.transports.TransportSendListener;

import org.apache.xmlbeans.XmlObject;

public abstract class OutboundDispatcherDelegate {
    public static class DispatchContext {
        private final ServiceRef service;
        private final String operation;

        public DispatchContext(ServiceRef service, String operation) {
            this.service = service;
            this.operation = operation;
        }

        public ServiceRef getService() {
            return service;
        }

        public String getOperation() {
            return operation;
        }
    }

    public abstract void send(RequestMetaData metadata, XmlObject payload, TransportSendListener listener,
            ServiceRef target, DispatchContext context);
}
