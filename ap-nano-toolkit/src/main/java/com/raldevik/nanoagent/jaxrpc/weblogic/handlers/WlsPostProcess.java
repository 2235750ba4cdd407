package com.raldevik.nanoagent.jaxrpc.weblogic.handlers;

import com.raldevik.nanoagent.jaxrpc.PostProcessHandler;

import javax.xml.rpc.handler.HandlerInfo;

/**
 * The post-processing handler of WebLogic's JAX-RPC dispatch (see PostProcessHandler).
 */
public class WlsPostProcess extends PostProcessHandler {

    public WlsPostProcess() {
        init(new HandlerInfo());
    }
}
