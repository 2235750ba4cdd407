/*
 * Builds a no-op configuration named by the "name" property, or named null if that entry is
 * absent.
 */
package com.raldevik.nanoagent.messaging.configuration;

import java.util.Map;

final class NoOpAgentConfigurationHandler implements IAgentConfigurationHandler {

    public AgentConfigurationBase handleConfiguration(Map properties) {
        final String name = (String) properties.get("name");
        return new NoOpAgentConfiguration(name);
    }

}
