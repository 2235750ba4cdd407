package com.raldevik.nanoagent.bw.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;

/**
 * A partner invoke of a Service resource: a call of the partner service's operation.
 */
public class BWSOAPServiceClientHandler extends BWSOAPEventSourceHandler {

    public BWSOAPServiceClientHandler() {
        super(InvocationInfo.CLIENT);
    }
}
