/*
 * Builds an MTO container from the list of appenders under the APPENDER_ELEMENT key; the container
 * factory registers this handler for the MTO combinator.
 */
package com.raldevik.nanoagent.appenders.configuration;

import com.raldevik.nanoagent.appenders.IAppenderContainer;
import com.raldevik.nanoagent.appenders.MtoAppenderContainer;

import java.util.List;
import java.util.Map;

public class MtoAppenderContainerConfigurationHandler implements
		IAppenderContainerConfigurationHandler {

	public IAppenderContainer handleConfiguration(Map properties) {
		List appenders = (List) properties.get(AppenderContainerFactory.APPENDER_ELEMENT);
		return new MtoAppenderContainer(appenders);
	}

}
