// Stand-in for the JBoss EJB 2 invocation: holds the invoked method, its arguments, the invocation type and context.
package org.jboss.invocation;

import java.lang.reflect.Method;

public class Invocation {
    private final Method method;
    private final Object[] arguments;
    private final InvocationType type;
    private final InvocationContext invocationContext;

    public Invocation(Method method, Object[] arguments, InvocationType type, InvocationContext invocationContext) {
        this.method = method;
        this.arguments = arguments;
        this.type = type;
        this.invocationContext = invocationContext;
    }

    public Method getMethod() {
        return method;
    }

    public Object[] getArguments() {
        return arguments;
    }

    public InvocationType getType() {
        return type;
    }

    public InvocationContext getInvocationContext() {
        return invocationContext;
    }
}
