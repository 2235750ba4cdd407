/*
 * Builds a top-N summary message from one JDBC invocation. When the invocation carries aggregated
 * counts, the count, average, minimum, maximum and total values and a caller are copied. Otherwise
 * the invocation is treated as a single execution with zero average and minimum. The SQL text and,
 * if allowed, the parameters are size-checked and wrapped in CDATA sections.
 */
package com.raldevik.nanoagent.jdbc.handlers.summary;

import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.bootstrap.summary.TopNValueCount;
import com.raldevik.nanoagent.jdbc.bootstrap.JdbcInvocationInfo;
import com.raldevik.nanoagent.summary.impl.SummaryCaller;
import com.raldevik.nanoagent.summary.impl.SummaryTopNMessage;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.util.nanoagent.EndpointGenre;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JdbcSummaryTopNMessage extends SummaryTopNMessage {
	private static Logger summaryLogger = Trace.getLogger(Trace.FunctionalArea.HANDLER, 
			EndpointGenre.JDBC.getShortGenreId());
	public JdbcSummaryTopNMessage(JdbcInvocationInfo target, boolean isTotalMessage, Map extensionMap) {
		innerInitMessage(target, isTotalMessage, extensionMap);
	}

	private void innerInitMessage(JdbcInvocationInfo target, boolean isTotalMessage, Map extensionProps) {
		TopNValueCount messageCount = target.getTopNValueCount();
		if (messageCount != null) {
			setExecuteCount(messageCount.count);
			setAverageTopNValue(messageCount.averageValue);
			setMinTopNValue(messageCount.minValue);
			// A total message reports totalValue as its response time, while other messages report
			// maxValue.
			setResponseTime(isTotalMessage ? messageCount.totalValue : messageCount.maxValue);
			setMaxResponseTime(messageCount.maxValue);
            setTotalResponseTime(messageCount.totalValue);
			SummaryCaller caller = new SummaryCaller();
			caller.setClassName(target.callerClass);
			caller.setMethodName(target.callerMethod);
			caller.setCallStack(target.callStack);
			this.setCaller(caller);
		} else {
			// No caller is set in this branch.
			setExecuteCount(1);
			setAverageTopNValue(0.0f);
			setMinTopNValue(0L);
		}
		setArriveTime(target.arriveTime);
		int sizeLimit = Utils.getSizeLimit(EndpointGenre.JDBC, extensionProps);
		try {
			String content = checkContentSize(target.getSecondaryKey(), sizeLimit);
			setContent(String.format("<![CDATA[%s]]>", content));
			setShowParameter(target.showSqlParameter);
			if (target.showSqlParameter) {
				String paramContent = checkContentSize(target.parameterContent, sizeLimit);
				setParameters(String.format("<![CDATA[%s]]>", paramContent));
			}
		} catch (Throwable t) {
			summaryLogger.log(Level.WARNING, "JDBC summary message: set message content failed, message content will be empty", t);
			setContent(String.format("<![CDATA[%s]]>", ""));
		}
	}
	private String checkContentSize(String content,int sizeLimit) {
		// Text longer than a non-negative limit becomes Snipped plus its length. For example, a
		// limit of 100 with 250 characters gives Snipped250; a negative limit keeps the text
		// whole.
		if (sizeLimit > -1 && content.length() > sizeLimit) {
			return "Snipped" + content.length();
		}
		return content;
	}

}
