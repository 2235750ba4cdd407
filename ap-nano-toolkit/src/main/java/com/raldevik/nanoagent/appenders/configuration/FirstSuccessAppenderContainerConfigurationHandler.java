/*
 * Builds the fail-over container from the list stored under the APPENDER_ELEMENT key; the factory
 * registers this handler for the OR combinator, so OR means first success.
 */
package com.raldevik.nanoagent.appenders.configuration;

import com.raldevik.nanoagent.appenders.IAppenderContainer;
import com.raldevik.nanoagent.appenders.SwitchFirstSuccessAppenderContainer;

import java.util.List;
import java.util.Map;

public class FirstSuccessAppenderContainerConfigurationHandler implements
		IAppenderContainerConfigurationHandler {

	public IAppenderContainer handleConfiguration(Map properties) {
		List appenders = (List) properties.get(AppenderContainerFactory.APPENDER_ELEMENT);
		return new SwitchFirstSuccessAppenderContainer(appenders);
	}

}
