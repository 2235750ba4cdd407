// Stand-in for the SOA fabric's reference model: holds its interface type and composite.
package oracle.fabric.composite.model;

public class ReferenceModel {
    private final InterfaceTypeModel interfaceType;
    private final CompositeConfigModel configComposite;

    public ReferenceModel(InterfaceTypeModel interfaceType, CompositeConfigModel configComposite) {
        this.interfaceType = interfaceType;
        this.configComposite = configComposite;
    }

    public InterfaceTypeModel getInterfaceType() {
        return interfaceType;
    }

    public CompositeConfigModel getConfigComposite() {
        return configComposite;
    }
}
