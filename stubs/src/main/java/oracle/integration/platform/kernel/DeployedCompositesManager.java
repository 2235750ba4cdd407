// Stand-in for the SOA platform's deployed composites manager: holds the composites put into it by DN.
package oracle.integration.platform.kernel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.fabric.composite.model.CompositeModel;

public class DeployedCompositesManager {
    private final Map<String, CompositeModel> composites = new ConcurrentHashMap<String, CompositeModel>();
    private final Map<String, CompositeModel> active = new ConcurrentHashMap<String, CompositeModel>();

    public void put(CompositeModel composite, boolean isActive) {
        composites.put(composite.getDN(), composite);
        if (isActive) {
            active.put(composite.getDN(), composite);
        }
    }

    public CompositeModel getActiveCompositeModel(String dn) {
        return active.get(dn);
    }

    public CompositeModel getCompositeModel(String dn) {
        return composites.get(dn);
    }
}
