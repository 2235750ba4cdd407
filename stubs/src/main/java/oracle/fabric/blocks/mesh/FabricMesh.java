// Stand-in for the SOA fabric's mesh: holds the deployed composites by name.
package oracle.fabric.blocks.mesh;

import java.util.Map;

import oracle.fabric.composite.model.CompositeModel;

public class FabricMesh {
    private final Map<String, CompositeModel> composites;

    public FabricMesh(Map<String, CompositeModel> composites) {
        this.composites = composites;
    }

    public CompositeModel getComposite(String name) {
        return composites.get(name);
    }
}
