// Stand-in for the service bus inbound or outbound endpoint of a message: holds its service reference.
package com.bea.wli.sb.context;

import com.bea.wli.sb.service.ServiceRef;

public class Endpoint {
    private final ServiceRef serviceRef;

    public Endpoint(ServiceRef serviceRef) {
        this.serviceRef = serviceRef;
    }

    public ServiceRef getServiceRef() {
        return serviceRef;
    }
}
