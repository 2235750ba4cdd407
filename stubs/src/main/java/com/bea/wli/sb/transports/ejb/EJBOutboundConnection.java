// Stand-in for the service bus EJB transport's outbound connection: the lookup of the EJB it calls is the user's.
package com.bea.wli.sb.transports.ejb;

public abstract class EJBOutboundConnection {
    public abstract Object lookup(String jndiName);
}
