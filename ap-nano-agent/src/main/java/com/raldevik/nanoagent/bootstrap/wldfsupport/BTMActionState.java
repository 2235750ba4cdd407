package com.raldevik.nanoagent.bootstrap.wldfsupport;

import com.oracle.btm.repackaged.instrumentor.instrumentation.DiagnosticActionState;

/**
 * Utility classes for diagnostic actions. Is used to allow actions to pass data between the preProcess and postProcess
 * of `AroundDiagnosticAction`.
 */
public class BTMActionState implements DiagnosticActionState {
    public Object[] args;

    /**
     * Used for cases the info is needed in pre and post */
    public Object context;

    /**
     * Set when this action created the thread's current entry point, so the
     * entry point can be cleared when the action's postProcess completes.
     */
    public boolean isEntryPoint = false;

    /**
     * Start time of the entry point opened by this action. When set, the
     * postProcess records the entry point's latency and completes it.
     */
    public long entryPointStartTime = -1l;
}
