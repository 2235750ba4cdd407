package com.raldevik.nanoagent.bi.messages;

import com.raldevik.nanoagent.java.messages.JavaFaultMessage;
import com.raldevik.util.nanoagent.EndpointGenre;

/**
 * Represents an Oracle BIP fault encountered when invoking a service.
 */
public class BIFaultMessage extends JavaFaultMessage {
    /**
     * Constructs the fault message object which will be sent to the observation
     * server.
     * @param throwable The Throwable thrown by the object
     * @param genre The service genre of the service that threw the exception
     */
    public BIFaultMessage(Throwable throwable, EndpointGenre genre) {
        // This adds no BIP-specific state; the genre passed in is what marks the fault as BIP.
        super(throwable, genre);
    }
}
