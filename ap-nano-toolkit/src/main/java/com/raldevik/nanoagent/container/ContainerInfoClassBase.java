package com.raldevik.nanoagent.container;

import com.raldevik.container.ContainerInformation;
import com.raldevik.container.ContainerNotReadyException;
import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.utils.ContainerVersionInfoFactory;
import com.raldevik.nanoagent.utils.IContainerVersionInfo;
import com.raldevik.util.Resources;
import com.raldevik.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class that wraps the container information class.
 */

public class ContainerInfoClassBase
{
    
	protected static final Logger logger = Trace.getLogger(Trace.FunctionalArea.CONTAINER);
	//		Constants - container specific resources
	
	public static final String WAS6_CONT_INFO_CLASS = 
								"com.raldevik.container.impl.websphere.Websphere6ContainerInformation";
	public static final String WAS5_CONT_INFO_CLASS =
								"com.raldevik.container.impl.websphere.WebsphereContainerInformation";
	
	protected static final String CONTAINER_INFO_PROPS = 
								"container-information.properties";
	public static final String CONTAINER_INFO_CLASS_NAME =
		                         "com.raldevik.container.ContainerInformation";
	
	/**
	 * Used only to choose between the WebSphere 5 and 6 classes.
	 */
	private static IContainerVersionInfo vi = ContainerVersionInfoFactory.getInstance();
	
	private static final String TEST_CONTAINER_INFO_CLASS_PREFIX = 
								"com.raldevik.container.impl.TestDeploymentUnitFactory";
	public static boolean isTestContainer = false;
	
	static {
		// Runs the lookup once at class load. A missing class, or one whose name starts with the
		// test prefix, marks this as a test container.
		Class contInfoClass = getContainerInfoClass();
		if(contInfoClass == null || 
		   contInfoClass.getName().startsWith(TEST_CONTAINER_INFO_CLASS_PREFIX)) {
		  isTestContainer = true;
		}
	}
	
	/**
	 * The system property wins, then the properties resource, then nothing. Every failure is
	 * logged and null is returned, so this method never throws.
	 */
	private static Class getContainerInfoClass() {
		String containerInfoClass 		= null;
	    Class  containerClass 			= null;
	    // 1. Check for container info class name in the system property
	    containerInfoClass = System.getProperty( CONTAINER_INFO_CLASS_NAME );
	    if ( containerInfoClass != null ) {
	    	logger.info("Using the container info class obtained from system property " + 
				CONTAINER_INFO_CLASS_NAME + "=" + containerInfoClass);
	    }
	    else
	    {
		    // 2. Check for the container-information.properties file
		    logger.finest("The system property for determining container info class " + 
			    CONTAINER_INFO_CLASS_NAME + " is not set. Trying "+CONTAINER_INFO_PROPS);
		
		    try
		    {		    
			    InputStream is = Resources.getResourceAsStream(CONTAINER_INFO_PROPS, ContainerInformationFactory.class);
			    if(is!=null)
			    {
				    Properties props = new Properties();
				    try{
					    // If loading fails, props stays empty and the lookup below yields null.
					    props.load(is);
				    }
				    catch(IOException e) {
					    logger.warning("Error reading properties file " + CONTAINER_INFO_PROPS);
				    }
				    finally {
					    try {
						    is.close();
					    } catch(IOException ce) {
						    logger.finest("Error closing properties file " + CONTAINER_INFO_PROPS);
					    }
				    }
			
				    // A WebSphere 6 name is swapped for the class that matches the running server
				    // version.
				    containerInfoClass = (String) props.get(CONTAINER_INFO_CLASS_NAME);
				    if(containerInfoClass != null && 
					  containerInfoClass.equals(WAS6_CONT_INFO_CLASS)) {
					  containerInfoClass = getCorrectWASContainerClassName();
				    }
				    logger.fine("The container info class obtained is " + containerInfoClass);
			    } else { 
				    logger.warning("Could not find "+CONTAINER_INFO_PROPS+" file in classpath");
			    }
		    } catch(Exception e) {
			    logger.log(Level.WARNING, "Could not obtain container information class name using "+ 
										  "container-information properties file due to ", e);
		    }
	    }
        
		// At this point, the container-info class name is set to null or to container specific impl
        
		// 3. Load and return the container info class (if it exists)
		if(containerInfoClass != null)
		{
			try {
			    // Throwable is caught so linkage errors from absent container classes also end in
			    // null.
			    containerClass = Class.forName(containerInfoClass);   	    
			    if (logger.isLoggable(Level.FINE))
			    {
					logger.fine("Loaded Container Information class "+ containerInfoClass);
				}			            
			} catch (Throwable e) {
				logger.log(Level.WARNING, "Could not load class "+containerInfoClass, e);
		    }
		}
		return containerClass;
    }
	
//	  Variables that store values for msg logging purposes. 
	static int cnreLoggingCount = 0; 
    
	
	/**
	 * Instantiates the container information class (if available) and returns it
	 * @return the container information, or null if it is not available
	 * @throws ContainerNotReadyException if the container is not ready yet
	 */
	
