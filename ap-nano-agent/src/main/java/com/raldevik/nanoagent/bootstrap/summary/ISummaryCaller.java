/*
 * Gives the class, method, service and operation names of a summarized call, with a generated
 * message and call stack.
 */
package com.raldevik.nanoagent.bootstrap.summary;

/**
 * Describes the caller associated with a summary.
 */
public interface ISummaryCaller
{
	public abstract String getClassName();

	public abstract String getMethodName();
	
	public abstract String getServiceName();
	
	public abstract String getOperationName();
	
	public abstract String generateMessage();
	
	public abstract String getCallStack();
}
