// Stand-in for the SOA platform's mesh helpers: gives the deployed composites manager.
package oracle.integration.platform.kernel;

public class FabricMeshUtils {
    private static final DeployedCompositesManager MANAGER = new DeployedCompositesManager();

    public static DeployedCompositesManager getDeployedCompositesManager() {
        return MANAGER;
    }
}
