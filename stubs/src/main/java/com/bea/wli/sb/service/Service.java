// Stand-in for the service bus proxy or business service: holds its reference and transport endpoint.
package com.bea.wli.sb.service;

import com.bea.wli.sb.transports.TransportEndPoint;

public class Service {
    private final ServiceRef ref;
    private final TransportEndPoint transportEndPoint;
    private final boolean proxy;

    public Service(ServiceRef ref, TransportEndPoint transportEndPoint, boolean proxy) {
        this.ref = ref;
        this.transportEndPoint = transportEndPoint;
        this.proxy = proxy;
    }

    public ServiceRef getRef() {
        return ref;
    }

    public TransportEndPoint getTransportEndPoint() {
        return transportEndPoint;
    }

    public boolean isProxy() {
        return proxy;
    }
}
