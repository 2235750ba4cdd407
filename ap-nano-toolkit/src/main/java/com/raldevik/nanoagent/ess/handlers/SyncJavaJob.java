package com.raldevik.nanoagent.ess.handlers;

/**
 * Interface for a synchronous Java job run by the Enterprise
 * Scheduler Service.
 * 
 *
 */
public interface SyncJavaJob {
	
	/**
	 * Execute a synchronous Java job.
	 * 
	 * @return The job correlator used to identify the job.
	 */
	public String execute();
	
	/**
	 * Post-process callback of the job.
	 * 
	 * <p>
	 * Used to provide additional data for the SOAP message built by
	 * {@link com.raldevik.nanoagent.ess.messages.EssRequestMessage}.
	 * </p>
	 */
	public String postProcess();
}
