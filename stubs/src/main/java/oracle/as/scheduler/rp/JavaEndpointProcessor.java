// Stand-in for the job scheduler's Java job endpoint processor: holds its request, answers each step from its input.
package oracle.as.scheduler.rp;

import java.util.Map;

import oracle.as.scheduler.async.UpdateAction;
import oracle.as.scheduler.runtime.Request;

public class JavaEndpointProcessor implements EndpointProcessor {
    private final Request request;

    public JavaEndpointProcessor(Request request) {
        this.request = request;
    }

    public Request getRequest(long requestId) {
        return request.getRequestId() == requestId ? request : null;
    }

    public ExecuteResult initiateExecute(long requestId) {
        return new ExecuteResult(ExecuteResult.ExecuteAction.PROCEED, null, null, null);
    }

    public ExecuteResult finalizeExecute(long requestId, Map<ExecuteParam, String> params) {
        return new ExecuteResult(ExecuteResult.ExecuteAction.valueOf(params.get(ExecuteParam.RESULT_CODE)), null,
                params.get(ExecuteParam.RESULT_MESSAGE), null);
    }

    public UpdateAction executeUpdate(long requestId, UpdateAction update) {
        return update;
    }
}
