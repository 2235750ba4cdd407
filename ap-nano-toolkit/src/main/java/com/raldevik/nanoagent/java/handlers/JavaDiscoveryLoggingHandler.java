package com.raldevik.nanoagent.java.handlers;

import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ServiceGenre;

import java.util.logging.Level;

public class JavaDiscoveryLoggingHandler  extends BaseDiscoveryLoggingHandler {

    /**
     * Only ctor
     */
    public JavaDiscoveryLoggingHandler() {
        super(EndpointGenre.JAVA, ServiceGenre.REMOTE_OBJECT);
    }

    /**
     * Do discovery based on specified class (which may be a remote object).
     *
     * @param clsz Class for which discovery is to be done
     */
    @Override
    public void doDiscovery(Class clsz) {
        // The base contract does not accept a null class, so this case is logged at FINEST and
        // skipped instead of being passed on.
        if (clsz == null) {
            if (handlerLogger.isLoggable (Level.FINEST)) {
                handlerLogger.log(Level.FINEST,
                        "Discovery of endpoint of type JAVA due to invocation in object of class " + 
                        getClass().getName() + " failed because we could not determine the correct class to use.");
            }

            return;
        }
        
        super.doDiscovery(clsz);
    }
}
