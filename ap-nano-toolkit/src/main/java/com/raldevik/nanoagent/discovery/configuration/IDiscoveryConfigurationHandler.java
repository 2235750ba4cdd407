/*
 * Builds an IDiscovery from a configuration property map on behalf of DiscoveryFactory.
 */
package com.raldevik.nanoagent.discovery.configuration;

import com.raldevik.nanoagent.discovery.IDiscovery;

import java.util.Map;

public interface IDiscoveryConfigurationHandler {
    public IDiscovery handleConfiguration(Map configProperties);
}
