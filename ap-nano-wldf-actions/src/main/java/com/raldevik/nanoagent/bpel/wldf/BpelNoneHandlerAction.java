/*
 * Base for BPEL actions that do their work in processLocalHolder instead of building invocation
 * info; both handler getters return the process handler.
 */
package com.raldevik.nanoagent.bpel.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMStatelessAction;
import com.raldevik.nanoagent.bpel.bootstrap.BpelProcessCommonInfo;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.Map;
import java.util.logging.Logger;

public abstract class BpelNoneHandlerAction extends BTMStatelessAction implements
		BpelProcessCommonInfo {

	/**
	 * Per-thread map of named values passed between calls on the same thread; a reader should
	 * remove it after use so it does not carry over into later work on that thread.
	 */
	protected static final ThreadLocal<Map<String, Object>> tl = new ThreadLocal<Map<String, Object>>();

	protected abstract void processLocalHolder(LocalHolder holder) throws Throwable;

	@Deprecated
	protected InvocationHandler getHandler() {
		return PROCESS_HANDLER;
	}

	@Override
	@Deprecated
	public Logger getLogger() {
		return null;
	}

	@Override
	protected InvocationHandler getInvocationHandler() {
		return PROCESS_HANDLER;
	}
}
