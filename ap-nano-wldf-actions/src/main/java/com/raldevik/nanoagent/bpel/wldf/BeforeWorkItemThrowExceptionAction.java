/*
 * Reports a BPEL fault raised by a work item to the process handler. process returns when no
 * handler is configured or its service is off. Otherwise populateInvocationInfo reads the fault
 * and cube context from the intercepted call's first two arguments and takes the work item from
 * the call's target. The fault is stored under btm-fault and forwarded to handleFault only when it
 * is non-null. Every throwable during this is logged.
 */
package com.raldevik.nanoagent.bpel.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bpel.bootstrap.BpelProcessCommonInfo;
import com.collaxa.cube.engine.CubeContext;
import com.collaxa.cube.engine.core.CubeInstance;
import com.collaxa.cube.engine.core.ICubeInstance;
import com.collaxa.cube.engine.core.WorkItem;
import com.oracle.bpel.client.BPELFault;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.logging.Level;

public class BeforeWorkItemThrowExceptionAction extends BpelStatelessAction implements
		BpelProcessCommonInfo {
	@Override
	public void process(LocalHolder holder) {
		if ((null == PROCESS_HANDLER)) {
			LOGGER.log(Level.SEVERE, "No handler configured for the action class "
					+ getClass().getName());
			return;
		}
		try {
			if (!PROCESS_HANDLER.isServiceOn()) {
				return;
			}
			InvocationInfo info = populateInvocationInfo(holder);
			Throwable fault = (Throwable) info.get("btm-fault");
			if (fault != null) {
				PROCESS_HANDLER.handleFault(info, fault);
			}
		} catch (Throwable e) {
			LOGGER.log(Level.WARNING, "BPEL Process Handle Fault Throws Exception", e);
		}
	}

	@Override
	protected InvocationInfo populateInvocationInfo(LocalHolder holder) throws Throwable {

		BPELFault bf = (BPELFault) getParam(holder, 0);
		CubeContext cubeCtx = (CubeContext) getParam(holder, 1);

		Object targetObj = getThis(holder);
		WorkItem wi = (WorkItem) targetObj;

		ICubeInstance ci = wi.getCubeInstance();
		// Unlike the reply action, a failed domain URL lookup is not caught here; it propagates to
		// process, which logs it.
		String domainUrl = (String) cubeCtx.lookup("__domain-url");
		// The conversation id is domain URL, process id, revision tag and instance id joined by
		// slashes, e.g. D/P/R/7; no base URL is stored for faults.
		String conversationId = domainUrl + "/" + ci.getProcessId() + "/" + ci.getRevisionTag() + "/"
				+ ci.getId();
		BpelInvocationInfoImpl info = new BpelInvocationInfoImpl(holder.jp.getMethodName(), null,
				null, null, -1);
		info.setContext(cubeCtx);
		info.setInstance(((CubeInstance) wi.getCubeInstance()));
		info.put("btm-conversationId", conversationId);
		info.put("btm-fault", bf);
		info.setDetectionMode("SERVER");

		return info;
	}

	@Override
	protected InvocationHandler getInvocationHandler() {
		return PROCESS_HANDLER;
	}
}
