package com.raldevik.nanoagent.fabric.handlers;

/**
 * A component's call to an adapter reference of the composite.
 */
public class JCAReferenceTargetHandler extends FabricHandlerBase {

    public JCAReferenceTargetHandler() {
        super("SOA_JCA");
    }
}
