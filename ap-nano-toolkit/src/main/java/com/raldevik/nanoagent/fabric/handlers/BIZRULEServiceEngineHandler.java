package com.raldevik.nanoagent.fabric.handlers;

/**
 * A call from the fabric into a business rules component.
 */
public class BIZRULEServiceEngineHandler extends FabricHandlerBase {

    public BIZRULEServiceEngineHandler() {
        super("SOA_BIZRULE");
    }
}
