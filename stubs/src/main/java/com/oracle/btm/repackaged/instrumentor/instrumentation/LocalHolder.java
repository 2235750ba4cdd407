// Stand-in for the instrumentation engine: only what the project calls or implements; no weaving.
package com.oracle.btm.repackaged.instrumentor.instrumentation;

/** What woven code hands to the support hooks for one call of a join point. */
public class LocalHolder {
    public JoinPoint jp;
    public Object[] args;
    public Object ret;
    public Throwable th;
    public MonitorLocalHolder[] monitorHolder;
    public int monitorIndex;
}
