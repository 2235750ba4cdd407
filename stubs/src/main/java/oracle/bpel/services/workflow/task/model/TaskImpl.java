// Stand-in for the workflow task: holds its definition id, title and XML form.
package oracle.bpel.services.workflow.task.model;

import oracle.xml.parser.v2.XMLElement;

public class TaskImpl implements Task {
    private final String taskDefinitionId;
    private final String title;
    private final XMLElement domNode;

    public TaskImpl(String taskDefinitionId, String title, XMLElement domNode) {
        this.taskDefinitionId = taskDefinitionId;
        this.title = title;
        this.domNode = domNode;
    }

    public String getTaskDefinitionId() {
        return taskDefinitionId;
    }

    public String getTitle() {
        return title;
    }

    public XMLElement getDOMNode() {
        return domNode;
    }
}
