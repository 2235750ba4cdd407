/*
 * Singleton registry that maps a configuration type and a combinator to a handler that builds
 * appender containers. The constructor preloads handlers for AND, OR and MTO under the OBJECT
 * configuration type. Callers may register more, then call createAppenderContainer, which looks up
 * the pair and delegates construction to the handler along with their property map.
 */
package com.raldevik.nanoagent.appenders.configuration;

import com.raldevik.nanoagent.appenders.Combinator;
import com.raldevik.nanoagent.appenders.IAppenderContainer;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is reponsible for creating the appender containers based on the 
 * configuration.
 */
public final class AppenderContainerFactory {

	/** The factory. */
	private static AppenderContainerFactory factory = new AppenderContainerFactory();
	
	public static final String AND_APPENDER_CONTAINER = "and";
	
	public static final String OR_APPENDER_CONTAINER = "or";	
		
	public static final String XML_CONFIG = "XML";
	
	public static final String OBJECT = "OBJECT";	
	
	public static final String APPENDER_ELEMENT = "APPENDER_ELEMENT";
	
	/**
	 * Two-level map from configuration type to an inner map, which maps each combinator to its
	 * handler.
	 */
	private Map handlers = null;

	private AppenderContainerFactory() {
		handlers = new HashMap();
		this.registerAppenderContainerConfigurationHandler(OBJECT,
				Combinator.AND, new AndAppenderContainerConfigurationHandler());
		this.registerAppenderContainerConfigurationHandler(OBJECT,
				Combinator.OR, new FirstSuccessAppenderContainerConfigurationHandler());		
		this.registerAppenderContainerConfigurationHandler(OBJECT,
				Combinator.MTO, new MtoAppenderContainerConfigurationHandler());
	}

	/**
	 * Method to retrieve an instance of the Factory that can be used to
	 * register configuration handlers and create appender containers.
	 * 
	 * @return AppenderContainerFactory - an instance of the Factory class.
	 */
	public static synchronized AppenderContainerFactory getFactory() {
		// The instance is built once when the class is initialized; this method only returns it.
		return factory;
	}

	public void registerAppenderContainerConfigurationHandler(String configurationType,
				Combinator appenderType, IAppenderContainerConfigurationHandler handler){
		
		// Example: registering OBJECT/AND creates the inner map, and OBJECT/OR then reuses it; a
		// second handler for the same pair replaces the first.
		Map appenderContainers = (Map) this.handlers.get(configurationType);
		if(null == appenderContainers){
			appenderContainers = new HashMap();
		}
		appenderContainers.put(appenderType, handler);
		this.handlers.put(configurationType, appenderContainers);
	}
	
	public IAppenderContainer createAppenderContainer(String configurationType,
			Combinator appenderType, Map configProperties){
		Map appenderContainers = (Map)this.handlers.get(configurationType);
		IAppenderContainerConfigurationHandler handler = 
			(IAppenderContainerConfigurationHandler)appenderContainers.get(appenderType);
		return handler.handleConfiguration(configProperties);
	}
}
