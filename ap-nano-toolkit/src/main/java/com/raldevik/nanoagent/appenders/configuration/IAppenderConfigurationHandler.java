package com.raldevik.nanoagent.appenders.configuration;

import com.raldevik.nanoagent.appenders.IMessageAppender;

import java.util.Map;

/**
 * Interface to be implemented by configuration handlers that will handle
 * the specific appender configuration.
 *
 */
public interface IAppenderConfigurationHandler {

	/**
	 * Method to handle the configuration appropriate to the configuration
	 * implementation, and initialize the Appender accordingly.
	 * 
	 * @param props - a Map containing the properties to be used in
	 * 		initializing the IMessageAppender.
	 * @return IMessageAppender - the configured message appender instance.
	 */
	public IMessageAppender handleConfiguration(Map props);	
}
