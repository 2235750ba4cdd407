// Stand-in for the service bus pipeline context: holds its phase and its abort-on-error flag; the pipeline's stages are the user's.
package com.bea.wli.sb.pipeline;

import com.bea.wli.sb.context.MessageContext;

public abstract class PipelineContextImpl {
    private final boolean request;
    private final Boolean _throwOnError;

    public PipelineContextImpl(boolean request, Boolean throwOnError) {
        this.request = request;
        this._throwOnError = throwOnError;
    }

    public boolean isRequest() {
        return request;
    }

    public abstract void execute(RouterContext routerContext, MessageContext messageContext) throws PipelineException;

    public abstract void respond(RouterContext routerContext) throws PipelineException;
}
