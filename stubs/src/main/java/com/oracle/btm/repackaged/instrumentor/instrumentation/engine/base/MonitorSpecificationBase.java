// Stand-in for the instrumentation engine: only what the project calls or implements; no weaving.
package com.oracle.btm.repackaged.instrumentor.instrumentation.engine.base;

public class MonitorSpecificationBase {
    private final String type;
    private final int location;
    private final PointcutExpression pointcut;
    private final String[] includes;
    private final String[] excludes;

    public MonitorSpecificationBase(String type, int location, PointcutExpression pointcut, boolean argumentsCapture,
                                    boolean throwableCapture, String[] includes, String[] excludes) {
        this.type = type;
        this.location = location;
        this.pointcut = pointcut;
        this.includes = includes;
        this.excludes = excludes;
    }
}
