// Stand-in for the SOA platform's endpoint path info: holds the composite, service, component and reference names.
package oracle.integration.platform.blocks;

public class PathInfo {
    private final String compositeName;
    private final String service;
    private final String component;
    private final String reference;

    public PathInfo(String compositeName, String service, String component, String reference) {
        this.compositeName = compositeName;
        this.service = service;
        this.component = component;
        this.reference = reference;
    }

    public String getCompositeName() {
        return compositeName;
    }

    public String getService() {
        return service;
    }

    public String getComponent() {
        return component;
    }

    public String getReference() {
        return reference;
    }
}
