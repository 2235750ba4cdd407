// Stand-in for the workflow task: its definition id and title.
package oracle.bpel.services.workflow.task.model;

public interface Task {
    String getTaskDefinitionId();

    String getTitle();
}
