// Stand-in for the job scheduler's execution result: holds its action, cause, message and info.
package oracle.as.scheduler.rp;

import oracle.as.scheduler.Cause;

public class ExecuteResult {
    public enum ExecuteAction {
        SUCCESS, PROCEED, BIZ_ERROR, CANCEL_ERROR, DB_ERROR, DELETABLE_ERROR, MANUAL_RECOVER_ERROR, SYSTEM_ERROR,
        UNKNOWN_ERROR
    }

    private final ExecuteAction action;
    private final Cause cause;
    private final String message;
    private final String info;

    public ExecuteResult(ExecuteAction action, Cause cause, String message, String info) {
        this.action = action;
        this.cause = cause;
        this.message = message;
        this.info = info;
    }

    public ExecuteAction getAction() {
        return action;
    }

    public Cause getCause() {
        return cause;
    }

    public String getMessage() {
        return message;
    }

    public String getInfo() {
        return info;
    }
}
