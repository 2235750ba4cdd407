// Stand-in for the job scheduler's asynchronous job status: the constants the project tests and a success.
package oracle.as.scheduler.async;

public enum AsyncStatus {
    SUCCESS, BIZ_ERROR, ERROR, ERROR_MANUAL_RECOVERY
}
