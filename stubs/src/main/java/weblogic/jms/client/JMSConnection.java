// Stand-in for the application server's JMS connection: holds its locality and front-end dispatcher.
package weblogic.jms.client;

import weblogic.messaging.dispatcher.DispatcherWrapper;

public class JMSConnection {
    private final boolean local;
    private final DispatcherWrapper frontEndDispatcher;

    public JMSConnection(boolean local, DispatcherWrapper frontEndDispatcher) {
        this.local = local;
        this.frontEndDispatcher = frontEndDispatcher;
    }

    public boolean isLocal() {
        return local;
    }

    public DispatcherWrapper getFrontEndDispatcher() {
        return frontEndDispatcher;
    }
}
