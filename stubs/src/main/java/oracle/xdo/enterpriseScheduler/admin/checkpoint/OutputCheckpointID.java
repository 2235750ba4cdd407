// Stand-in for the report publisher scheduler's output checkpoint id: holds its job id.
package oracle.xdo.enterpriseScheduler.admin.checkpoint;

public class OutputCheckpointID extends CheckpointID {
    private final long jobID;

    public OutputCheckpointID(long jobID) {
        this.jobID = jobID;
    }

    public long getJobID() {
        return jobID;
    }
}
