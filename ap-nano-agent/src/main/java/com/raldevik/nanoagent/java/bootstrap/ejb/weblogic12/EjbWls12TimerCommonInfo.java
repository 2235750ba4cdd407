/*
 * Gives WebLogic 12 timer EJB code its own InvocationHandler, found by class name at interface
 * initialization, and the logger taken from that handler. It also adds two string constants beside
 * the inherited EJB constants.
 */
package com.raldevik.nanoagent.java.bootstrap.ejb.weblogic12;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.java.bootstrap.ejb.EjbCommonInfo;

import java.util.logging.Logger;

public interface EjbWls12TimerCommonInfo extends EjbCommonInfo {
	public static final String TARGET_METHOD = "TARGET_METHOD";
	
	/**
	 * Unlike the other constants, its value differs from its name.
	 */
	public static final String TIMER = "Timer";
    /**
	 * Handlers for transaction recording, etc. *
	 */	
	public static final InvocationHandler HANDLER = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.java.handlers.ejb.weblogic12.EjbWls12TimerInvocationHandler");

	/** EJB logger **/
	public static final Logger LOGGER = HANDLER.getActionLogger();
}
