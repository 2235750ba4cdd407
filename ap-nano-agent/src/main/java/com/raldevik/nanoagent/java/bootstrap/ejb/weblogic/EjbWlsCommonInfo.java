/*
 * Supplies WebLogic EJB code with constants for the session bean and JNDI names, an
 * InvocationHandler resolved by class name at interface initialization, that handler's logger, and
 * one WeakReferencedKeyCache shared by every user of this interface and its subinterfaces.
 * Interface fields initialize in textual order, so HANDLER is set before LOGGER reads from it.
 */
package com.raldevik.nanoagent.java.bootstrap.ejb.weblogic;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.java.bootstrap.WeakReferencedKeyCache;
import com.raldevik.nanoagent.java.bootstrap.ejb.EjbCommonInfo;

import java.util.logging.Logger;

public interface EjbWlsCommonInfo extends EjbCommonInfo {
    /**
     * Session bean name.
     */
    public static final String SESSION_BEAN_NAME = "SESSION_BEAN_NAME";
    /**
     * JNDI name.
     */
    public static final String JNDI_NAME = "JNDI_NAME";
       
    /**
	 * Handlers for transaction recording, etc. *
	 */	
	public static final InvocationHandler HANDLER = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.java.handlers.ejb.weblogic.EjbWls9InvocationHandler");

	/** EJB logger **/
	public static final Logger LOGGER = HANDLER.getActionLogger();
	
	/**
	 * Interface cache with weakly referenced keys.
	 */
	public static final WeakReferencedKeyCache _interfaceCache =
		new WeakReferencedKeyCache();
}
