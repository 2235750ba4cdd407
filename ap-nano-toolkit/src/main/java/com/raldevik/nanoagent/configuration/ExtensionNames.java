/*
 * Keeps one shared instance per extension name in a static map keyed by the lower-cased name, so
 * lookups ignore case. The ten predefined names are created and registered while the class
 * initialises. getInstance returns an existing instance or registers a new, non-predefined one.
 * The query methods read the same map while holding its lock.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.util.soa.utils.DeserializationException;
import com.raldevik.util.xml.QName;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ExtensionNames
{
	/** all known instances, keyed by lower-case name */
	private static final Map elements = new HashMap();
	/**
	 * True only for the ten constants below; instances that getInstance creates for unknown names
	 * get false.
	 */
	private boolean _predefined;

	public static final ExtensionNames POLICYLASTUPDATED = new ExtensionNames("policyLastUpdated", true);
	public static final ExtensionNames POLICYPOLLINTERVAL = new ExtensionNames("policyPollInterval", true);
	public static final ExtensionNames SIZELIMIT = new ExtensionNames("sizeLimit", true);
	public static final ExtensionNames MEASUREMENTUPDATEINTERVAL = new ExtensionNames("measurementUpdateInterval", true);
	public static final ExtensionNames USEALTERNATE = new ExtensionNames("useAlternate", true);
	public static final ExtensionNames DIRECTCOMMUNICATION = new ExtensionNames("directCommunication", true);
	public static final ExtensionNames RELAY = new ExtensionNames("relay", true);
	public static final ExtensionNames JDBCSUMMARY = new ExtensionNames("jdbcSummary", true);
	public static final ExtensionNames ENABLEDYNAMICDISCOVERYINTERVAL = new ExtensionNames("enableDynamicDiscoveryInterval", true);
	public static final ExtensionNames DISCOVERYPROCESSINGINTERVAL = new ExtensionNames("discoveryProcessingInterval", true);

	/** string representation */
	private final String stringValue;
	
	/**
	 * The constructor registers the new instance itself, so every constructed value can be found
	 * by getInstance. The map field is declared above the constants, so it exists before their
	 * constructors run.
	 */
	private ExtensionNames(String sv, boolean predefined)
	{
		stringValue = sv;
		_predefined = predefined;
		String lowercaseSv = sv.toLowerCase();
		elements.put(lowercaseSv, this);
	}

	public String toString()
	{
		return stringValue;
	}
	
	public boolean isPredefined()
	{
		return _predefined;
	}
	
	public static boolean isPredefined( String string)
	{
		synchronized( elements )
		{
			String lowercaseString = string.toLowerCase();
			
			ExtensionNames sinstance = (ExtensionNames) elements.get(lowercaseString);
			
			return (sinstance != null && sinstance._predefined);
		}
	}
	
	/** returns the registered instance for the name, registering a new one if unknown */
	public static ExtensionNames getInstance(String string) throws DeserializationException
	{
		synchronized(elements)
		{
			String lowercaseString = string.toLowerCase();
			
			ExtensionNames instance = (ExtensionNames) elements.get(lowercaseString);
			
			if( instance == null )
			{
				// The empty string is never registered: its lookup misses, and null is returned
				// instead of a new instance.
				if( "".equals(string) ) return null;
				instance = new ExtensionNames(string, false);
			}
			
			return instance;
		}
	}

	public static Set getStringValues()
	{
		return getStringValues(true);
	}
	
	/**
	 * Builds a fresh set of original spellings while holding the lock, so callers can iterate or
	 * change it without touching the registry. With onlyPredefined true, names added at runtime
	 * are skipped.
	 */
	public static Set getStringValues(boolean onlyPredefined)
	{
		synchronized( elements )
		{
			Set keys = new HashSet();
			Iterator iter = elements.values().iterator();
			while( iter.hasNext())
			{
				ExtensionNames sinstance = (ExtensionNames) iter.next();
				if( onlyPredefined && ! sinstance._predefined ) continue;
				keys.add( sinstance.stringValue );
			}
			
			return keys;
		}
	}

	/**
	 * Qualified schema name shared by every instance and returned by getSchemaType.
	 */
	public static final QName s_schemaType = new QName("http://namespace.raldevik.com/amf", "ExtensionNames");
	
	public QName getSchemaType()
	{
		return s_schemaType;
	}
}
