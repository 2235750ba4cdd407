// Stand-in for the service bus JMS transport helper: the JMS part of an endpoint configuration.
package com.bea.wli.sb.transports.jms;

import com.bea.wli.sb.transports.EndPointConfiguration;

public class JmsUtil {
    public static JmsEndPointConfiguration getJmsConfig(EndPointConfiguration configuration) {
        return (JmsEndPointConfiguration) configuration;
    }
}
