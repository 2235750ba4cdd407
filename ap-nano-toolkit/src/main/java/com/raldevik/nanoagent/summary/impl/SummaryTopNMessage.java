/*
 * Base for slow-message entries. Setters load the content, timings, counts and caller, and one of
 * three generators renders a TopNMessage fragment. All three share the same opening (content,
 * optional parameters, optional caller) and closing (arrival time, execute count, average and
 * minimum). They differ only in which response time tag sits between them. Subclasses supply the
 * rest of ISummaryMessage.
 */
package com.raldevik.nanoagent.summary.impl;

import com.raldevik.nanoagent.bootstrap.summary.ISummaryCaller;
import com.raldevik.nanoagent.bootstrap.summary.ISummaryMessage;

/**
 * Basic abstract implementation of {@link ISummaryMessage} interface
 */
public abstract class SummaryTopNMessage implements ISummaryMessage {
	/**
	 * message content
	 */
	protected String content;
	/**
	 * message parameters
	 */
	protected String parameters = "";

	/**
	 * Off by default; parameters appear only after setShowParameter(true).
	 */
	private boolean showParameter = false;
	/**
	 * message arrive time, milliseconds
	 */
	protected long arriveTime;

	/**
	 * message response time, milliseconds
	 */
	protected long responseTime;

	/**
	 * max response time, milliseconds
	 */
	protected long maxResponseTime;
	/**
	 * total response time, milliseconds
	 */
	protected long totalResponseTime;

	/**
	 * caller information
	 */
	protected ISummaryCaller caller;

	/**
	 * <p>
	 * top N values storage a average value
	 * </p>
	 * grouped by message content with the size of top N record count.
	 */
	protected float averageTopNValue;

	/**
	 * <p>
	 * a long integer to record the 'base line' of a top N
	 * collection.
	 * </p>
	 */
	protected long minTopNValue;

	/**
	 * <p>
	 * the execute count of the certain message.
	 * </p>
	 */
	protected int executeCount;

	public void setCaller(ISummaryCaller caller) {
		this.caller = caller;
	}

	public float getAverageTopNValue() {
		return averageTopNValue;
	}

	public void setAverageTopNValue(float averageTopNValue) {
		this.averageTopNValue = averageTopNValue;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setParameters(String params) {
		this.parameters = params;
	}

	public void setArriveTime(long arriveTime) {
		this.arriveTime = arriveTime;
	}

	public void setResponseTime(long responseTime) {
		this.responseTime = responseTime;
	}

	public void setMaxResponseTime(long maxResponseTime) {
		this.maxResponseTime = maxResponseTime;
	}

	public void setTotalResponseTime(long totalResponseTime) {
		this.totalResponseTime = totalResponseTime;
	}

	public void setExecuteCount(int count) {
		this.executeCount = count;
	}

	public long getMinTopNValue() {
		return minTopNValue;
	}

	public void setMinTopNValue(long minTopNValue) {
		this.minTopNValue = minTopNValue;
	}

	private static final String templateFormerPart = "<TopNMessage><Content> %s </Content>";
	/**
	 * Closes with ArriveTime, ExecuteCount, AverageTime with two decimals, and MinTime taken from
	 * minTopNValue.
	 */
	private static final String templateLaterPart = "<ArriveTime> %d </ArriveTime><ExecuteCount> %d </ExecuteCount><AverageTime> %.2f </AverageTime><MinTime> %d </MinTime></TopNMessage>";
	private static final String parameterPart = "<Parameter> %s </Parameter>";
	private static final String messageResponseTimePart = "<ResponseTime> %d </ResponseTime>";
	private static final String totalMessageResponseTimePart = "<TotalResponseTime> %d </TotalResponseTime>";
	private static final String singleMessageResponseTimePart = "<MaxResponseTime> %d </MaxResponseTime>";

	/**
	 * Plain form: includes the caller and the single responseTime. With responseTime 12, the
	 * middle part reads "<ResponseTime> 12 </ResponseTime>".
	 */
	public String generateMessage() {
		return generateCommonFormPart(true)
				+ String.format(messageResponseTimePart, responseTime)
				+ generateCommonLaterPart();
	}

	/**
	 * Total form leaves out the caller fragment and reports totalResponseTime.
	 */
	public String generateTotalMessage() {
		return generateCommonFormPart(false)
				+ String.format(totalMessageResponseTimePart,
						totalResponseTime) + generateCommonLaterPart();
	}

	/**
	 * Single form keeps the caller and reports maxResponseTime.
	 */
	public String generateSingleMessage() {
		return generateCommonFormPart(true)
				+ String.format(singleMessageResponseTimePart, maxResponseTime)
				+ generateCommonLaterPart();

	}

	/**
	 * With a null caller the added fragment is empty, so shouldContainCaller adds text only when a
	 * caller is set.
	 */
	private String generateCommonFormPart(boolean shouldContainCaller) {
		StringBuilder formPart = new StringBuilder();
		formPart.append(String.format(templateFormerPart, content));
		if (showParameter) {
			formPart.append(String.format(parameterPart, parameters));
		}
		if (shouldContainCaller) {
			formPart.append(String.format("%s", caller == null ? ""
					: caller.generateMessage()));
		}
		return formPart.toString();
	}

	private String generateCommonLaterPart() {
		return String.format(templateLaterPart, arriveTime, executeCount,
				averageTopNValue, minTopNValue);
	}

	public void setShowParameter(boolean showParameter) {
		this.showParameter = showParameter;
	}
}
