// Stand-in for the workflow service engine, a service engine: holds the task components put into it by task definition id.
package oracle.bpel.services.workflow.fabric;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.fabric.blocks.ImplementationType;
import oracle.fabric.blocks.ServiceEngine;
import oracle.fabric.composite.model.ComponentModel;

public class WorkflowServiceEngine extends ServiceEngine {
    private static final WorkflowServiceEngine INSTANCE = new WorkflowServiceEngine();

    private final Map<String, ComponentModel> components = new ConcurrentHashMap<String, ComponentModel>();

    private WorkflowServiceEngine() {
        super(new ImplementationType());
    }

    public static WorkflowServiceEngine getInstance() {
        return INSTANCE;
    }

    public void putComponentModel(String taskDefinitionId, ComponentModel component) {
        components.put(taskDefinitionId, component);
    }

    public ComponentModel getComponentModel(String taskDefinitionId) {
        return components.get(taskDefinitionId);
    }

    public ComponentModel getComponent(String taskDefinitionId) {
        return components.get(taskDefinitionId);
    }
}
