package com.raldevik.nanoagent.fabric.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.fabric.bootstrap.EDNCommonInfo;

import oracle.fabric.common.BusinessEvent;

/**
 * Shared base of the business-event handlers. The event is the message: its content is the payload,
 * and the caller travels in its properties (PublisherCDI from the publisher to the subscribers).
 * The handlers name the call themselves, since the event actions leave that to them.
 */
public abstract class EDNHandlerBase extends FabricHandlerBase {

    protected EDNHandlerBase(String shortGenreId) {
        super(shortGenreId);
    }

    /** The event of the call, under the key of the action's argument set. */
    protected abstract BusinessEvent getEvent(InvocationInfo info);

    /** Sets the service, operation and one-way flag of the call. */
    protected abstract void name(InvocationInfo info);

    /** The event property this handler writes the caller into. */
    protected abstract EDNCommonInfo.PROPS getCDIProperty();

    @Override
    public void handleRequest(InvocationInfo info) {
        info.put(COMMON.requestMessage, getEvent(info));
        name(info);
        handleRequestCommon(info);
    }

    @Override
    protected String getCarriedCDI(InvocationInfo info) {
        return (String) getEvent(info).getProperties().get(EDNCommonInfo.PROPS.PublisherCDI.name());
    }

    @Override
    protected void carryCDI(InvocationInfo info, String cdi) {
        getEvent(info).getProperties().put(getCDIProperty().name(), cdi);
    }

    @Override
    protected String getPayload(Object message) throws Exception {
        if (message instanceof BusinessEvent) {
            return print(((BusinessEvent) message).getContent());
        }
        return super.getPayload(message);
    }
}
