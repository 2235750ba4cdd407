package com.raldevik.nanoagent.fabric.handlers;

/**
 * A component's call to a direct-binding reference of the composite.
 */
public class DirectBindingReferenceTargetHandler extends FabricHandlerBase {

    public DirectBindingReferenceTargetHandler() {
        super("SOA_DIRECT");
    }
}
