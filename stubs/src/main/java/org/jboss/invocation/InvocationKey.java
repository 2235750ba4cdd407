// Stand-in for the JBoss EJB 2 keys of invocation context values.
package org.jboss.invocation;

public enum InvocationKey {
    JNDI_NAME
}
