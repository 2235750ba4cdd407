package com.raldevik.nanoagent.bootstrap;

import java.io.OutputStream;
import java.util.logging.Logger;

/**
 * Low level trace access to <code>Trace</code> logger access.
 * This interface acts as a go-between TraceHelper and Trace.
 * 
 */
public interface TraceAccess {	
	
	/**
	 * Interface fields are implicitly public, static and final, so this is one shared constant for
	 * every implementation. The omitted modifiers change nothing, and code compiled against it
	 * holds its own copy of the value.
	 */
	final String ROOT_LOG_NAME =  "com.raldevik.nanoagent";

    /**
     * Access the bootstrap logger.
     * @return the bootstrap logger
     */
    Logger getBootstrap();
    
    /**
     * Access the root logger.
     * @return the root logger
     */
    Logger getRoot();
    
    /**
     * Access the named logger.
     * @param functionalArea the functional area
     * @return the named logger
     */
    Logger getLogger(String functionalArea);
    
    /**
     * Access the named logger.
     * @param functionalArea the functional area
     * @param probe the probe type (e.g., EJB, JAXWS)
     * @return the named logger
     */
    Logger getLogger(String functionalArea, String probe);
    
    /**
     * Gets the log base directory.
     * @return the log base directory
     */
    String getLogBaseDir();
    
    /**
     * Registers a StatusProvider. Once registered StatusProvider's
	 * getStatus() method is called when the condition report is generated.
	 * @param provider a status provider
	 */
	void register(StatusProvider provider);
    	 
	/**
	 * Create an empty status report for including application resource 
	 * information for display in a web-based interface.
	 * @param title the report title
	 * @return an empty status report
	 */
    StatusReport createReport(String title);

	/**
     * Publish a condition report of the agent.
     * @param out the out stream to which the report is to be published
     */
    void publish(OutputStream out);
  
    /**
     * Close the trace.
     */
    void close();
	  
}
