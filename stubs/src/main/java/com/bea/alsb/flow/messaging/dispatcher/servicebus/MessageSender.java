// Stand-in for the service bus split-join message sender: sends to a service; its send context holds the target and operation.
package com.bea.alsb.flow.messaging.dispatcher.servicebus;

import com.bea.wli.sb.service.ServiceRef;
import com.bea.wli.sb.sources.XmlObjectSource;
import com.bea.wli.sb.transports.RequestMetaData;
import com.bea.wli.sb.transports.TransportSendListener;

public abstract class MessageSender {
    public static class SendContext {
        private final ServiceRef service;
        private final String operation;

        public SendContext(ServiceRef service, String operation) {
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

    public abstract void send(RequestMetaData metadata, XmlObjectSource payload, TransportSendListener listener,
            ServiceRef target, SendContext context);
}
