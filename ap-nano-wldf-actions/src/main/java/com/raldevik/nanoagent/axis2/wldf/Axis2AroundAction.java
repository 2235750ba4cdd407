/*
 * Base for the Axis2 around-actions, returning the shared LOGGER and HANDLER constants as this
 * action's logger and invocation handler.
 */
package com.raldevik.nanoagent.axis2.wldf;

import com.raldevik.nanoagent.axis2.bootstrap.Axis2CommonInfo;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;

import java.util.logging.Logger;

public abstract class Axis2AroundAction extends
		BTMAroundAction implements Axis2CommonInfo{

	/**
	 * @return the logger
	 */
	@Override
	public Logger getLogger() {
		return LOGGER;
	}

	protected InvocationHandler getInvocationHandler() {
		return HANDLER;
	}

}
