// Stand-in for the service bus router context: holds its message context; routing to a service is the user's.
package com.bea.wli.sb.pipeline;

import com.bea.wli.sb.context.MessageContext;
import com.bea.wli.sb.service.ServiceRef;
import com.bea.wli.sb.sources.Source;
import com.bea.wli.sb.transports.ResponseMetaData;
import com.bea.wli.sb.transports.TransportSendListener;

public abstract class RouterContext {
    private final MessageContext messageContext;

    public RouterContext(MessageContext messageContext) {
        this.messageContext = messageContext;
    }

    public MessageContext getMessageContext() {
        return messageContext;
    }

    public abstract void dispatch(ServiceRef service, MessageContext messageContext, TransportSendListener listener)
            throws PipelineException;

    public abstract void receive(ServiceRef service, MessageContext messageContext, ResponseMetaData metadata,
            Source payload, Object outboundContext) throws PipelineException;
}
