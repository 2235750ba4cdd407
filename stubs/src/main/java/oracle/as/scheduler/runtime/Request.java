// Stand-in for the job scheduler's request: holds what the scheduler knows of one job run.
package oracle.as.scheduler.runtime;

import java.util.Calendar;
import java.util.Set;

import oracle.as.scheduler.MetadataObjectId;
import oracle.as.scheduler.RequestParameters;

public class Request {
    private final long requestId;
    private final String definition;
    private final String execType;
    private final String ecid;
    private final RequestParameters requestParameters;
    private final MetadataObjectId scheduleMetaId;
    private final Calendar readyTime;
    private final String pausedState;
    private final boolean executionResumed;
    private final Set<RequestFlag> flags;

    public Request(long requestId, String definition, String execType, String ecid, RequestParameters requestParameters,
            MetadataObjectId scheduleMetaId, Calendar readyTime, String pausedState, boolean executionResumed,
            Set<RequestFlag> flags) {
        this.requestId = requestId;
        this.definition = definition;
        this.execType = execType;
        this.ecid = ecid;
        this.requestParameters = requestParameters;
        this.scheduleMetaId = scheduleMetaId;
        this.readyTime = readyTime;
        this.pausedState = pausedState;
        this.executionResumed = executionResumed;
        this.flags = flags;
    }

    public long getRequestId() {
        return requestId;
    }

    public String getDefinition() {
        return definition;
    }

    public String getExecType() {
        return execType;
    }

    public String getECID() {
        return ecid;
    }

    public RequestParameters getRequestParameters() {
        return requestParameters;
    }

    public MetadataObjectId getScheduleMetaId() {
        return scheduleMetaId;
    }

    public Calendar getReadyTime() {
        return readyTime;
    }

    public String getPausedState() {
        return pausedState;
    }

    public boolean isExecutionResumed() {
        return executionResumed;
    }

    public boolean hasFlag(RequestFlag flag) {
        return flags.contains(flag);
    }
}
