package com.raldevik.nanoagent.bw.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;

/**
 * The operation of a Service resource that got a request, reported as a served SOAP operation.
 */
public class BWSOAPServiceHandler extends BWSOAPEventSourceHandler {

    public BWSOAPServiceHandler() {
        super(InvocationInfo.SERVER);
    }
}
