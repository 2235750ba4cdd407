package com.raldevik.nanoagent.fabric.handlers;

/**
 * A call from the fabric into a mediator component.
 */
public class MEDIATORServiceEngineHandler extends FabricHandlerBase {

    public MEDIATORServiceEngineHandler() {
        super("SOA_MEDIATOR");
    }
}
