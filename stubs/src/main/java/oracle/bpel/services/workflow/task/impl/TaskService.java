// Stand-in for the workflow task service (a type only).
package oracle.bpel.services.workflow.task.impl;

public class TaskService {
}
