package com.raldevik.nanoagent.ess.handlers;

/**
 * Interface that must be implemented to use the Enterprise Scheduler
 * Service.
 *
 */
public interface EssScheduler {

	/**
	 * Schedule the job.
	 * 
	 * @return The job correlator used to identify the job.
	 */
	public String submit();
	
	/**
	 * Publish an event.
	 */
	public void publishEvent();

	/**
	 * Obtain a summary of the job.
	 * 
	 * @return A string summarizing the current job.
	 */
	public String jobExecutionSummary();
}
