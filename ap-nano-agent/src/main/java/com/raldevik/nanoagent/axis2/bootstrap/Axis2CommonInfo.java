package com.raldevik.nanoagent.axis2.bootstrap;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;

import java.util.logging.Logger;

public interface Axis2CommonInfo
{
	/**
	 * Resolved when the interface is first used. If the lookup returns null, initialising LOGGER
	 * throws and the interface cannot load.
	 */
	public static final InvocationHandler HANDLER = ObserverImplAcquirer.getInvocationHandler( "com.raldevik.nanoagent.axis2.Axis2InvocationHandler" );
	public static final Logger LOGGER = HANDLER.getActionLogger();
	public static final String AXIS2_BOOTSTRAP_MESSAGE_CONTEXT = "Axis2BootstrapMessageContext";
	
	public static final String MSG_SIZE_LIMIT = "msgSizeLimit";
	public static final String COLLECT_MSG = "collectMsg";
	public static final String AXIS2_ASYNC = "AXIS2_ASYNC";
	public static final String INVOCATION_INFO = "INVOCATION_INFO";
}
