package com.raldevik.nanoagent.fabric.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.fabric.bootstrap.EDNCommonInfo;
import com.raldevik.nanoagent.fabric.bootstrap.EDNSubscriberCommonServerInfo;

import oracle.fabric.blocks.event.ComponentId;
import oracle.fabric.common.BusinessEvent;

/**
 * A business event delivered to a subscribing process component: the component's call onEvent,
 * at the component's address, with the publisher's caller from the event as its caller.
 */
public class EDNSubscriberBpelServerHandler extends EDNHandlerBase {

    public EDNSubscriberBpelServerHandler() {
        this("SOA_BPEL");
    }

    protected EDNSubscriberBpelServerHandler(String shortGenreId) {
        super(shortGenreId);
    }

    @Override
    protected BusinessEvent getEvent(InvocationInfo info) {
        return (BusinessEvent) info.get(EDNSubscriberCommonServerInfo.ARGS.BusinessEvent);
    }

    @Override
    protected void name(InvocationInfo info) {
        info.serviceName = (String) info.get(EDNSubscriberCommonServerInfo.SOA.ComponentName);
        info.serviceNamespace = EDNCommonInfo.NAMESPACE_target + info.serviceName;
        info.operationNamespace = info.serviceNamespace;
        info.put(COMMON.compositeDN,
                ((ComponentId) info.get(EDNSubscriberCommonServerInfo.ARGS.ComponentId)).getCompositeDN());
    }

    @Override
    protected EDNCommonInfo.PROPS getCDIProperty() {
        return EDNCommonInfo.PROPS.EventCDI;
    }
}
