/*
 * Configuration handler that ignores its properties and returns a new agent queue appender on
 * every call.
 */
package com.raldevik.nanoagent.appenders.configuration;

import com.raldevik.nanoagent.appenders.AgentQueueAppender;
import com.raldevik.nanoagent.appenders.IMessageAppender;

import java.util.Map;

public final class AgentQueueAppenderConfigurationHandler implements
		IAppenderConfigurationHandler { 

	public IMessageAppender handleConfiguration(Map properties) {
		return new AgentQueueAppender();
	}
}
