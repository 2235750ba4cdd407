// Stand-in for the service bus client connection: holds its dispatcher, which the project reads by field name.
package com.bea.wli.sb.transports.client.impl;

import com.bea.wli.sb.transports.sb.bean.SBDispatcher;

public class SBClientConnection {
    private final SBDispatcher dispatcher;

    public SBClientConnection(SBDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }
}
