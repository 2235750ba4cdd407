/*
 * A summary target that adds a comparable secondary key to its primary key.
 */
package com.raldevik.nanoagent.bootstrap.summary;

public interface ISummaryAdvancedTarget<Key extends Comparable<Key>> 
	extends ISummaryTarget
{
	public abstract Key getSecondaryKey();
}
