// Stand-in for the job scheduler's submit info: holds the job definition id and the request parameters.
package oracle.as.scheduler.runtime;

import oracle.as.scheduler.MetadataObjectId;
import oracle.as.scheduler.RequestParameters;

public class SubmitInfo {
    private final MetadataObjectId definitionMetaId;
    private final RequestParameters requestParameters;

    public SubmitInfo(MetadataObjectId definitionMetaId, RequestParameters requestParameters) {
        this.definitionMetaId = definitionMetaId;
        this.requestParameters = requestParameters;
    }

    public MetadataObjectId getDefinitionMetaId() {
        return definitionMetaId;
    }

    public RequestParameters getRequestParameters() {
        return requestParameters;
    }
}
