// Stand-in for the JBoss EJB 2 invoker contract: what carries a call to the server.
package org.jboss.invocation;

public interface Invoker {
}
