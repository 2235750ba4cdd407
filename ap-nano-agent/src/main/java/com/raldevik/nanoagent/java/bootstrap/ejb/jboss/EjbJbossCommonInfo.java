/*
 * Pairs the JBoss EJB code with its InvocationHandler, the handler's logger and a string of method
 * names. The handler is resolved by class name when the interface is initialized, and the logger
 * is then read from it because interface fields initialize in textual order.
 */
package com.raldevik.nanoagent.java.bootstrap.ejb.jboss;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.java.bootstrap.ejb.EjbCommonInfo;

import java.util.logging.Logger;

public interface EjbJbossCommonInfo extends EjbCommonInfo {
    /**
     * Jboss ejb3 bean name
     */
    public static final String SESSION_BEAN_NAME = "SESSION_BEAN_NAME";
 
	/**
	 * Handlers for transaction recording, etc. *
	 */	
	public static final InvocationHandler HANDLER =
	   ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.java.handlers.ejb.jboss.EjbJbossInvocationHandler");

	/** EJB logger **/
	public static final Logger LOGGER = HANDLER.getActionLogger();
	
	/**
	 * Holds remove, getHandle, getPrimaryKey, getEJBHome and getEJBLocalHome run together with no
	 * separator between them.
	 */
	public static final String FILTERED_OUT_METHODS = "removegetHandlegetPrimaryKeygetEJBHomegetEJBLocalHomegetHandle";
}
