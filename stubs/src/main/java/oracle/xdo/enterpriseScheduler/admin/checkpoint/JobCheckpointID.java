// Stand-in for the report publisher scheduler's job checkpoint id: holds its job id.
package oracle.xdo.enterpriseScheduler.admin.checkpoint;

public class JobCheckpointID extends CheckpointID {
    private final long jobID;

    public JobCheckpointID(long jobID) {
        this.jobID = jobID;
    }

    public long getJobID() {
        return jobID;
    }
}
