// Stand-in for the process engine's advice context: gives the processing context of the running activity.
package com.tibco.bw.poa.runtime;

import org.gxml.sa.GxProcessingContext;

public interface AdviceContext<I, U, N extends I, A extends I, S, T, X> {
    GxProcessingContext<I, U, N, A, S, T, X> getGxProcessingContext();
}
