// Stand-in for the service bus transport endpoint: holds its configuration.
package com.bea.wli.sb.transports;

public class TransportEndPoint {
    private final EndPointConfiguration configuration;

    public TransportEndPoint(EndPointConfiguration configuration) {
        this.configuration = configuration;
    }

    public EndPointConfiguration getConfiguration() {
        return configuration;
    }
}
