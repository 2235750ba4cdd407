package com.raldevik.nanoagent.messaging.configuration;

import java.util.Map;

/**
  * Handles configuration information provided in a property set and creates an AgentConfiguration.
  */
public interface IAgentConfigurationHandler
{
    /**
	 * Create a configuration object from configuration information.
	 *
	 * @param configProperties configuration properties
	 * @return Agent configuration object associated with this configuration
	 * @exception ConfigurationException if any error occurs
	 */
    public AgentConfigurationBase handleConfiguration(Map configProperties) throws ConfigurationException;
}
