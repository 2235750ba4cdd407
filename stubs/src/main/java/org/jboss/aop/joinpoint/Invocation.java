// Stand-in for the AOP framework's invocation: knows the advisor (the EJB container) it runs through.
package org.jboss.aop.joinpoint;

public interface Invocation {
    Object getAdvisor();
}
