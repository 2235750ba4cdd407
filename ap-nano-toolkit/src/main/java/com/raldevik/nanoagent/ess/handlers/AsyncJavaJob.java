package com.raldevik.nanoagent.ess.handlers;

/**
 * Interface for an asynchronous Java job run by the Enterprise
 * Scheduler Service.
 *
 */
public interface AsyncJavaJob {

    /**
     * Initialize an asynchronous Java job.
     *
     * @return The task correlator used to identify the job to the
     *         Enterprise Scheduler Service.
     */
    public String initAsync();

    /**
     * Complete an asynchronous Java job.
     *
     * @return The task correlator of the job that completed.
     */
    public String completeAsync();

    /**
     * Update the progress of the job.
     *
     * @return	The task correlator used to identify the job.
     */
    public String update();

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
