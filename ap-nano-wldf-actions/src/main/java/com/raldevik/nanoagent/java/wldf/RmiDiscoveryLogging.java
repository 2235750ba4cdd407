/*
 * Stateless action that gives the discovery handler the Remote interface of an RMI server object.
 * process handles three cases. A RemoteObject whose class yields a matching Remote interface is
 * reported with that interface. A RemoteObject without such an interface, or any other non-null
 * target, is dropped. A null target falls through and reports null.
 */
package com.raldevik.nanoagent.java.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.DiscoveryLoggingHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMStatelessAction;
import com.raldevik.nanoagent.java.bootstrap.JavaUtils;
import com.raldevik.nanoagent.java.bootstrap.RmiDiscoveryLoggingInfo;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.rmi.server.RemoteObject;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RmiDiscoveryLogging {	
	public static class LogDiscovery extends BTMStatelessAction implements RmiDiscoveryLoggingInfo {

		/**
		 * process reaches the shared HANDLER through this accessor rather than referencing it
		 * directly.
		 */
		protected InvocationHandler getInvocationHandler( ) {
			return HANDLER;
		}		
		
		public void process(LocalHolder holder) {
			Class clazz = null;				
			// target object
			Object thisObj = getThis(holder);
			if ((thisObj instanceof RemoteObject)) {
				clazz = JavaUtils.getMatchRemoteInterface(thisObj.getClass(), java.rmi.Remote.class);
				if (clazz == null) {
					if (LOGGER.isLoggable(Level.FINEST))
						LOGGER.log(Level.FINEST, 
							  "Not an RMI interface " + thisObj.getClass().getName());
					return;
				} else if (LOGGER.isLoggable(Level.FINEST))
					LOGGER.log(Level.FINEST, 
							"Chosen RMI Interface " + clazz.getName());
			} else if ((thisObj != null)) {
				if (getLogger().isLoggable(Level.FINEST) && LOGGER.isLoggable(Level.FINEST))
					LOGGER.log(Level.FINEST, 
								   "Target Class " + thisObj.getClass().getName() + 
										   " does not implement RemoteObject hence not considering it as a RMI call");
				return;
			}    		
			// HANDLER must be a DiscoveryLoggingHandler, or this cast throws ClassCastException.
			DiscoveryLoggingHandler handler = (DiscoveryLoggingHandler)getInvocationHandler();
			handler.doDiscovery(clazz);	
		}

		@Override
		public Logger getLogger() {
			return LOGGER;
		}
	}
}
