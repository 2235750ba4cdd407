/*
 * One summarized call, grouped by its primary key. It carries arrival and response times, fault
 * state and content, a caller identifier, and a replaceable TopNValueCount holder.
 */
package com.raldevik.nanoagent.bootstrap.summary;

public interface ISummaryTarget
{
	public abstract SummaryKey getPrimaryKey();
	
	public abstract long getTopNValue();
	
	public abstract TopNValueCount getTopNValueCount();
	
	public abstract void setTopNValueCount(TopNValueCount topNValueCount);
	
	public long getArriveTime();

	public long getResponseTime();
	
	public abstract String getOperationName();
	
	public abstract boolean isFault();
	
	public abstract String getFaultContent();
	
	public abstract Object getCallerCDI();
}
