package com.raldevik.nanoagent.java.handlers.rmi.weblogic;

import com.raldevik.nanoagent.java.handlers.RmiDiscoveryLoggingHandler;

/**
 * Discovers the remote objects of WebLogic RMI and of Spring's RMI exporter on WebLogic, at the
 * server's address.
 */
public class RmiWlsDiscoveryLoggingHandler extends RmiDiscoveryLoggingHandler {

    /**
     * The only ctor - loaded by name by the WebLogic discovery actions.
     */
    public RmiWlsDiscoveryLoggingHandler() {
        super();
    }
}
