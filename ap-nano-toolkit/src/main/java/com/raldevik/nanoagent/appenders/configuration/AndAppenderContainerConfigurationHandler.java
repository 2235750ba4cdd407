/*
 * Builds an AND container from the prepared list of appenders stored under the APPENDER_ELEMENT
 * key, handing that list over unchanged.
 */
package com.raldevik.nanoagent.appenders.configuration;

import com.raldevik.nanoagent.appenders.AndAppenderContainer;
import com.raldevik.nanoagent.appenders.IAppenderContainer;

import java.util.List;
import java.util.Map;

public class AndAppenderContainerConfigurationHandler implements
		IAppenderContainerConfigurationHandler {

	public IAppenderContainer handleConfiguration(Map properties) {
		List appenders = (List) properties.get(AppenderContainerFactory.APPENDER_ELEMENT);
		return new AndAppenderContainer(appenders);
	}

}
