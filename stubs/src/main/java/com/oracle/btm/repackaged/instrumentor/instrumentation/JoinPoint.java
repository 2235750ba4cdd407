// Stand-in for the instrumentation engine: only what the project calls or implements; no weaving.
package com.oracle.btm.repackaged.instrumentor.instrumentation;

import java.util.Map;

public interface JoinPoint {
    String getSourceFile();

    String getClassName();

    String getMethodName();

    String getMethodDescriptor();

    int getLineNumber();

    String getCallerClassName();

    String getCallerMethodName();

    String getCallerMethodDescriptor();

    Map getPointcutHandlingInfoMap();

    boolean isStatic();
}
