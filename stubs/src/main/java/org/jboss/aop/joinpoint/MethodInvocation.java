// Stand-in for the AOP framework's method invocation: holds the invoked method and its arguments.
package org.jboss.aop.joinpoint;

import java.lang.reflect.Method;

public class MethodInvocation extends InvocationBase {
    private final Method actualMethod;
    private final Object[] arguments;

    public MethodInvocation(Object advisor, Method actualMethod, Object[] arguments) {
        super(advisor);
        this.actualMethod = actualMethod;
        this.arguments = arguments;
    }

    public Method getActualMethod() {
        return actualMethod;
    }

    public Object[] getArguments() {
        return arguments;
    }
}
