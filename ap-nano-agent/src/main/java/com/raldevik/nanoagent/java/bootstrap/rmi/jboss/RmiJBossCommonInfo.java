/*
 * Extends the RMI target constant with a JBoss RMI InvocationHandler, resolved by class name at
 * interface initialization, and its logger.
 */
package com.raldevik.nanoagent.java.bootstrap.rmi.jboss;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.java.bootstrap.rmi.RmiCommonInfo;

import java.util.logging.Logger;

public interface RmiJBossCommonInfo extends RmiCommonInfo {
	/**
	 * Handlers for transaction recording, etc. 
	 */
	public static final InvocationHandler HANDLER_JBOSS =
		ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.java.handlers.rmi.jboss.RmiJBossInvocationHandler");
	
	/**
	 * Read from HANDLER_JBOSS during initialization, so a null handler makes loading this
	 * interface fail.
	 */
	public static final Logger LOGGER_JBOSS = HANDLER_JBOSS.getActionLogger();
}
