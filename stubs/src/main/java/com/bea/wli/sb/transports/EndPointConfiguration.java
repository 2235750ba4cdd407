// Stand-in for the service bus transport endpoint configuration: holds the transport provider id and the endpoint URI.
package com.bea.wli.sb.transports;

public class EndPointConfiguration {
    private final String providerId;
    private final String uri;

    public EndPointConfiguration(String providerId) {
        this(providerId, null);
    }

    public EndPointConfiguration(String providerId, String uri) {
        this.providerId = providerId;
        this.uri = uri;
    }

    public String getProviderId() {
        return providerId;
    }

    public String getURI() {
        return uri;
    }
}
