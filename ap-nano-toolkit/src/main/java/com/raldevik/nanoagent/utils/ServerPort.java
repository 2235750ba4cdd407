/*
 * Eagerly created singleton that reports this VM's server port from container information. The
 * plain base address URI's port is preferred, then the SSL base address URI's port. It returns -1
 * when neither exists or the container is not ready.
 */
package com.raldevik.nanoagent.utils;

import com.raldevik.container.ContainerNotReadyException;
import com.raldevik.nanoagent.container.ContainerInformationFactory;
import com.raldevik.nanoagent.container.NanoContainerInformation;

/**
 * This class is responsible for determining the server port for this VM
 */
public class ServerPort {

    public static final String SERVER_PORT_SYSTEM_PROPERTY = "AP_NANOAGENT_SERVER_PORT";

    public static ServerPort getInstance() {
        return instance;
    }

    private static ServerPort instance = new ServerPort();

    public int getPort() {
        try {
            NanoContainerInformation container
                = ContainerInformationFactory.getInstance();
            if (container.getBaseAddressLocationURI() != null) {
                return container.getBaseAddressLocationURI().getPort();
            } else if (container.getSslBaseAddressLocationURI() != null) {
                return container.getSslBaseAddressLocationURI().getPort();
            }
        } catch (ContainerNotReadyException e) {
            // no op
        }
        // getPort recomputes on every call, so a later call can succeed once the container is
        // ready.
        return -1;
    }

    private ServerPort() {
    }
}
