// Stand-in for the service bus pipeline context: holds its phase and its abort-on-error flag.
package com.bea.wli.sb.pipeline;

public class PipelineContextImpl {
    private final boolean request;
    private final Boolean _throwOnError;

    public PipelineContextImpl(boolean request, Boolean throwOnError) {
        this.request = request;
        this._throwOnError = throwOnError;
    }

    public boolean isRequest() {
        return request;
    }
}
