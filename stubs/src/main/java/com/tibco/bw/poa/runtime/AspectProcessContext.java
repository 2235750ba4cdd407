// Stand-in for the process engine's process context: the running advice context and the instance id.
package com.tibco.bw.poa.runtime;

public interface AspectProcessContext<I, U, N extends I, A extends I, S, T, X> {
    AdviceContext<I, U, N, A, S, T, X> getCurrentRunningAdviceContext();

    Long getProcessInstanceID();
}
