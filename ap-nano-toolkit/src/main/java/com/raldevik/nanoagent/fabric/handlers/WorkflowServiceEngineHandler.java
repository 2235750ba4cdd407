package com.raldevik.nanoagent.fabric.handlers;

/**
 * A call from the fabric into a human-workflow (task) component.
 */
public class WorkflowServiceEngineHandler extends FabricHandlerBase {

    public WorkflowServiceEngineHandler() {
        super("SOA_WORKFLOW");
    }
}
