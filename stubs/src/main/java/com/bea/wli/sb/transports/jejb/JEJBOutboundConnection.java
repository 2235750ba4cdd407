// Stand-in for the service bus JEJB transport's outbound connection: the lookup of the EJB it calls is the user's.
package com.bea.wli.sb.transports.jejb;

public abstract class JEJBOutboundConnection {
    public abstract Object lookup(String providerName, String jndiName, Boolean ejb30);
}