	public ContainerInformation getContainerInfoInstance()
	throws ContainerNotReadyException
	{
		// The lookup is repeated on each call, so a changed system property is picked up.
		Class contInfoClass = getContainerInfoClass();
		if(contInfoClass != null) {		  	
		  try {
		    // The class needs a public no-argument constructor.
		    Constructor constructor = contInfoClass.getConstructor();
		    return (ContainerInformation)constructor.newInstance(); 
		  } 
		  catch(Throwable e) {
		    // The reflective constructor wraps thrown exceptions, so the cause is unwrapped and
		    // rethrown for callers to see ContainerNotReadyException. Any other failure returns
		    // null.
		    if(e.getCause() instanceof ContainerNotReadyException) {		  		
		  		logCNRE(e.getCause(), contInfoClass);
		  		throw (ContainerNotReadyException)e.getCause();
		    }
		    else {
		      logger.log(Level.WARNING, "The container information "+contInfoClass.getName()+
			            " instantiation failed due to "+ e.getMessage()+" .Dummy container "+
			            "information would be used", e);
		      return null;
		    }
		  }
		}
		else {
			logger.fine("The container information is not available for this "+
				        "platform. Default container information using host/port "+
				        "overrides(if configured) wil be used.");
			return null;
		}
	}
    
	/**
	 * Logs the first occurrence and then every hundredth, i.e. at counts 0, 100, 200 and so on.
	 * The counter resets at MAX_VALUE so it never overflows to a negative number.
	 */
	private static void logCNRE(Throwable e, Class contInfoClass) {
		//If logging is called already, wrap around from Max to 0
		if(cnreLoggingCount == Integer.MAX_VALUE) {
			cnreLoggingCount = 0;
		}
		//Log the first occurrence and every 100th one thereafter to avoid incessant logging
		if(cnreLoggingCount == 0 || cnreLoggingCount % 100 == 0) { 
			logger.warning("The container is not ready yet, hence container "+
				"information (address and ports) cannot be determined. The "+
				"observer may not log any messages until container is ready. The "+
				"Container Information class is: "+ contInfoClass.getName() +" and "+
				"exception message is: "+ com.raldevik.util.Utils.getDetailedErrorMessage(e)+
				".");
		}
		cnreLoggingCount++;
	}
	
	// Private method for getting the correct WAS container info class -
	// check to make sure that we use the right container info class depending
	// on the type of WebSphere that is being run
    private static String getCorrectWASContainerClassName() {    	
        // Release 5 gets the WebSphere 5 class. Anything else, including an unrecognized version,
        // gets the WebSphere 6 class.
        if(vi.getVersion().indexOf("WebSphere Application Server Release 5.") >= 0) {        
        	return WAS5_CONT_INFO_CLASS;
        } else if(vi.getVersion().indexOf("WebSphere Application Server Release 6.") >= 0) {
        	return WAS6_CONT_INFO_CLASS;
        } else {        	
        	return WAS6_CONT_INFO_CLASS;
        }        
    }
}
