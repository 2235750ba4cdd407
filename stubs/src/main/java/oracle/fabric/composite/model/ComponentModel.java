// Stand-in for the SOA fabric's component model: holds its name, node path, type and composite.
package oracle.fabric.composite.model;

public class ComponentModel {
    private final String name;
    private final String topologyNodePath;
    private final ComponentTypeModel componentType;
    private final CompositeModel composite;

    public ComponentModel(String name, String topologyNodePath, ComponentTypeModel componentType,
            CompositeModel composite) {
        this.name = name;
        this.topologyNodePath = topologyNodePath;
        this.componentType = componentType;
        this.composite = composite;
    }

    public String getName() {
        return name;
    }

    public String getTopologyNodePath() {
        return topologyNodePath;
    }

    public ComponentTypeModel getComponentType() {
        return componentType;
    }

    public CompositeModel getComposite() {
        return composite;
    }
}
