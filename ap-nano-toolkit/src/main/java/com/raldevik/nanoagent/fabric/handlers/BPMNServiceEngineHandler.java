package com.raldevik.nanoagent.fabric.handlers;

/**
 * A call from the fabric into a BPMN process component.
 */
public class BPMNServiceEngineHandler extends FabricHandlerBase {

    public BPMNServiceEngineHandler() {
        super("SOA_BPMN");
    }
}
