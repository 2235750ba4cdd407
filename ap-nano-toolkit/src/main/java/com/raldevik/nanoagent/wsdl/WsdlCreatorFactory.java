/*
 * Maps each endpoint genre to the fully qualified name of a WsdlCreator implementation and builds
 * a new object of that class on every lookup. One factory object is made in the static
 * initializer, and its constructor preregisters the default class names: AxisWsdlCreator for most
 * genres and ServletWsdlCreator for SIMPLE_SERVLET. registerWsdlCreator keeps the first name
 * registered for a genre, so later calls cannot replace an existing mapping. getWsdlCreator loads
 * the class by reflection and reports load or type failures as IllegalStateException after a
 * SEVERE log entry. Both methods synchronize on the factory object, which guards the shared map.
 */
package com.raldevik.nanoagent.wsdl;

import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.util.nanoagent.EndpointGenre;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class  WsdlCreatorFactory 
{
	private static final Logger logger = Trace.getLogger(Trace.FunctionalArea.MODEL);
	private static WsdlCreatorFactory instance;
	
	public static WsdlCreatorFactory getInstance()
	{
		return instance;	
	}
	
	/**
	 * Runs once when the class is initialized, so getInstance returns this single object from then
	 * on; the logger field above is already set by this point.
	 */
	static
	{
		instance = new WsdlCreatorFactory();
	}
	
	
	/**
	 * Raw map from EndpointGenre to a class-name String; entries are only ever added, never
	 * removed.
	 */
	private Map wsdlCreators;	
		
    /**
     * Private ctor - singleton instance.
	 *
     */
    private  WsdlCreatorFactory()
    {   	
        this.wsdlCreators  = new HashMap();        
     
        // These defaults go in before any outside code can reach the factory, and because the
        // first registration wins, callers cannot override them.
        registerWsdlCreator(EndpointGenre.EJB, "com.raldevik.nanoagent.wsdl.AxisWsdlCreator");        
		
		registerWsdlCreator(EndpointGenre.JAVA, "com.raldevik.nanoagent.wsdl.AxisWsdlCreator"); 
		
		registerWsdlCreator(EndpointGenre.RMI, "com.raldevik.nanoagent.wsdl.AxisWsdlCreator"); 
		
		registerWsdlCreator(EndpointGenre.JDBC, "com.raldevik.nanoagent.wsdl.AxisWsdlCreator"); 
		
		registerWsdlCreator(EndpointGenre.JMS, "com.raldevik.nanoagent.wsdl.AxisWsdlCreator"); 		
		
		registerWsdlCreator(EndpointGenre.JAXWS, "com.raldevik.nanoagent.wsdl.AxisWsdlCreator"); 	
		
		registerWsdlCreator(EndpointGenre.WTC_IMPORT, "com.raldevik.nanoagent.wsdl.AxisWsdlCreator"); 
		
		registerWsdlCreator(EndpointGenre.WTC_EXPORT, "com.raldevik.nanoagent.wsdl.AxisWsdlCreator"); 		
		
		registerWsdlCreator(EndpointGenre.JRF, "com.raldevik.nanoagent.wsdl.AxisWsdlCreator"); 
		
		registerWsdlCreator(EndpointGenre.ORA_SOA_WORKFLOW, "com.raldevik.nanoagent.wsdl.AxisWsdlCreator"); 
		
		registerWsdlCreator(EndpointGenre.BW_SOAP, "com.raldevik.nanoagent.wsdl.AxisWsdlCreator");
		registerWsdlCreator(EndpointGenre.BW_HTTP, "com.raldevik.nanoagent.wsdl.AxisWsdlCreator");
		registerWsdlCreator(EndpointGenre.BW_FILE, "com.raldevik.nanoagent.wsdl.AxisWsdlCreator");
		registerWsdlCreator(EndpointGenre.BW_FILE_POLLER, "com.raldevik.nanoagent.wsdl.AxisWsdlCreator");
		registerWsdlCreator(EndpointGenre.BW_JMS, "com.raldevik.nanoagent.wsdl.AxisWsdlCreator");
		registerWsdlCreator(EndpointGenre.BW_TIMER, "com.raldevik.nanoagent.wsdl.AxisWsdlCreator");
		registerWsdlCreator(EndpointGenre.BW_PROCESS, "com.raldevik.nanoagent.wsdl.AxisWsdlCreator");		

		// SIMPLE_SERVLET is the one genre mapped to a class other than AxisWsdlCreator.
		registerWsdlCreator(EndpointGenre.SIMPLE_SERVLET, "com.raldevik.nanoagent.wsdl.ServletWsdlCreator");
			
		// Added the services for ESS
		registerWsdlCreator(EndpointGenre.ESS_JAVA_JOB, "com.raldevik.nanoagent.wsdl.AxisWsdlCreator");
		registerWsdlCreator(EndpointGenre.ESS_JAVA_JOB_SCHEDULER, "com.raldevik.nanoagent.wsdl.AxisWsdlCreator");
		
		// Added the services for BIP
		registerWsdlCreator(EndpointGenre.BIP, "com.raldevik.nanoagent.wsdl.AxisWsdlCreator");
		registerWsdlCreator(EndpointGenre.BIP_REPORT, "com.raldevik.nanoagent.wsdl.AxisWsdlCreator");
		registerWsdlCreator(EndpointGenre.BIP_DATAMODEL, "com.raldevik.nanoagent.wsdl.AxisWsdlCreator");		
		registerWsdlCreator(EndpointGenre.BIP_DATASET, "com.raldevik.nanoagent.wsdl.AxisWsdlCreator");
		registerWsdlCreator(EndpointGenre.BIP_SCHEDULER, "com.raldevik.nanoagent.wsdl.AxisWsdlCreator");
    }
    
    
	
	/**
	 * Register WSDL creator for an Endpoint Genre 
	 * 
	 * @param genre EndpointGenre for which creator is being registered
	 * @param wsdlCreatorCls WsdlCreator class name
	 */
	public synchronized void registerWsdlCreator(EndpointGenre genre, String wsdlCreatorCls)
	{
		// Both arguments are checked before the map is touched, so a null never becomes a key or
		// value.
		if (null == genre)
		{
			throw new IllegalArgumentException(Utils.getTextNullParameter("genre"));
		}
		if (null == wsdlCreatorCls)
		{
			throw new IllegalArgumentException(Utils.getTextNullParameter("WsdlCreatorClassName"));
		}
		

		// A duplicate is ignored without error; for example, registering another class for EJB
		// after construction leaves AxisWsdlCreator in place.
		if(!wsdlCreators.containsKey(genre))
		{
			wsdlCreators.put(genre, wsdlCreatorCls);
		}
	}
	
	
	/**
	 * Get the WSDL creator for the given endpoint genre
	 * 
	 * @param genre EndpointGenre 
	 * @return WsdlCreator
	 */	
	public synchronized WsdlCreator getWsdlCreator(EndpointGenre genre)
	{
		// Checked once so both failure paths below share the same decision on whether to log.
		boolean severe = logger.isLoggable(Level.SEVERE);	
		
		if (null == genre)
		{
			throw new IllegalArgumentException(Utils.getTextNullParameter("genre"));
		}
		
		
		final Object wsdlCreatorClsname = this.wsdlCreators.get(genre);
		
        // A genre never registered fails here with IllegalArgumentException, before any reflection
        // is attempted.
        if (null == wsdlCreatorClsname)   // if mapping not found   
        {   
			throw 	new IllegalArgumentException("No WSDL creator class registered for endpoints of type " + 
														genre.toString());	
        }    
		
		
		Object wcObj = null; 		
		try
		{	
			// Class.forName resolves the name with this class's loader, and newInstance needs an
			// accessible no-argument constructor; any exception from either step, including one
			// thrown by that constructor, lands in the catch below.
			final Class cls = Class.forName( (String) wsdlCreatorClsname);
			wcObj = cls.newInstance();			
		}	
		catch(Exception e)
		{			
			// Only the original exception's message text goes into the new exception; the
			// exception object itself is not attached.
			String msg = "Error in instantiating class " + wsdlCreatorClsname + " Error :: " + e.getMessage();
			if (severe)
			{
				logger.log(Level.SEVERE, msg);
			}
			throw new IllegalStateException(msg);
		}
		
		
		// A class can load and instantiate yet not implement WsdlCreator; that case is reported as
		// IllegalStateException instead of a ClassCastException.
		if (wcObj instanceof WsdlCreator)
		{
			return (WsdlCreator) wcObj;
		}
		else
		{
			String msg = "The class " + wsdlCreatorClsname + " is of wrong type. Should have been of type " + WsdlCreator.class.getName();
			if (severe)
			{
				logger.log(Level.SEVERE, msg);
			}
			throw new IllegalStateException(msg);
		}
		
	}
	
	 
}
