package com.raldevik.nanoagent.esb.osb11g.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.esb.osb11g.bootstrap.OsbEndpointGenre;
import com.raldevik.nanoagent.esb.osb11g.bootstrap.OsbInvocationInfo;
import com.raldevik.nanoagent.esb.osb11g.bootstrap.OsbServiceGenre;
import com.bea.alsb.flow.messaging.dispatcher.servicebus.MessageSender;
import com.bea.alsb.flow.messaging.dispatcher.servicebus.OutboundDispatcherDelegate;
import com.bea.bpel.state.messaging.MessageExchange;
import com.bea.wli.sb.service.Service;
import com.bea.wli.sb.service.ServiceCache;
import com.bea.wli.sb.service.ServiceRef;
import com.bea.wli.sb.sources.XmlObjectSource;
import com.bea.wli.sb.transports.OutboundTransportMessageContext;
import com.bea.wli.sb.transports.RequestMetaData;
import com.bea.wli.sb.transports.TransportSendListener;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.xmlbeans.XmlObject;

/**
 * Handles the calls of a split-join's flow (CLIENT). The flow runs on the engine's threads, where no
 * caller is. While the flow exchanges a message with a service reference (SplitJoinFlag, the message
 * exchange), the split-join that started the flow's instance (bizSplitJoinIdMap, by its process instance
 * id) is the thread's caller; the exchange's send to the service (the send context) is the call
 * reported, and its response or error comes to the send's transport listener.
 */
public class InnerServiceHandler extends OsbHandlerBase {

    /** Exchanges that made their split-join the thread's caller. */
    private final Set<Object> exchanges = Collections.newSetFromMap(new ConcurrentHashMap<Object, Boolean>());

    public InnerServiceHandler() {
        super(OsbEndpointGenre.OSB_SPLITJOIN, OsbServiceGenre.BINDING_COMPONENT, InvocationInfo.CLIENT, false);
    }

    public void handleRequest(InvocationInfo info) {
        if (!Boolean.TRUE.equals(info.get(PROP_SPLITJOIN_FLAG))) {
            super.handleRequest(info);
            return;
        }
        MessageExchange exchange = (MessageExchange) info.get(PROP_MESSAGE_CONTEXT);
        String splitJoin = (String) bizSplitJoinIdMap.get(exchange.getOpaqueCorrelation().getProcessInstanceID());
        if (splitJoin != null) {
            setCDI(splitJoin);
            exchanges.add(exchange);
        }
    }

    public void handleResponse(InvocationInfo info, Object result) {
        if (!Boolean.TRUE.equals(info.get(PROP_SPLITJOIN_FLAG))) {
            super.handleResponse(info, result);
        } else if (exchanges.remove(info.get(PROP_MESSAGE_CONTEXT))) {
            removeCaller();
        }
    }

    /**
     * The send: the service of its send context, at its transport URI, with the payload sent; the older
     * send (no Osb11gPS2Flag) has a dispatch context and an XML object.
     */
    protected OsbServiceInvocation createInvocation(OsbInvocationInfo info) {
        ServiceRef target;
        String operation;
        String body;
        if (Boolean.TRUE.equals(info.get(PROP_OSB11GPS2_FLAG))) {
            MessageSender.SendContext send = (MessageSender.SendContext) info.get(PROP_MESSAGE_CONTEXT);
            target = send.getService();
            operation = send.getOperation();
            body = ((XmlObjectSource) info.get(PROP_MESSAGE)).getText();
        } else {
            OutboundDispatcherDelegate.DispatchContext dispatch =
                    (OutboundDispatcherDelegate.DispatchContext) info.get(PROP_MESSAGE_CONTEXT);
            target = dispatch.getService();
            operation = dispatch.getOperation();
            body = ((XmlObject) info.get(PROP_MESSAGE)).xmlText();
        }
        Service service = ServiceCache.getInstance().get(target);
        return new OsbServiceInvocation(service, OsbEndpointGenre.OSB_BUSINESS, OsbServiceGenre.BINDING_COMPONENT,
                service.getTransportEndPoint().getConfiguration().getURI(), InvocationInfo.CLIENT, false, null,
                operation, body, null,
                (TransportSendListener) info.get(PROP_TRANSPORT_SEND_LISTENER),
                (RequestMetaData) info.get(PROP_REQUEST_META_DATA));
    }

    /** A send's response comes to its transport listener. */
    protected Object getKey(InvocationInfo info) {
        return info.get(PROP_TRANSPORT_SEND_LISTENER);
    }

    protected String getResponseBody(InvocationInfo response) {
        return ((OutboundTransportMessageContext) response.get(PROP_MESSAGE_CONTEXT)).getResponsePayload().getText();
    }
}
