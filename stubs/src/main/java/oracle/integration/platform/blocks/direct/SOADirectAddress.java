// Stand-in for the SOA platform's direct binding address: reads "<composite>/<service>", finds it in the mesh.
package oracle.integration.platform.blocks.direct;

import oracle.fabric.blocks.mesh.FabricMesh;
import oracle.fabric.composite.model.CompositeModel;
import oracle.fabric.composite.model.ServiceModel;
import oracle.integration.platform.blocks.PathInfo;
import oracle.integration.platform.blocks.PathInfoParser;

public class SOADirectAddress {
    private final PathInfo path;

    public SOADirectAddress(String address) {
        path = new PathInfoParser(address).getPathInfo();
    }

    public String getService() {
        return path.getService();
    }

    public ServiceModel getServiceModel(FabricMesh mesh) {
        CompositeModel composite = mesh.getComposite(path.getCompositeName());
        return composite == null ? null : composite.getService(path.getService());
    }
}
