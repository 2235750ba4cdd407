/*
 * Redeclares HANDLER and LOGGER for WebLogic 12 EJB code, hiding the fields inherited from
 * EjbWlsCommonInfo. Names read through this interface get the weblogic12 handler, while the
 * constants and the interface cache are still inherited.
 */
package com.raldevik.nanoagent.java.bootstrap.ejb.weblogic12;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.java.bootstrap.ejb.weblogic.EjbWlsCommonInfo;

import java.util.logging.Logger;

public interface EjbWls12CommonInfo extends EjbWlsCommonInfo {
    /**
	 * Handlers for transaction recording, etc. *
	 */	
	public static final InvocationHandler HANDLER = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.java.handlers.ejb.weblogic12.EjbWls12InvocationHandler");

	/** EJB logger **/
	public static final Logger LOGGER = HANDLER.getActionLogger();
}
