/*
 * Reports a BPEL process reply to the configured process handler. process checks that the handler
 * exists and that its service is on. It then builds invocation info from the intercepted call and
 * passes it to handleResponse together with the reply message stored under btm-message. Building
 * the info returns null when the domain URL or the reply variable cannot be read, and process then
 * reports nothing. Any throwable is logged, not propagated.
 */
package com.raldevik.nanoagent.bpel.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bpel.bootstrap.BpelProcessCommonInfo;
import com.collaxa.cube.CubeException;
import com.collaxa.cube.engine.ICubeContext;
import com.collaxa.cube.engine.core.CubeInstance;
import com.collaxa.cube.engine.core.IScopeImpl;
import com.collaxa.cube.engine.core.WorkItem;
import com.collaxa.cube.engine.types.bpel.CXMessageVariable;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.Map;
import java.util.logging.Level;

import oracle.xml.parser.v2.XMLElement;

public class BeforeReplyAction extends BpelStatelessAction implements BpelProcessCommonInfo {

	@Override
	protected InvocationInfo populateInvocationInfo(LocalHolder holder) {
		// The intercepted call's first three arguments are read by position as work item, scope
		// and cube context; a different argument order would make these casts fail.
		WorkItem wi = (WorkItem) getParam(holder, 0);
		IScopeImpl scope = (IScopeImpl) getParam(holder, 1);
		ICubeContext ctx = (ICubeContext) getParam(holder, 2);

		CubeInstance ci = (CubeInstance) wi.getCubeInstance();
		String domainUrl = "";
		try {
			domainUrl = (String) ctx.lookup("__domain-url");
		} catch (CubeException e) {
			LOGGER.log(Level.WARNING, "invocation info cannot be initialize, because "
					+ e.getMessage(), e);
			return null;
		}
		// baseUrl joins domain URL, process id and revision tag, and the conversation id appends
		// the instance id: domain D, process P, revision R and instance 7 give D/P/R/7.
		String baseUrl = domainUrl + "/" + ci.getProcessId() + "/" + ci.getRevisionTag();
		String conversationId = baseUrl + "/" + ci.getId();
		Object targetObj = getThis(holder);
		CXMessageVariable ret = null;

		try {
			// The variable name comes from a no-argument __getVariableName method declared on the
			// intercepted object's own class, called reflectively through invoke; the scope then
			// yields the reply message variable under that name.
			ret = (CXMessageVariable) scope.getObject((String) invoke(targetObj,
					"__getVariableName"));
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "invocation info cannot be initialize, because "
					+ e.getMessage(), e);
			return null;
		}
		// The message variable is used directly as the part-name to element map that
		// BpelMessageDelegate later serialises.
		Map<String, XMLElement> payload = ret;

		BpelInvocationInfoImpl info = new BpelInvocationInfoImpl(holder.jp.getMethodName(), null,
				null, null, -1);
		info.setContext(ctx);
		info.setInstance(ci);
		info.put("btm-baseUrl", baseUrl);
		info.put("btm-conversationId", conversationId);
		info.put("btm-message", info.new BpelMessageDelegate(payload));
		info.setDetectionMode("SERVER");

		return info;
	}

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
			// A null info means a lookup failed and was already logged, so no response is
			// reported.
			if (info != null) {
				PROCESS_HANDLER.handleResponse(info, info.get("btm-message"));
			}
		} catch (Throwable e) {
			LOGGER.log(Level.WARNING, "BPEL Proces Handle Responce Throws Exception", e);
		}
	}

	@Override
	protected InvocationHandler getInvocationHandler() {
		return PROCESS_HANDLER;
	}
}
