package com.raldevik.nanoagent.preprocessors.configuration;

import com.raldevik.nanoagent.preprocessors.IMessagePreprocessor;

import java.util.Map;

/**
 * An interface for all preprocessor configuration handlers.
 */
public interface IPreprocessorConfigurationHandler
{
	/**
	 * Handle the given configuration Map and create a new
	 * instance of an IMessagePreprocessor.
	 *
	 * @param configProperties A Map containing any config data
	 *                         necessary to initialize the preprocessor.
	 * @return An IMessagePreprocessor instance.
	 */
	public IMessagePreprocessor handleConfiguration(Map configProperties);
}
