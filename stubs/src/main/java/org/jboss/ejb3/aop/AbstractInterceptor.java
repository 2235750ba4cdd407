// Stand-in for the EJB 3 container's interceptor base: finds the container an invocation runs through.
package org.jboss.ejb3.aop;

import org.jboss.aop.joinpoint.Invocation;
import org.jboss.ejb3.EJBContainer;

public class AbstractInterceptor {
    public static EJBContainer getEJBContainer(Invocation invocation) {
        return (EJBContainer) invocation.getAdvisor();
    }
}
