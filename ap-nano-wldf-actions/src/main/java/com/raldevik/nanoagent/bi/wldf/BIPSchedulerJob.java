package com.raldevik.nanoagent.bi.wldf;

import java.util.Properties;

/**
 * The BIPublisher scheduler job interface.
 */
public interface BIPSchedulerJob {

    /**
     * The interface recorded for scheduler job calls by BIPSchedulerJobAction.
     */
    String execute(String jobName, Properties props, boolean machineMatch, String param);
}
