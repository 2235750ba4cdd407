package com.raldevik.nanoagent.jaxrpc.jboss.handlers;

import com.raldevik.nanoagent.jaxrpc.PostProcessHandler;

import javax.xml.rpc.handler.HandlerInfo;

/**
 * The post-processing handler of JBoss's JAX-RPC dispatch (see PostProcessHandler).
 */
public class JBossPostProcess extends PostProcessHandler {

    public JBossPostProcess() {
        init(new HandlerInfo());
    }
}
