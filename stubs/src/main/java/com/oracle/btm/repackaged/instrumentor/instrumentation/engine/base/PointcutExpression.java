// Stand-in for the instrumentation engine: only what the project calls or implements; no weaving.
package com.oracle.btm.repackaged.instrumentor.instrumentation.engine.base;

public class PointcutExpression {
    private final String expression;

    private PointcutExpression(String expression) {
        this.expression = expression;
    }

    public String toString() {
        return expression;
    }

    public static final class Factory {
        public static PointcutExpression parse(String expression) {
            if (expression == null || expression.trim().length() == 0) {
                throw new IllegalArgumentException("empty pointcut expression");
            }
            return new PointcutExpression(expression.trim());
        }
    }
}
