// Stand-in for the workflow callback (a type only).
package oracle.bpel.services.workflow.task.impl;

public class WorkflowCallback {
}
