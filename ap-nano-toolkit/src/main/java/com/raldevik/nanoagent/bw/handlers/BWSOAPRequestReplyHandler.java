package com.raldevik.nanoagent.bw.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;

/**
 * A SOAP Request Reply: a call of the configured service's operation.
 */
public class BWSOAPRequestReplyHandler extends BWSOAPEventSourceHandler {

    public BWSOAPRequestReplyHandler() {
        super(InvocationInfo.CLIENT);
    }
}
