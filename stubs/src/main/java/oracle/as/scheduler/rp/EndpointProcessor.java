// Stand-in for the job scheduler's endpoint processor: only its execute parameter keys.
package oracle.as.scheduler.rp;

public interface EndpointProcessor {
    enum ExecuteParam {
        RESULT_CODE, RESULT_MESSAGE
    }
}
