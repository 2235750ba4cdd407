// Stand-in for the service bus SB transport's outbound connection: holds the client connection to the remote server; sending is the user's.
package com.bea.wli.sb.transports.sb;

import com.bea.wli.sb.context.MessageContext;
import com.bea.wli.sb.transports.client.impl.SBClientConnection;

public abstract class SBOutboundConnection {
    private final SBClientConnection connection;

    public SBOutboundConnection(SBClientConnection connection) {
        this.connection = connection;
    }

    public abstract void send(MessageContext messageContext);
}
