// Stand-in for the process engine's process context: holds the advice context, instance id, invocation path and listeners.
package com.tibco.bw.poa.core.runtime.impl;

import java.util.ArrayList;
import java.util.List;

import com.tibco.bw.poa.runtime.AdviceContext;
import com.tibco.bw.poa.runtime.AspectProcessContext;
import com.tibco.bw.poa.runtime.AspectProcessContextListener;

public class AspectProcessContextImpl<I, U, N extends I, A extends I, S, T, X>
        implements AspectProcessContext<I, U, N, A, S, T, X> {
    private final AdviceContext<I, U, N, A, S, T, X> adviceContext;
    private final Long processInstanceID;
    private final String invocationPath;
    private final List<AspectProcessContextListener> listeners = new ArrayList<AspectProcessContextListener>();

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

    /** The engine tells each listener added here when the process instance finishes. */
    public void addListener(AspectProcessContextListener listener) {
        listeners.add(listener);
    }

    public List<AspectProcessContextListener> getListeners() {
        return listeners;
    }
}
