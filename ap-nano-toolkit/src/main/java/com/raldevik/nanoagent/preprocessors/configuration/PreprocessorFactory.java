package com.raldevik.nanoagent.preprocessors.configuration;

import com.raldevik.nanoagent.preprocessors.IMessagePreprocessor;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is responsible for creating and configuring
 * IMessagePreprocessor instances.
 *
 */
public final class PreprocessorFactory
{
	/**
	 * Defines the only created instance of PreprocessorFactory.
	 */
	private static PreprocessorFactory factory = 
		new PreprocessorFactory();
  
  	// configuration key for the preprocessor element
  	public static final String PREPROCESSOR_ELEMENT = "PREPROCESSOR_ELEMENT";

	// Defines the type of configuration performed to create a new
	// preprocessor instance.
    public static final String XML_CONFIG =  "XML";
  
  	// service aggregation preprocessor
  	public static final String XML_SERVICE_AGGREGATION_CONFIG = 
  		"urn:nanoagent.ap.preprocessor.types.ServiceAggregation";
  	public static final String XML_JMS_SERVICE_AGGREGATION_CONFIG = 
   		"urn:nanoagent.ap.preprocessor.types.JMSServiceAggregation";
	public static final String XML_INCLUDE_EXCLUDE_CONFIG = 
		"urn:nanoagent.ap.preprocessor.types.IncludeExcludePreprocessor";
  
	/**
	 * Maps configuration type to a nested map of preprocessor type to handler, so the lookup needs
	 * both keys.
	 */
	private Map handlers = null;
   
  	/**
	 * Returns the single PreprocessorFactory instance that can be 
	 * used within this VM.
	 *
	 * @return PreprocessorFactory
	 */	
    public static synchronized PreprocessorFactory getFactory()
    {
	    // The single instance is built when the class loads, so every call returns the same object
	    // with the built-in handlers already registered.
	    return factory;
    }
  
    /**
     * Private, so the only instance is the static one; all three built-in handlers are registered
     * under XML_CONFIG here.
     */
    private PreprocessorFactory()
    {
      this.handlers = new HashMap();
      
      // Here's where we register all the built-in
      // preprocessors in this product.

      // Register the Service Aggregation preprocessor
      registerPreprocessorConfigurationHandler(
        PreprocessorFactory.XML_CONFIG,
		PreprocessorFactory.XML_SERVICE_AGGREGATION_CONFIG,
        new XmlServiceAggregationConfigurationHandler());

      // Register the JMS Service Aggregation preprocessor
      registerPreprocessorConfigurationHandler(
        PreprocessorFactory.XML_CONFIG,
		PreprocessorFactory.XML_JMS_SERVICE_AGGREGATION_CONFIG,
        new XmlJmsServiceAggregationConfigurationHandler());
       
	  // Register the IncludeExclude preprocessor   
      registerPreprocessorConfigurationHandler(
        PreprocessorFactory.XML_CONFIG,
		PreprocessorFactory.XML_INCLUDE_EXCLUDE_CONFIG,
        new XmlIncludeExcludeConfigurationHandler());
    }
  
    /**
     * Allows callers to register their preprocessor types for creation.
     *
     * @param configurationType A String to identify the Class 
	 * 				representing the type of configuration performed 
	 *				in this invocation - usually XML.
     * @param preprocessorType A String to identify the Class
     *      	representing the type of preprocessor to use with this pipeline.
     * @param handler The handler that creates preprocessors of this type.
     */
    public void registerPreprocessorConfigurationHandler(String configurationType,
      								       String preprocessorType, 
	                                       IPreprocessorConfigurationHandler handler)
    {
    	// Registering a preprocessor type that is already present for this configuration type
    	// replaces the earlier handler.
    	Map preprocessors = (Map)this.handlers.get(configurationType);
    	
    	if(null == preprocessors)
    		preprocessors = new HashMap();
    		
    	// add this handler to the nested collection
    	preprocessors.put(preprocessorType, handler);
    	// Storing the nested map again only matters when it was just created; for an existing map
    	// it puts back the same object.
    	this.handlers.put(configurationType, preprocessors);
    }
    
	/**
	 * Creates a new message preprocessor to be used for a 
	 * given pipeline. Passes the configuration handler configuration properties
	 * that contain data to be used to configure and initialize the preprocessor.
	 * 
     * @param configurationType A String to identify the Class 
	 * 				representing the type of configuration performed 
	 *				in this invocation - usually XML.
     * @param preprocessorType A String to identify the Class
     *      	representing the type of preprocessor to use with this pipeline.
	 * @param configProperties A Map of configuration data needed
	 *		to configure and initialize a new preprocessor.
	 * @return IMessagePreprocessor an IMessagePreprocessor implementation.
	 */
    public IMessagePreprocessor createPreprocessor(String configurationType, 
								      String preprocessorType, Map configProperties)
    {
    	Map preprocessors = (Map)this.handlers.get(configurationType);
    	
    	// An unknown configuration type and an unknown preprocessor type both leave the handler
    	// null, so both end in the same exception.
    	IPreprocessorConfigurationHandler handler = null == preprocessors ? null :
    		(IPreprocessorConfigurationHandler)preprocessors.get(preprocessorType);
    		
    	if(null == handler)
    	{
    		// The message names only the preprocessor type, even when the configuration type was
    		// the one not found.
    		throw new IllegalArgumentException("No preprocessor configuration handler found for type " + preprocessorType);
    	}
    	else
    	{
    		// configProperties is passed through unchanged, and any exception from the handler
    		// reaches the caller.
    		return handler.handleConfiguration(configProperties);
    	}
    }
}
