/*
 * Has the same shape as the WebSphere EJB info but names a different handler class in the same
 * websphere handler package, so WebSphere 7 code gets its own handler and logger.
 */
package com.raldevik.nanoagent.java.bootstrap.ejb.websphere7;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.java.bootstrap.ejb.EjbCommonInfo;

import java.util.logging.Logger;

public interface EjbWas7CommonInfo extends EjbCommonInfo {
	/**
	 * Handlers for transaction recording, etc. *
	 */	
	public static final InvocationHandler HANDLER = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.java.handlers.ejb.websphere.EjbWas7InvocationHandler");

	/** EJB logger **/
	public static final Logger LOGGER = HANDLER.getActionLogger();
}
