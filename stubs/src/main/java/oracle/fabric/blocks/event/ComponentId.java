// Stand-in for the SOA fabric's event component id: holds the composite DN and component name.
package oracle.fabric.blocks.event;

public class ComponentId {
    private final String compositeDN;
    private final String componentName;

    public ComponentId(String compositeDN, String componentName) {
        this.compositeDN = compositeDN;
        this.componentName = componentName;
    }

    public String getCompositeDN() {
        return compositeDN;
    }

    public String getComponentName() {
        return componentName;
    }
}
