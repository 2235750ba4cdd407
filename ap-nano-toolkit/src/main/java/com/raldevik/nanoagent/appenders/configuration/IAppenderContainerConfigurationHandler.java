package com.raldevik.nanoagent.appenders.configuration;

import com.raldevik.nanoagent.appenders.IAppenderContainer;

import java.util.Map;

/**
 * Interface to be implemented by configuration handlers that will handle
 * the specific appenderContainer configuration.
 *
 */
public interface IAppenderContainerConfigurationHandler {

	/**
	 * Method to handle the configuration appropriate to the configuration
	 * implementation, and initialize the AppenderContainer accordingly.
	 * 
	 * @param props - a Map containing the properties to be used in
	 * 		initializing the IAppenderContainer.
	 * @return IAppenderContainer - the configured message appender container instance.
	 */
	public IAppenderContainer handleConfiguration(Map props);	
}
