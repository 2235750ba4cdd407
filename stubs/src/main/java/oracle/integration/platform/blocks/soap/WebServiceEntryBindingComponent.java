// Stand-in for the SOA platform's web service entry component, a service target: holds its binding type, mesh and endpoint manager.
package oracle.integration.platform.blocks.soap;

import oracle.fabric.blocks.ServiceTarget;
import oracle.fabric.blocks.BindingType;
import oracle.fabric.blocks.mesh.FabricMesh;

public class WebServiceEntryBindingComponent extends ServiceTarget {
    private final FabricMesh mesh;
    private final EndpointManager endpointManager;

    public WebServiceEntryBindingComponent(BindingType bindingType, FabricMesh mesh, EndpointManager endpointManager) {
        super(bindingType);
        this.mesh = mesh;
        this.endpointManager = endpointManager;
    }

    public FabricMesh getMesh() {
        return mesh;
    }

    public EndpointManager getEndpointManager() {
        return endpointManager;
    }
}
