package com.raldevik.nanoagent.fabric.handlers;

/**
 * A call from the fabric into a process component of the process engine.
 */
public class BPELServiceEngineHandler extends FabricHandlerBase {

    public BPELServiceEngineHandler() {
        super("SOA_BPEL");
    }
}
