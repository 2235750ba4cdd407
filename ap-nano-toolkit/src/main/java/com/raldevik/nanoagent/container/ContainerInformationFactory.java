package com.raldevik.nanoagent.container;

import com.raldevik.container.ContainerInformation;
import com.raldevik.container.ContainerNotReadyException;
import com.raldevik.nanoagent.bootstrap.Trace;

import java.util.logging.Logger;

public final class ContainerInformationFactory {

    protected static final Logger logger = Trace.getLogger(Trace.FunctionalArea.CONTAINER);

    /**
     * Once set, this is reused until reset. If the lookup throws, it stays null and the next call
     * retries.
     */
    private static NanoContainerInformation instance = null;
    
    /** Gets the instance of ContainerInformation of the current application server
     * and caches it to reuse. If the instantiated object is null, an instance 
     * of NanoContainerInformation wrapping null is returned. The method 
     * getContainerInfoInstance in ContainerInfoClass throws 
     * ContainerNotReadyException if the container has not been initialized. 
     */
    public static synchronized NanoContainerInformation getInstance() throws ContainerNotReadyException
    {
	    if (null == instance)
	    {
		    //Get the instance of container information		
		    ContainerInformation containerInfo = new ContainerInfoClass().getContainerInfoInstance(); 
		    // containerInfo may be null, and the wrapper is built anyway.
		    instance = new NanoContainerInformation(containerInfo);
		    
		    //If the CNRE was thrown earlier, log that container is now ready for use
		    if(ContainerInfoClass.cnreLoggingCount > 0) {
		    	logger.info("The container is ready for use now - "+instance.toString());
		    } else {
		    logger.info(instance.toString());
		    }
	    } 
	    return instance;
    }

    /** Null out the instance so that a new lookup will be done the next call to getInstance */
    public static synchronized void reset() {
        instance = null;
    }
    
    // Disallow instantiation
    private ContainerInformationFactory() {}
}
