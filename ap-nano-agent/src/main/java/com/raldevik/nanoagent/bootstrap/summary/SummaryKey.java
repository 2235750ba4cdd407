package com.raldevik.nanoagent.bootstrap.summary;

/**
 * Key used to group message summaries; subclasses define equality and hashing.
 */
public abstract class SummaryKey extends Object
{
	/**
	 * Redeclared abstract so subclasses must override rather than inherit Object's identity-based
	 * versions.
	 */
	public abstract int hashCode(); 

	/**
	 * @param obj
	 *            the object to compare against
	 * @return true if both keys are equal, false otherwise.
	 */
	public abstract boolean equals(Object obj);
}
