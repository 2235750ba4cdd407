package com.raldevik.nanoagent.preprocessors.configuration;

import com.raldevik.nanoagent.preprocessors.IMessagePreprocessor;
import com.raldevik.nanoagent.preprocessors.JmsServiceAggregationPreprocessor;
import com.raldevik.util.text.TextManager;
import com.raldevik.util.tracelogging.APLogManager;
import com.raldevik.util.xml.DOM;
import com.raldevik.util.xml.deser.DeserializationException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.w3c.dom.Element;

/**
 * Parses XML configuration for the JMS ServiceAggregation preprocessor.
 *
 */
public class XmlJmsServiceAggregationConfigurationHandler 
      implements IPreprocessorConfigurationHandler
{
	public static final String ALGO_PROPERTY = "algorithm";
	public static final String APP_NAME_PROPERTY = "appName";
	public static final String METHOD_QUALIFIER_PROPERTY = "methodQualifier";
	public static final String SEPARATOR_PROPERTY = "methodQualSeparator";
	
	// supported algorithms
	public static final String ALGO_APP_PLUS_GENRE = "appname+genre";
	
	// Supported method qualifiers.
	public static final String MQ_SUFFIX_SERVICE_FRAGMENT_NAME = 
			"suffix-servicefragmentname";
	public static final String MQ_PREFIX_SERVICE_FRAGMENT_NAME = 
			"prefix-servicefragmentname";
	public static final String MQ_NONE = "none";
	
	/**
	 * contains() is case-sensitive, so "AppName+Genre" is rejected even though it differs from the
	 * supported value only in case.
	 */
	private static final List SUPPORTED_ALGOS = new ArrayList(1);
	static
	{
		SUPPORTED_ALGOS.add(ALGO_APP_PLUS_GENRE);
	}

	private static final List SUPPORTED_METHOD_QUALIFIERS = new ArrayList(1);
	static
	{
		SUPPORTED_METHOD_QUALIFIERS.add(MQ_SUFFIX_SERVICE_FRAGMENT_NAME);
		SUPPORTED_METHOD_QUALIFIERS.add(MQ_PREFIX_SERVICE_FRAGMENT_NAME);
		SUPPORTED_METHOD_QUALIFIERS.add(MQ_NONE);
	}
	
	protected static Logger log = APLogManager.getLogger(
		XmlJmsServiceAggregationConfigurationHandler.class.getName());
	protected static final TextManager errors = com.raldevik.nanoagent.Package.errors;
	
	/**
	 * Handle the given configuration Map and create a new
	 * instance of an IMessagePreprocessor.
	 *
	 * @param properties a Map containing any config data
	 *                   necessary to initialize the preprocessor.
	 * @return An IMessagePreprocessor instance.
	 */
	public IMessagePreprocessor handleConfiguration(Map properties)
	{
		Element preprocessorConfig = 
			(Element)properties.get(PreprocessorFactory.PREPROCESSOR_ELEMENT);
		
		// Only the first child element is read; any later children are ignored.
		Element element = DOM.getFirstChildElement(preprocessorConfig);
		
		String algorithm = element.getAttribute(ALGO_PROPERTY);
		String appName = element.getAttribute(APP_NAME_PROPERTY);
		String methodQualifierStr = element.getAttribute(METHOD_QUALIFIER_PROPERTY);
		// Stays null when the separator attribute is absent, which differs from an empty string
		// when it is present but empty.
		String mqseparatorString = null;
		
		if(element.hasAttribute(SEPARATOR_PROPERTY))
		{
		    mqseparatorString = element.getAttribute(SEPARATOR_PROPERTY);
		}
		
		// verify required properties are present, throw exceptions otherwise
		
		// verify algorithm is specified
		if(isBlank(algorithm)) 
		{
			// Blank covers absent, empty and whitespace-only values, since the DOM gives an empty
			// string for a missing attribute.
			throw new DeserializationException(
				errors.getTextStrict("mandatory-prop-missing", ALGO_PROPERTY));
		}
		
		// verify appName is specified
		if(isBlank(appName)) 
		{
			throw new DeserializationException(
			  errors.getTextStrict("mandatory-prop-missing", APP_NAME_PROPERTY));
		}
		
		// and make sure the algorithm is supported for now...
		if(!(SUPPORTED_ALGOS.contains(algorithm)))
		{
			// An unsupported algorithm raises IllegalArgumentException, unlike the
			// DeserializationException used for missing values, so callers must handle both types.
			throw new IllegalArgumentException(
			  errors.getTextStrict("service-aggregation-alogorithm-not-supported", 
				algorithm));
		}
		
		// methodQualifier is optional, but if specified it must be in the 
		// list of those we support
		if(!isBlank(methodQualifierStr))
		{
			// Qualifiers are compared case-sensitively against the three supported values; a blank
			// qualifier falls back to MQ_NONE instead.
			if(!SUPPORTED_METHOD_QUALIFIERS.contains(methodQualifierStr))
			{
				throw new IllegalArgumentException(
					errors.getTextStrict("method-qualifier-not-supported", 
					methodQualifierStr));			
			}
		}
		else
		{
			// the default
			methodQualifierStr = MQ_NONE;
		}
		
		// if we get here, we have a good deserialized state 
		// to use to create a new message preprocessor
		return new JmsServiceAggregationPreprocessor(algorithm, appName, 
			methodQualifierStr, mqseparatorString);
	}
	
	/**
	 * Trims before comparing, so "   " counts as blank.
	 */
	protected boolean isBlank(String string)
	{
		return (null == string || "".equals(string.trim()));
	}	
}
