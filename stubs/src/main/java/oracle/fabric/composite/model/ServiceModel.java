// Stand-in for the SOA fabric's service model: holds its name, interface, binding type and composite.
package oracle.fabric.composite.model;

import oracle.fabric.blocks.BindingType;

public class ServiceModel {
    private final String name;
    private final InterfaceTypeModel interfaceType;
    private final BindingType implementationType;
    private final CompositeModel composite;

    public ServiceModel(String name, InterfaceTypeModel interfaceType, BindingType implementationType,
            CompositeModel composite) {
        this.name = name;
        this.interfaceType = interfaceType;
        this.implementationType = implementationType;
        this.composite = composite;
    }

    public String getName() {
        return name;
    }

    public InterfaceTypeModel getInterfaceType() {
        return interfaceType;
    }

    public BindingType getImplementationType() {
        return implementationType;
    }

    public CompositeModel getComposite() {
        return composite;
    }
}
