// Stand-in for the job scheduler's asynchronous job status: the constants the project tests.
package oracle.as.scheduler.async;

public enum AsyncStatus {
    BIZ_ERROR, ERROR, ERROR_MANUAL_RECOVERY
}
