// Stand-in for the instrumentation engine: only what the project calls or implements; no weaving.
package com.oracle.btm.repackaged.instrumentor.instrumentation;

public interface DiagnosticActionState {
}
