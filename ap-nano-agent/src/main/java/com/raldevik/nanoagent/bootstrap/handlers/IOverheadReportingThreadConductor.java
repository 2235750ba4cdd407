/*
 * Starts and stops an overhead reporting thread, with a connection-closing flag on start.
 */
package com.raldevik.nanoagent.bootstrap.handlers;

public interface IOverheadReportingThreadConductor
{
	public void startOverheadReportingThread(boolean closeConnections);
	
	public void stopOverheadReportingThread();
}
