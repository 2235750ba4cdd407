// Stand-in for the service bus transport endpoint configuration: holds the transport provider id.
package com.bea.wli.sb.transports;

public class EndPointConfiguration {
    private final String providerId;

    public EndPointConfiguration(String providerId) {
        this.providerId = providerId;
    }

    public String getProviderId() {
        return providerId;
    }
}
