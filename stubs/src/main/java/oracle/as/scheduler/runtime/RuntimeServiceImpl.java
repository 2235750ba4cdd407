// Stand-in for the job scheduler's runtime service: submits the request it is given.
package oracle.as.scheduler.runtime;

public class RuntimeServiceImpl {
    private final Request request;

    public RuntimeServiceImpl(Request request) {
        this.request = request;
    }

    public long submitRequestInternal(String description, SubmitInfo submitInfo) {
        return createRequest(submitInfo).getRequestId();
    }

    public Request createRequest(SubmitInfo submitInfo) {
        return request;
    }
}
