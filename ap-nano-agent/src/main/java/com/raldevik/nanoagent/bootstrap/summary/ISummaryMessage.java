package com.raldevik.nanoagent.bootstrap.summary;

/**
 * Covers three text forms of a summary: a single-informant message, a total message, and both
 * combined in generateMessage.
 */
public interface ISummaryMessage
{
	/**
	 * Returns a message intended for both single and total outputs.
	 * @return a combined single and total messages.
	 */
	public abstract String generateMessage();

	/**
	 * Returns a single-informant message.
	 * @return a single-informant message.
	 */
	public abstract String generateSingleMessage();

	/**
	 * Returns a general summary message.
	 * @return a general summary message. 
	 */
	public abstract String generateTotalMessage();
}
