/*
 * Is given the conductor that starts and stops the overhead reporting thread.
 */
package com.raldevik.nanoagent.bootstrap.handlers;

public interface IOverheadReportingThreadSetter
{
	public void setCallbackThread(IOverheadReportingThreadConductor conductor);
}
