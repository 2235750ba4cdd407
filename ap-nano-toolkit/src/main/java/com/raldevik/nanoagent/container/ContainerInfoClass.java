package com.raldevik.nanoagent.container;

import com.raldevik.container.ContainerInformation;
import com.raldevik.container.ContainerNotReadyException;

/**
 * Class that wraps the container information class.
 */

public class ContainerInfoClass extends ContainerInfoClassBase {
    
    private static boolean _apDoNotTranslate = false;  
    
    /**
     * Instantiates the container information class (if available) and returns it
     * @return the container information, or null if it is not available
     * @throws ContainerNotReadyException if the container is not ready yet
     */
    @Override
    public ContainerInformation getContainerInfoInstance()
    throws ContainerNotReadyException {
        // Only delegates. The class name is looked up again on every call.
        return super.getContainerInfoInstance();
    }    
}
