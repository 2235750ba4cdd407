// Stand-in for the service bus JMS endpoint configuration: holds whether the destination is a queue.
package com.bea.wli.sb.transports.jms;

import com.bea.wli.sb.transports.EndPointConfiguration;

public class JmsEndPointConfiguration extends EndPointConfiguration {
    private final boolean isQueue;

    public JmsEndPointConfiguration(String providerId, String uri, boolean isQueue) {
        super(providerId, uri);
        this.isQueue = isQueue;
    }

    public boolean getIsQueue() {
        return isQueue;
    }
}
