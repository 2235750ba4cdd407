// Stand-in for the SOA fabric's web service binding model: holds its name, port, composite name and parent reference.
package oracle.fabric.composite.model;

import javax.xml.namespace.QName;

public class WsBindingModel {
    private final String modelObjectName;
    private final QName portQName;
    private final String compositeName;
    private final ReferenceModel parent;

    public WsBindingModel(String modelObjectName, QName portQName, String compositeName, ReferenceModel parent) {
        this.modelObjectName = modelObjectName;
        this.portQName = portQName;
        this.compositeName = compositeName;
        this.parent = parent;
    }

    public String getModelObjectName() {
        return modelObjectName;
    }

    public QName getPortQName() {
        return portQName;
    }

    public String getCompositeName() {
        return compositeName;
    }

    public ReferenceModel getParent() {
        return parent;
    }
}
