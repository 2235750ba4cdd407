// Stand-in for the AOP framework's interceptor contract.
package org.jboss.aop.advice;

public interface Interceptor {
}
