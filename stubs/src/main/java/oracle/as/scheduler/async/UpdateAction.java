// Stand-in for the job scheduler's asynchronous job update: holds its status, message and throwable.
package oracle.as.scheduler.async;

public class UpdateAction {
    private final AsyncStatus asyncStatus;
    private final String message;
    private final Throwable throwable;

    public UpdateAction(AsyncStatus asyncStatus, String message, Throwable throwable) {
        this.asyncStatus = asyncStatus;
        this.message = message;
        this.throwable = throwable;
    }

    public AsyncStatus getAsyncStatus() {
        return asyncStatus;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
