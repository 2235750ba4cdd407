/*
 * Extends the RMI target constant with a WebLogic RMI InvocationHandler, looked up by class name
 * when the interface first initializes, and the logger that handler provides.
 */
package com.raldevik.nanoagent.java.bootstrap.rmi.weblogic;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.java.bootstrap.rmi.RmiCommonInfo;

import java.util.logging.Logger;

public interface RmiWlsCommonInfo extends RmiCommonInfo {
	public static final InvocationHandler HANDLER =
		ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.java.handlers.rmi.weblogic.RmiWlsInvocationHandler");
	
	public static final Logger LOGGER = HANDLER.getActionLogger();
}
