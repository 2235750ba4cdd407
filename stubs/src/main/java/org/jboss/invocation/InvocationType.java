// Stand-in for the JBoss EJB 2 invocation types: a call through the remote or the local interface.
package org.jboss.invocation;

public enum InvocationType {
    REMOTE, LOCAL
}
