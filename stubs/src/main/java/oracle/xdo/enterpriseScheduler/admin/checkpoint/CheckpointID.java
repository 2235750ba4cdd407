// Stand-in for the report publisher scheduler's checkpoint id (a base type).
package oracle.xdo.enterpriseScheduler.admin.checkpoint;

public class CheckpointID {
}
