/*
 * Singleton registry that maps a configuration type and an appender type URN to a handler that
 * builds a single message appender. The constructor preloads handlers for the log, echo, agent
 * queue and socket types under XML configuration. Container handlers may add more at run time, and
 * createAppender looks up the pair and passes the property map to the handler.
 */
package com.raldevik.nanoagent.appenders.configuration;

import com.raldevik.nanoagent.appenders.IMessageAppender;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is reponsible for initializing the appender based on the 
 * configuration.
 */
public final class AppenderFactory {

	/** The factory. */
	private static AppenderFactory factory = new AppenderFactory();
	
	public static final String SOCKET_APPENDER = "urn:nanoagent.ap.appenders.types.SocketWriter";
	
	public static final String LOG_APPENDER = "urn:nanoagent.ap.appenders.types.LogWriter";	
	
	public static final String ECHO_APPENDER = "urn:nanoagent.ap.appenders.types.EchoWriter";	
	
	public static final String AGENT_QUEUE_APPENDER = "urn:nanoagent.ap.appenders.types.AgentQWriter";	
	
	public static final String XML_CONFIG = "XML";
	
	public static final String APPENDER_ELEMENT = "APPENDER_ELEMENT";
	
	/**
	 * The outer key is the configuration type and the inner key the appender type; each inner map
	 * is created on the first registration for its configuration type and reused afterwards.
	 */
	private Map handlers = null;

	private AppenderFactory() {
		handlers = new HashMap();
		this.registerAppenderConfigurationHandler(XML_CONFIG, LOG_APPENDER,
				new XmlLogAppenderConfigurationHandler());
		this.registerAppenderConfigurationHandler(XML_CONFIG, ECHO_APPENDER,
				new EchoAppenderConfigurationHandler());
		this.registerAppenderConfigurationHandler(XML_CONFIG, AGENT_QUEUE_APPENDER,
				new AgentQueueAppenderConfigurationHandler());
		this.registerAppenderConfigurationHandler(XML_CONFIG, SOCKET_APPENDER,
				new XmlSocketAppenderConfigurationHandler());
	}

	/**
	 * Method to retrieve an instance of the Factory that can be used to
	 * register configuration handlers and instantiate Appenders.
	 * 
	 * @return AppenderFactory - an instance of the Factory class.
	 */
	public static synchronized AppenderFactory getFactory() {
		return factory;
	}

	public void registerAppenderConfigurationHandler(String configurationType,
				String appenderType, IAppenderConfigurationHandler handler){
		
		Map appenderHandlers = (Map) this.handlers.get(configurationType);
		if(null == appenderHandlers){
			appenderHandlers = new HashMap();
		}
		// A later registration for the same pair replaces the earlier handler; an XML class
		// attribute re-registers its handler this way each time it is used.
		appenderHandlers.put(appenderType, handler);
		this.handlers.put(configurationType, appenderHandlers);
	}
	
	public IMessageAppender createAppender(String configurationType,
			String appenderType, Map configProperties){
		Map appenderHandlers = (Map)this.handlers.get(configurationType);
		IAppenderConfigurationHandler handler = 
			(IAppenderConfigurationHandler)appenderHandlers.get(appenderType);
		// Fails fast, naming the requested type, when the configuration type is known but no
		// handler is registered for the appender type.
		if(handler == null){
			throw new IllegalArgumentException("No appender configuration handler found for type " + appenderType);
		}
		return handler.handleConfiguration(configProperties);
	}	
}
