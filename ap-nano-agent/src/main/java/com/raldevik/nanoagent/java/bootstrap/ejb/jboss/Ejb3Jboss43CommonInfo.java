/*
 * Gives the JBoss EJB3 code one InvocationHandler and the logger that handler supplies, along with
 * a session bean name constant and the inherited EJB constants. The handler is looked up by class
 * name when the interface is first initialized.
 */
package com.raldevik.nanoagent.java.bootstrap.ejb.jboss;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.java.bootstrap.ejb.EjbCommonInfo;

import java.util.logging.Logger;

public interface Ejb3Jboss43CommonInfo extends EjbCommonInfo {
    /**
     * Jboss ejb3 bean name
     */
    public static final String SESSION_BEAN_NAME = "SESSION_BEAN_NAME";
 
	/**
	 * Handlers for transaction recording, etc. *
	 */	
	public static final InvocationHandler HANDLER =
	   ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.java.handlers.ejb.jboss.Ejb3Jboss6InvocationHandler");

	/** EJB logger **/
	public static final Logger LOGGER = HANDLER.getActionLogger();
}
