package com.raldevik.nanoagent.java.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.java.utils.Utils;
import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.nanoagent.utils.HostPort;

import java.rmi.server.RemoteObject;

/**
 * Handler that does the real work of handling RMI invocations
 */
public final class RmiInvocationHandler extends com.raldevik.nanoagent.java.handlers.rmi.RmiInvocationHandler {
	/**
	 * Only ctor
	 */
	public RmiInvocationHandler() {
		super();
	}


    /**
     * Get hostport info - using special logic here so that detection mode
     * can influence which thing we return from where
     * @param invocationInfo the relevant info
     * @return the hostport information to use
     */
    protected HostPort getHostPort(InvocationInfo invocationInfo) {
        HostPort hp = null;
        DetectionMode detectionMode = getDetectionMode(invocationInfo);
        
        // SERVER mode uses the base lookup, and CLIENT mode parses the target's remote reference.
        // Every other detection mode returns null.
        if (detectionMode == DetectionMode.SERVER) {
            hp = super.getHostPort(invocationInfo);
        }
        
        // For clients, we use the host and port from the remote reference
        // of the target object
        else if (detectionMode == DetectionMode.CLIENT)  {
            // In CLIENT mode, info must hold a "target" that is a RemoteObject, or the cast below
            // throws.
            Object target = invocationInfo.get("target");
            hp = Utils.parseRemoteRef(((RemoteObject)target).getRef(), "urn");
        }
        
        return hp;
    }  
}
