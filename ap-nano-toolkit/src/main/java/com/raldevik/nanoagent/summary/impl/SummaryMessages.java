/*
 * Collects one operation's summary figures and its fault and slowest-message arrays, and renders
 * them as an ExecuteSummaryContent fragment. SummaryRecording fills the public arrays and the
 * private counters, and callers then use generateMessage. isValid reports whether any summary
 * targets were attached. generateMessage reads the counters through getAverageResponseTime and
 * getMaxResponseTime.
 */
package com.raldevik.nanoagent.summary.impl;

import com.raldevik.nanoagent.bootstrap.summary.ISummaryCaller;
import com.raldevik.nanoagent.bootstrap.summary.ISummaryMessage;
import com.raldevik.nanoagent.bootstrap.summary.ISummaryMessages;
import com.raldevik.nanoagent.bootstrap.summary.ISummaryTarget;

/**
 * Basic implementation of {@link ISummaryMessages}
 */
public class SummaryMessages implements ISummaryMessages {
	public ISummaryMessage topNMessages[];
	public ISummaryMessage totalTopNMessages[];
	public ISummaryMessage singleTopNMessages[];
	public ISummaryMessage faultMessages[];
	public ISummaryTarget summaryTargets[];
	public long summaryStartTime=0;
	public long summaryEndTime=0;

	/**
	 * A null array and an empty array both count as size zero, so generateMessage can skip the
	 * whole section without a null check.
	 */
	private int getFaultMessageSize() {
		return (faultMessages == null || faultMessages.length == 0) ? 0
				: faultMessages.length;
	}

	private int getTopNMessageSize() {
		return (topNMessages == null || topNMessages.length == 0) ? 0
				: topNMessages.length;
	}

	private int getSingleTopNMessageSize() {
		return (singleTopNMessages == null || singleTopNMessages.length == 0) ? 0
				: singleTopNMessages.length;
	}

	private int getTotalTopNMessageSize() {
		return (totalTopNMessages == null || totalTopNMessages.length == 0) ? 0
				: totalTopNMessages.length;
	}

	/**
	 * Fields in order are execute count, fault count, summed, average and maximum response time,
	 * summary start and end, then the caller fragment. The average is printed with two decimals.
	 */
	private static final String summaryMessagesTemplate = "<ExecuteCount>%d</ExecuteCount><FaultCount> %d </FaultCount><SumResponseTime>%d</SumResponseTime><AvgResponseTime>%.2f</AvgResponseTime><MaxResponseTime>%d</MaxResponseTime><SummaryStartTime>%d</SummaryStartTime><SummaryEndTime>%d</SummaryEndTime>%s";

	/**
	 * isAllFault forces MaxResponseTime to 0 in the output but leaves the stored value unchanged.
	 * Each present section walks its array from the last element to the first, so index 0 is
	 * written last within its section.
	 */
	public String generateMessage(boolean isAllFault) {
		int singleTopNSize = getSingleTopNMessageSize();
		int totalTopNSize = getTotalTopNMessageSize();
		int topNSize = getTopNMessageSize();
		int faultSize = getFaultMessageSize();

		StringBuilder sb = new StringBuilder();
		sb.append("<ExecuteSummaryContent>");
		sb.append(String
				.format(summaryMessagesTemplate, summaryCount, faultCount,
						totalResponseTime, getAverageResponseTime(),
						isAllFault ? 0L : getMaxResponseTime(),
						summaryStartTime,
						summaryEndTime,
						caller == null ? "" : caller.generateMessage()));
		if (faultSize > 0) {
			sb.append("<CapturedFaults>");
			for (int i = faultMessages.length; i > 0; i--) {
				sb.append(faultMessages[i - 1].generateMessage());
			}
			sb.append("</CapturedFaults>");
		}

		if (singleTopNSize > 0) {
			sb.append("<SingleTopNSlowestMessages>");
			for (int i = singleTopNMessages.length; i > 0; i--) {
				sb.append(singleTopNMessages[i - 1].generateSingleMessage());
			}
			sb.append("</SingleTopNSlowestMessages>");
		}

		if (totalTopNSize > 0) {
			sb.append("<TotalTopNSlowestMessages>");
			for (int i = totalTopNMessages.length; i > 0; i--) {
				sb.append(totalTopNMessages[i - 1].generateTotalMessage());
			}
			sb.append("</TotalTopNSlowestMessages>");
		}

		if (topNSize > 0) {
			sb.append("<TopNSlowestMessages>");
			for (int i = topNMessages.length; i > 0; i--) {
				sb.append(topNMessages[i - 1].generateMessage());
			}
			sb.append("</TopNSlowestMessages>");
		}
		sb.append("</ExecuteSummaryContent>");
		return sb.toString();
	}

	/**
	 * operation name to be summary
	 */
	private String summaryOperationName;
	/**
	 * incoming message count in a period of time
	 */
	private int summaryCount = 0;

	private int faultCount = 0;

	private long totalResponseTime = 0;

	private long maxResponseTime = 0;

	private long firstArriveTime = 0;

	private ISummaryCaller caller;

	public String getSummaryOperationName() {
		return summaryOperationName;
	}

	public void setSummaryOperationName(String summaryName) {
		this.summaryOperationName = summaryName;
	}

	public int getSummaryCount() {
		return summaryCount;
	}

	public void setSummaryCount(int summaryCount) {
		this.summaryCount = summaryCount;
	}

	public long getTotalResponseTime() {
		return totalResponseTime;
	}

	public void setTotalResponseTime(long totalResponseTime) {
		this.totalResponseTime = totalResponseTime;
	}

	public long getMaxResponseTime() {
		return maxResponseTime;
	}

	public void setMaxResponseTime(long maxResponseTime) {
		this.maxResponseTime = maxResponseTime;
	}

	public int getFaultCount() {
		return faultCount;
	}

	public void setFaultCount(int faultCount) {
		this.faultCount = faultCount;
	}

	public long getFirstArriveTime() {
		return firstArriveTime;
	}

	public ISummaryCaller getCaller() {
		return caller;
	}

	public void setCaller(ISummaryCaller caller) {
		this.caller = caller;
	}

	public void setFirstArriveTime(long firstArriveTime) {
		this.firstArriveTime = firstArriveTime;
	}

	/**
	 * True only when at least one fault occurred and every counted call was a fault. Zero calls
	 * gives false.
	 */
	public boolean isAllFault() {
		return faultCount > 0 && summaryCount == faultCount;
	}

	/**
	 * Only successful calls are divided. summaryCount 10, faultCount 2 and totalResponseTime 400
	 * give 400 / 8 = 50.0. When faults equal or exceed the count, the result is 0 instead of a
	 * division by zero.
	 */
	public float getAverageResponseTime() {
		return summaryCount - faultCount <= 0 ? 0 : (float) totalResponseTime
				/ (summaryCount - faultCount);
	}

	public ISummaryTarget[] getSummaryTargets() {
		return summaryTargets;
	}

	private int getSummaryTargetsSize() {
		return (summaryTargets == null || summaryTargets.length == 0) ? 0
				: summaryTargets.length;
	}

	/**
	 * Valid once summaryTargets holds at least one element. A null or empty array makes it
	 * invalid.
	 */
	public boolean isValid() {
		return getSummaryTargetsSize() != 0;
	}
}
