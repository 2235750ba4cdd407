package com.raldevik.nanoagent.fabric.handlers;

/**
 * The workflow engine's callback of a task component (task completed, assigned, updated).
 */
public class WorkflowCallbackHandler extends FabricHandlerBase {

    public WorkflowCallbackHandler() {
        super("SOA_WORKFLOW");
    }
}
