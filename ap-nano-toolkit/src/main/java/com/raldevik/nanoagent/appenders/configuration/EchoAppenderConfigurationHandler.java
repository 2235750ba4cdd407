/*
 * Handler that builds an echo appender writing to standard output on every call, whatever
 * properties are passed.
 */
package com.raldevik.nanoagent.appenders.configuration;

import com.raldevik.nanoagent.appenders.EchoAppender;
import com.raldevik.nanoagent.appenders.IMessageAppender;

import java.util.Map;

public final class EchoAppenderConfigurationHandler implements
		IAppenderConfigurationHandler {
	
	public static final String PRINTSTREAM = "PRINTSTREAM";

	public IMessageAppender handleConfiguration(Map properties) {
		return new EchoAppender(System.out);
	}
}
