/*
 * Base for BPEL actions that turn an intercepted call into invocation info through
 * populateInvocationInfo, with a reflective helper for reading private state of the call's target.
 */
package com.raldevik.nanoagent.bpel.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMStatelessAction;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.lang.reflect.Method;
import java.util.logging.Logger;

public abstract class BpelStatelessAction extends BTMStatelessAction {

	protected abstract InvocationInfo populateInvocationInfo(LocalHolder holder) throws Throwable;

	protected Object invoke(Object obj, String func) throws Exception {
		// Only methods declared on the object's exact class are found, not inherited ones;
		// setAccessible lets private methods be called, and no arguments are passed.
		Method m = obj.getClass().getDeclaredMethod(func, null);
		m.setAccessible(true);
		return m.invoke(obj, null);
	}

	@Deprecated
	protected InvocationHandler getHandler() {
		return null;
	}

	@Override
	@Deprecated
	public Logger getLogger() {
		return null;
	}
}
