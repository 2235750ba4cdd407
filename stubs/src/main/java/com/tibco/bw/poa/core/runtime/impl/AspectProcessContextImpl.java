// Stand-in for the process engine's process context: holds the advice context, instance id and invocation path.
package com.tibco.bw.poa.core.runtime.impl;

import com.tibco.bw.poa.runtime.AdviceContext;
import com.tibco.bw.poa.runtime.AspectProcessContext;

public class AspectProcessContextImpl<I, U, N extends I, A extends I, S, T, X>
        implements AspectProcessContext<I, U, N, A, S, T, X> {
    private final AdviceContext<I, U, N, A, S, T, X> adviceContext;
    private final Long processInstanceID;
    private final String invocationPath;

    public AspectProcessContextImpl(AdviceContext<I, U, N, A, S, T, X> adviceContext, Long processInstanceID,
            String invocationPath) {
        this.adviceContext = adviceContext;
        this.processInstanceID = processInstanceID;
        this.invocationPath = invocationPath;
    }

    public AdviceContext<I, U, N, A, S, T, X> getCurrentRunningAdviceContext() {
        return adviceContext;
    }

    public Long getProcessInstanceID() {
        return processInstanceID;
    }

    public String getInvocationPath() {
        return invocationPath;
    }
}
