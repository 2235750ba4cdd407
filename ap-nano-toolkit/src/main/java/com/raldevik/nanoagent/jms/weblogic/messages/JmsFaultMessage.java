package com.raldevik.nanoagent.jms.weblogic.messages;

import com.raldevik.nanoagent.java.messages.JavaFaultMessage;
import com.raldevik.util.nanoagent.EndpointGenre;

/**
 * JmsFaultMessage captures the failure cases. The class provides
 * content, fingerprint and operations of the messages, as well as the failure
 * information and its java specific information.
 *
 */
public class JmsFaultMessage extends JavaFaultMessage {

    /**
     * Passes the throwable and genre unchanged to JavaFaultMessage; this class adds no state of
     * its own.
     */
    public JmsFaultMessage(Throwable t, EndpointGenre epGenre) {
        super(t, epGenre);
    }
}
