package com.raldevik.nanoagent.bootstrap;

/**
 * A callback interface for accepting resource providers
 * and publishing resource information in a condition report.
 */
public interface StatusProvider {
	
	/**
	 * Create and return a status report for publishing resources.
	 * @return a status report
	 */
	public StatusReport getStatus();
}
