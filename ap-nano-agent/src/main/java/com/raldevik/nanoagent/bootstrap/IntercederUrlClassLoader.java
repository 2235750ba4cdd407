package com.raldevik.nanoagent.bootstrap;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Interceder URL class loader for the nano agent. It isolates a single jar
 * from the nano agent lib directory into its own class loader.
 */
public class IntercederUrlClassLoader
{
	/**
	 * Keyed by parent loader and jar name, so each jar gets its own loader under each parent.
	 * Entries are never removed.
	 */
	private static HashMap<Object, URLClassLoader> ourInstances = new HashMap<Object, URLClassLoader>();
	private static final boolean debugIntercederUrlClassLoader = System.getProperty("ap.nano.debugIntercederUrlClassLoader") != null;

    /**
     * Returns the URL class loader for the given jar from the nano agent lib directory,
     * one instance per parent class loader and jar.
     * @return reference to the class loader, or null if parent or jarName is null
     * @throws IllegalStateException if the nano agent lib directory is not set
     */

    public static URLClassLoader getInstance(ClassLoader parent, String jarName)
	{
    	// lazily create one instance per parent class loader and jar
    	if(parent == null || jarName == null)
    		return null;
    	
    	URLClassLoader ourInstance = null;
    	
		// Holding the lock across lookup and insert means at most one loader is created per
		// parent and jar.
		synchronized (ourInstances) 
		{
    			ourInstance = ourInstances.get(Arrays.asList(parent, jarName));
    		
		    	if(null == ourInstance)
		        {
		    		// The jar is not checked to exist here. A missing file gives a loader that
		    		// finds nothing in it.
		    		URL jarUrl = getURL(jarName);

		        	if(debugIntercederUrlClassLoader)
		        	{
		                System.err.println("Printing Stack For IntercederUrlClassLoader Instantiation");
		                System.err.println("THIS IS NOT AN EXCEPTION - JUST A STACK TRACE FOR THE CALL");
		                new Exception().printStackTrace();
		        	}
		            
		        	ourInstance = URLClassLoader.newInstance(new URL[]{jarUrl}, parent);
		            ourInstances.put(Arrays.asList(parent, jarName), ourInstance);
		            
		            if(debugIntercederUrlClassLoader)
		            {
			            System.err.println("Setting Class Loader " + parent + " as parent class loader for IntercederUrlClassLoader");
			            System.err.println("Returning class loader:" + ourInstance);
		            }
		        }
	    }
	        
        return ourInstance;
    }

    static URL getURL(String jarName)
    {
        String basedir = BootstrapUrlClassLoader.getNanoLibDir();

        if (null == basedir) {
            throw new IllegalStateException(
                    "Nanoagents: The system property "
                            + BootstrapUrlClassLoader.AP_NANO_HOME
                            + " is not set. Nanoagents will be disabled.");
        }

        // Example: lib directory /opt/nano/lib and jarName x.jar give /opt/nano/lib/x.jar. The lib
        // directory is resolved as in BootstrapUrlClassLoader.getNanoLibDir.
        File jarFile = new File(basedir + File.separator + jarName);
        URI uri = jarFile.toURI();
        
        URL url = null;
        try 
		{
        	url = uri.toURL();
	    } 
        catch (MalformedURLException e) 
	    {
	        e.printStackTrace();
	    }
        
        return url;
    }
	
}
