// Stand-in for the SOA fabric's component type: holds the component's references and services by name.
package oracle.fabric.composite.model;

import java.util.Map;

public class ComponentTypeModel {
    private final Map<String, ReferenceModel> references;
    private final Map<String, ServiceModel> services;

    public ComponentTypeModel(Map<String, ReferenceModel> references, Map<String, ServiceModel> services) {
        this.references = references;
        this.services = services;
    }

    public ReferenceModel getReference(String name) {
        return references.get(name);
    }

    public ServiceModel getService(String name) {
        return services.get(name);
    }
}
