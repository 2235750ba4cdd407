/*
 * JDBC form of a summary recording. It keeps the extension properties and logger, supplies the
 * JDBC top-N and fault message objects, and picks the holder that stores invocations for an
 * operation. The single original target, from which the caller is built, is the first top-N target
 * or, when there is none, the first fault target.
 */
package com.raldevik.nanoagent.jdbc.handlers.summary;

import com.raldevik.nanoagent.bootstrap.summary.ISummaryCaller;
import com.raldevik.nanoagent.bootstrap.summary.ISummaryMessage;
import com.raldevik.nanoagent.bootstrap.summary.ISummaryTarget;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.jdbc.bootstrap.JdbcInvocationInfo;
import com.raldevik.nanoagent.summary.impl.SummaryCaller;
import com.raldevik.nanoagent.summary.impl.SummaryRecording;
import com.raldevik.nanoagent.summary.impl.holder.SummaryBasicHolder;
import com.raldevik.nanoagent.summary.impl.holder.SummaryCommonHolder;
import com.raldevik.nanoagent.summary.impl.holder.SummaryNoOpHolder;
import com.raldevik.nanoagent.summary.impl.holder.SummarySimpleHolder;
import com.raldevik.nanoagent.summary.impl.holder.SummarySingleHolder;
import com.raldevik.nanoagent.summary.impl.holder.SummaryTotalHolder;

import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class JdbcSummaryRecording extends SummaryRecording<JdbcInvocationInfo> {

	private Map extensionProps;

	public JdbcSummaryRecording(JdbcInvocationInfo target, int topN, int topNTotal,
			int faultMessageCount, Map extensionProps,Map<String, String> operationsMap, Logger logger) {
		super(target, topN, topNTotal, faultMessageCount, operationsMap);
		this.extensionProps = extensionProps;
		this.logger = logger;
	}
	@Override
	protected ISummaryMessage createSummaryMessage(
			JdbcInvocationInfo target, boolean isTotalMessage) {
		return new JdbcSummaryTopNMessage(target,isTotalMessage,extensionProps);
	}
	@Override
	protected ISummaryMessage createFaultMessage(JdbcInvocationInfo target) {
		return new JdbcSummaryFaultMessage(target, extensionProps);
	}

	@Override
	protected SummaryBasicHolder<JdbcInvocationInfo> createSummaryHolder(
			String operationName, int topN, int topNTotal, int faultMessageCount) {
		// Holder choice by case: both limits zero gives a no-op holder that keeps only the fault
		// count. For the operation named execute, topN 5 with topNTotal 0 gives a single holder,
		// topN 0 with topNTotal 5 gives a total holder, and two non-zero limits give a common
		// holder. Any other operation gets a simple holder sized by the larger limit, so 3 and 7
		// give 7.
		if (topN == 0 && topNTotal == 0) {
			return new SummaryNoOpHolder<JdbcInvocationInfo>(faultMessageCount);
		}
		if (operationName.compareTo("execute") == 0) {
			if (topN == 0 || topNTotal == 0) {
				if (topNTotal == 0) {
					return new SummarySingleHolder<String, JdbcInvocationInfo>(topN,
							faultMessageCount);					
				} else {
					return new SummaryTotalHolder<String, JdbcInvocationInfo>(topNTotal,
							faultMessageCount);
				}
			}
			return new SummaryCommonHolder<String, JdbcInvocationInfo>(topN,
					topNTotal, faultMessageCount);
		}
		return new SummarySimpleHolder<JdbcInvocationInfo>(topN > topNTotal ? topN
				: topNTotal, faultMessageCount);
	}
	@Override
	protected ISummaryTarget[] getOriginalTargets(
			List<JdbcInvocationInfo> topNTargets, List<JdbcInvocationInfo> faultTargets) {
		// When both lists are empty, the result is an empty array rather than null.
		JdbcInvocationInfo target = null;
		if (topNTargets.size() > 0) {
			target = topNTargets.get(0);
		} else if (faultTargets.size() > 0) {
			target = faultTargets.get(0);
		}
		if (target == null) {
			return new ISummaryTarget[0];
		}
		return new ISummaryTarget[]{target};
	}
	@Override
	protected ISummaryCaller createCaller(ISummaryTarget[] targets) {
		// No caller is made without a target. Otherwise the service and operation names come from
		// the first target's caller dependency info.
		if (targets == null || targets.length == 0) {
			return null;
		}
		JdbcInvocationInfo target = (JdbcInvocationInfo) targets[0];
		SummaryCaller caller = new SummaryCaller();
		CallerDependencyInfo cdi = (CallerDependencyInfo) target.getCallerCDI();
		caller.setServiceName(cdi.getServiceName());
		caller.setOperationName(cdi.getOperationName());
		return caller;
	}


}
