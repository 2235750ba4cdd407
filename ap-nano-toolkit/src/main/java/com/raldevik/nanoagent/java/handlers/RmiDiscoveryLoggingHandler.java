package com.raldevik.nanoagent.java.handlers;

import com.raldevik.nanoagent.utils.HostPort;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ServiceGenre;

import java.util.logging.Level;

public class RmiDiscoveryLoggingHandler extends BaseDiscoveryLoggingHandler {
    
    /**
     * Only ctor
     */
    public RmiDiscoveryLoggingHandler() {
        super(EndpointGenre.RMI, ServiceGenre.REMOTE_OBJECT);
    }

    /**
     * Do discovery based on specified class (which may be a remote object).
     *
     * @param clsz Class for which discovery is to be done
     */
    @Override
    public void doDiscovery(Class clsz) {
        // A null class cannot be discovered, so it is logged at FINEST and skipped.
        if (clsz == null) {
            if (handlerLogger.isLoggable (Level.FINEST)) {
                handlerLogger.log(Level.FINEST,
                        "Discovery of endpoint of type JAVA due to invocation in object of class " + 
                        getClass().getName() + " failed because we could not determine the correct class to use.");
            }

            return;
        }
        
        // Unlike the Java handler, this passes a host and port into the discovery call, looked up
        // with no invocation info, in the slot the base handler leaves null.
        HostPort hp = getHostPort(null);
        doDiscovery(null, clsz, null, null, hp, false, this.service, null, null);
    }
}
