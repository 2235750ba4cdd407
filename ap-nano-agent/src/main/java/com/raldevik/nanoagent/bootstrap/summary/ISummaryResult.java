package com.raldevik.nanoagent.bootstrap.summary;

/**
 * This is the result type returned by emit; its content is supplied through setMessageContent.
 */
public interface ISummaryResult
{
	/**
	 * Sets the summary messages of this result.
	 * @param splitSummaries
	 */
	public abstract void setMessageContent(ISummaryMessages splitSummaries);
}
