package com.raldevik.nanoagent.fabric.handlers;

/**
 * A callback arriving at a web-service entry binding (the fabric's callback wire).
 */
public class WSCallBackHandler extends FabricHandlerBase {

    public WSCallBackHandler() {
        super("SOA_WS");
    }
}
