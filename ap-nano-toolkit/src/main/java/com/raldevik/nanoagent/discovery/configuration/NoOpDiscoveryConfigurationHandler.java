/*
 * Handler registered in DiscoveryFactory under NO_OP_DISCOVERY; it ignores the property map and
 * returns a new NoOpDiscovery on every call.
 */
package com.raldevik.nanoagent.discovery.configuration;

import com.raldevik.nanoagent.discovery.IDiscovery;
import com.raldevik.nanoagent.discovery.NoOpDiscovery;

import java.util.Map;

final class NoOpDiscoveryConfigurationHandler implements IDiscoveryConfigurationHandler{

    public IDiscovery handleConfiguration(Map properties) {
        return new NoOpDiscovery();
    }
}
