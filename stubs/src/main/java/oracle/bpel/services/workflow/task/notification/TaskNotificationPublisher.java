// Stand-in for the workflow task notification publisher (a type only).
package oracle.bpel.services.workflow.task.notification;

public class TaskNotificationPublisher {
}
