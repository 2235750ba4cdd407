// Stand-in for the instrumentation engine: only what the project calls or implements; no weaving.
package com.oracle.btm.repackaged.instrumentor.instrumentation;

public class MonitorLocalHolder {
    public DiagnosticMonitor monitor;
    public DiagnosticAction[] actions;
    public DiagnosticActionState[] states;
}
