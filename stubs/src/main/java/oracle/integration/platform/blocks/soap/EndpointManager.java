// Stand-in for the SOA platform's web service endpoint manager: holds the custom paths and the provider configuration.
package oracle.integration.platform.blocks.soap;

import java.util.Map;

import oracle.integration.platform.blocks.PathInfo;
import oracle.webservices.provider.ProviderConfig;

public class EndpointManager {
    private final Map<String, PathInfo> customPaths;
    private final ProviderConfig providerConfig;

    public EndpointManager(Map<String, PathInfo> customPaths, ProviderConfig providerConfig) {
        this.customPaths = customPaths;
        this.providerConfig = providerConfig;
    }

    public PathInfo getCustomPath(String path) {
        return customPaths.get(path);
    }

    public ProviderConfig getProviderConfig() {
        return providerConfig;
    }
}
