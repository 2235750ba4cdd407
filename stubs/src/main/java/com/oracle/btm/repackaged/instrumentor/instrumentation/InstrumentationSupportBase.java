// Stand-in for the instrumentation engine: only what the project calls or implements; no weaving.
package com.oracle.btm.repackaged.instrumentor.instrumentation;

public class InstrumentationSupportBase {
    protected InstrumentationSupportBase() {
    }

    /** Takes the current monitor's actions into its holder and gives each around action a new state. */
    protected static void applyActionStates(LocalHolder holder) {
        MonitorLocalHolder monHolder = holder.monitorHolder[holder.monitorIndex];
        DiagnosticAction[] actions = ((DelegatingMonitor) monHolder.monitor).getActions();
        DiagnosticActionState[] states = new DiagnosticActionState[actions.length];
        for (int i = 0; i < actions.length; i++) {
            if (actions[i] instanceof AroundDiagnosticAction) {
                states[i] = ((AroundDiagnosticAction) actions[i]).createState();
            }
        }
        monHolder.actions = actions;
        monHolder.states = states;
    }
}
