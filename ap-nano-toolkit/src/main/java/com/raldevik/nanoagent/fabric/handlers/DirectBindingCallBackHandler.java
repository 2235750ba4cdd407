package com.raldevik.nanoagent.fabric.handlers;

/**
 * A callback arriving at a direct-binding entry.
 */
public class DirectBindingCallBackHandler extends FabricHandlerBase {

    public DirectBindingCallBackHandler() {
        super("SOA_DIRECT");
    }
}
