// Stand-in for the SOA fabric's composite model: holds its names and its components, references and services by name.
package oracle.fabric.composite.model;

import java.util.Map;

import oracle.fabric.common.wsdl.WSDLManager;

public class CompositeModel extends CompositeConfigModel {
    private final String dn;
    private final String name;
    private final String folder;
    private final Map<String, ComponentModel> components;
    private final Map<String, ReferenceModel> references;
    private final Map<String, ServiceModel> services;
    private final WSDLManager wsdlManager;

    public CompositeModel(String dn, String name, String folder, Map<String, ComponentModel> components,
            Map<String, ReferenceModel> references, Map<String, ServiceModel> services, WSDLManager wsdlManager) {
        this.dn = dn;
        this.name = name;
        this.folder = folder;
        this.components = components;
        this.references = references;
        this.services = services;
        this.wsdlManager = wsdlManager;
    }

    public String getDN() {
        return dn;
    }

    public String getName() {
        return name;
    }

    public String getFolder() {
        return folder;
    }

    public ComponentModel getComponent(String name) {
        return components.get(name);
    }

    public ReferenceModel getReference(String name) {
        return references.get(name);
    }

    public ServiceModel getService(String name) {
        return services.get(name);
    }

    public WSDLManager getWSDLManager() {
        return wsdlManager;
    }
}
