// Stand-in for the report publisher scheduler's delivery checkpoint id: holds its job id.
package oracle.xdo.enterpriseScheduler.admin.checkpoint;

public class DeliveryCheckpointID extends CheckpointID {
    private final long jobID;

    public DeliveryCheckpointID(long jobID) {
        this.jobID = jobID;
    }

    public long getJobID() {
        return jobID;
    }
}
