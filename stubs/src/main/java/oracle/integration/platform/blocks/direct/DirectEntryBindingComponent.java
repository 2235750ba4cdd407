// Stand-in for the SOA platform's direct binding entry component, a service target: holds its binding type and mesh.
package oracle.integration.platform.blocks.direct;

import oracle.fabric.blocks.ServiceTarget;
import oracle.fabric.blocks.BindingType;
import oracle.fabric.blocks.mesh.FabricMesh;

public class DirectEntryBindingComponent extends ServiceTarget {
    private final FabricMesh mesh;

    public DirectEntryBindingComponent(BindingType bindingType, FabricMesh mesh) {
        super(bindingType);
        this.mesh = mesh;
    }

    public FabricMesh getMesh() {
        return mesh;
    }
}
