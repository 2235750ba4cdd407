// Stand-in for the report publisher's scheduler job: hands a scheduled job's report to the bursting queue it holds.
package oracle.xdo.enterpriseScheduler;

import java.util.List;
import java.util.Properties;

public class SchedulerJob {
    private final List<Properties> burstingQueue;

    public SchedulerJob(List<Properties> burstingQueue) {
        this.burstingQueue = burstingQueue;
    }

    public String execute(String jobName, Properties props, boolean machineMatch, String param) {
        burstingQueue.add(props);
        return jobName + " queued " + props.getProperty("report_url");
    }
}
