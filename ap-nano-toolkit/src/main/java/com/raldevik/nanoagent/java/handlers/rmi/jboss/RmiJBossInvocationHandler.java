/*
 * Chooses the host/port for JBoss RMI invocations by detection mode and clears the port to -1 in
 * both handled modes.
 */
package com.raldevik.nanoagent.java.handlers.rmi.jboss;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.java.handlers.rmi.RmiInvocationHandler;
import com.raldevik.nanoagent.java.utils.Utils;
import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.nanoagent.utils.HostPort;

import java.lang.reflect.Proxy;
import java.rmi.server.RemoteObject;
import java.util.logging.Level;

/**
 * JBoss specific implementation of a remote object invocation internal handler.
 */
public final class RmiJBossInvocationHandler extends RmiInvocationHandler {

	/**
	 * Default constructor.
	 */
	public RmiJBossInvocationHandler() {
		super();
	}
	
	protected HostPort getHostPort(InvocationInfo invocationInfo) {
		HostPort hp = null;
		
		DetectionMode detectionMode = getDetectionMode(invocationInfo);
	    // The server side reuses the inherited host/port, and the client side derives it from the
	    // call target's remote reference.
	    if (detectionMode == DetectionMode.SERVER) {
	        hp = super.getHostPort(invocationInfo);
	        hp.setPort(-1);
	    } else if (detectionMode == DetectionMode.CLIENT) {
	        Object target = invocationInfo.get("target");

	        // The reference of a RemoteObject stub is parsed directly, with "urn" as the extra
	        // argument.
	        if (target instanceof RemoteObject) {
	        	hp = Utils.parseRemoteRef(((RemoteObject) target).getRef(), "urn");
	        } else if(target instanceof Proxy) {
	        	Object proxyHandler = Proxy.getInvocationHandler(target);
	        	// A proxy's invocation handler is cast to RemoteObject; any other handler type
	        	// throws ClassCastException.
	        	hp = Utils.parseRemoteRef(((RemoteObject) proxyHandler).getRef(), "urn");
	        } else {
	            hp = super.getHostPort(invocationInfo);
	            if (getLogger().isLoggable(Level.FINEST)) {
	                getLogger().log(Level.FINEST, "target is not instanceof RemoteStub/Proxy. It is "
	                        + (target == null ? "null" : target.getClass().toString()));
	            }
	        }
	        
	        // This runs for every client branch, so hp must be non-null here.
	        hp.setPort(-1);
	    }
		
		// Any mode other than SERVER or CLIENT returns null.
		return hp;
	}
}
