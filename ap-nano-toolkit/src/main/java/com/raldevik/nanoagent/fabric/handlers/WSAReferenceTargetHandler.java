package com.raldevik.nanoagent.fabric.handlers;

/**
 * A component's call to a web-service reference of the composite.
 */
public class WSAReferenceTargetHandler extends FabricHandlerBase {

    public WSAReferenceTargetHandler() {
        super("SOA_WSA");
    }
}
