package com.raldevik.nanoagent.jaxrpc.axis.bootstrap;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;

import java.util.logging.Logger;

/**
 * Shared constants for the Axis JAX-RPC bootstrap code
 */
public interface JaxrpcCommonInfo 
{

	/**
	 * The Axis invocation handler
	 */
    public static final InvocationHandler HANDLER = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.jaxrpc.axis.AxisInvocationHandler");
	/**
	 * The logger that is used to log the events to
	 */
	public static final Logger LOGGER = JaxrpcCommonInfo.HANDLER.getActionLogger();
	/**
	 * The key (name) of the context
	 */
	public static final String AXIS_BOOTSTRAP_MESSAGE_CONTEXT = "AxisBootstrapMessageContext";
}
