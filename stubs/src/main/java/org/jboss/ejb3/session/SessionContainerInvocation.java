// Stand-in for the EJB 3 session container invocation: also holds its session invocation context.
package org.jboss.ejb3.session;

import java.lang.reflect.Method;

import org.jboss.aop.joinpoint.MethodInvocation;
import org.jboss.ejb3.context.base.BaseSessionInvocationContext;

public class SessionContainerInvocation extends MethodInvocation {
    private final BaseSessionInvocationContext invocationContext;

    public SessionContainerInvocation(Object advisor, Method actualMethod, Object[] arguments,
            BaseSessionInvocationContext invocationContext) {
        super(advisor, actualMethod, arguments);
        this.invocationContext = invocationContext;
    }

    public BaseSessionInvocationContext getInvocationContext() {
        return invocationContext;
    }
}
