// Stand-in for the workflow context (a type only).
package oracle.bpel.services.workflow.verification;

public interface IWorkflowContext {
}
