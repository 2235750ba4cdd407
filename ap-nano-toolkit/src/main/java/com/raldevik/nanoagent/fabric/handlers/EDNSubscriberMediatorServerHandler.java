package com.raldevik.nanoagent.fabric.handlers;

/**
 * A business event delivered to a subscribing mediator component.
 */
public class EDNSubscriberMediatorServerHandler extends EDNSubscriberBpelServerHandler {

    public EDNSubscriberMediatorServerHandler() {
        super("SOA_MEDIATOR");
    }
}
