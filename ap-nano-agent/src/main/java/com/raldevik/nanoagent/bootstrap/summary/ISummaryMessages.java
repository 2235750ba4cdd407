/*
 * A group of summarized calls: summary and fault counts, targets, validity, operation name, and
 * total, average and maximum response time. It also has a first arrival time and a caller, and is
 * rendered with or without detail.
 */
package com.raldevik.nanoagent.bootstrap.summary;

public interface ISummaryMessages
{
	public abstract String generateMessage(boolean includeDetail);

	public abstract int getSummaryCount();

	public abstract int getFaultCount();

	public abstract boolean isAllFault();

	public abstract ISummaryTarget[] getSummaryTargets();

	public abstract boolean isValid();

	public abstract String getSummaryOperationName();

	public abstract long getTotalResponseTime();

	public abstract float getAverageResponseTime();

	public abstract long getMaxResponseTime();

	public abstract long getFirstArriveTime();

	public abstract ISummaryCaller getCaller();

}
