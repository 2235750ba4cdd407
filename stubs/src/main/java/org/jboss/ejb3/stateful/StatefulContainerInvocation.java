// Stand-in for the EJB 3 stateful container invocation.
package org.jboss.ejb3.stateful;

import java.lang.reflect.Method;

import org.jboss.ejb3.context.base.BaseSessionInvocationContext;
import org.jboss.ejb3.session.SessionContainerInvocation;

public class StatefulContainerInvocation extends SessionContainerInvocation {
    public StatefulContainerInvocation(Object advisor, Method actualMethod, Object[] arguments,
            BaseSessionInvocationContext invocationContext) {
        super(advisor, actualMethod, arguments, invocationContext);
    }
}
