/*
 * Binds WebSphere EJB code to an InvocationHandler looked up by class name when the interface
 * initializes, and to that handler's logger. LOGGER is set after HANDLER because interface fields
 * initialize in textual order.
 */
package com.raldevik.nanoagent.java.bootstrap.ejb.websphere;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.java.bootstrap.ejb.EjbCommonInfo;

import java.util.logging.Logger;

public interface EjbWasCommonInfo extends EjbCommonInfo {
	/**
	 * Handlers for transaction recording, etc. *
	 */	
	public static final InvocationHandler HANDLER = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.java.handlers.ejb.websphere.EjbWasInvocationHandler");

	/** EJB logger **/
	public static final Logger LOGGER = HANDLER.getActionLogger();
}
