/*
 * Builds a fault summary message from one JDBC invocation, filling the inherited message fields at
 * construction. The SQL text and fault text are size-checked and wrapped in CDATA sections.
 * Parameters are added only when the invocation allows showing them. A caller built from the
 * invocation's class, method and call stack is attached.
 */
package com.raldevik.nanoagent.jdbc.handlers.summary;

import com.raldevik.nanoagent.jdbc.bootstrap.JdbcInvocationInfo;
import com.raldevik.nanoagent.summary.impl.SummaryCaller;
import com.raldevik.nanoagent.summary.impl.SummaryFaultMessage;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.util.nanoagent.EndpointGenre;

import java.util.Map;

public class JdbcSummaryFaultMessage extends SummaryFaultMessage {
	public JdbcSummaryFaultMessage(JdbcInvocationInfo faultTarget, Map extensionProps) {
		innerInitFaultMessage(faultTarget, extensionProps);
	}
	private void innerInitFaultMessage(JdbcInvocationInfo faultTarget,Map extensionProps) {
		setArriveTime(faultTarget.arriveTime);
		// A negative limit turns the size check off, since only limits above -1 are applied.
		int sizeLimit = Utils.getSizeLimit(EndpointGenre.JDBC, extensionProps);
		setContent(String.format("<![CDATA[%s]]>", checkContentSize(faultTarget.getSecondaryKey(), sizeLimit)));
		setShowParameter(faultTarget.showSqlParameter);
		if (faultTarget.showSqlParameter) {
			// Parameter text is wrapped without the size check that the SQL text and fault text
			// get.
			setParameters(String.format("<![CDATA[%s]]>", faultTarget.parameterContent));
		}
		setFaultContent(String.format("<![CDATA[%s]]>", checkContentSize(faultTarget.getFaultContent(), sizeLimit)));
		SummaryCaller caller = new SummaryCaller();
		caller.setClassName(faultTarget.callerClass);
		caller.setMethodName(faultTarget.callerMethod);
		caller.setCallStack(faultTarget.callStack);
		this.setCaller(caller);
	}
    private String checkContentSize(String content,int sizeLimit) {
		// Text longer than a non-negative limit is replaced by Snipped and its original length.
		// For example, a limit of 100 with 250 characters gives Snipped250.
		if (sizeLimit > -1 && content.length() > sizeLimit) {
			return "Snipped" + content.length();
		}
		return content;
	}
	
	public String generateSingleMessage() {
		return null;
	}
	
	public String generateTotalMessage() {
		return null;
	}

}
