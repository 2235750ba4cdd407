package com.raldevik.nanoagent.fabric.handlers;

/**
 * A direct-binding call arriving at a composite service.
 */
public class DirectBindingServiceTargetHandler extends FabricHandlerBase {

    public DirectBindingServiceTargetHandler() {
        super("SOA_DIRECT");
    }
}
