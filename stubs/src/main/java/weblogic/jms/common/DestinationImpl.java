// Stand-in for the application server's JMS destination: holds its member name, type, kind and connection.
package weblogic.jms.common;

import javax.jms.Destination;

import weblogic.jms.client.JMSConnection;

public class DestinationImpl implements Destination {
    private final String memberName;
    private final int type;
    private final boolean queue;
    private final JMSConnection connection;

    public DestinationImpl(String memberName, int type, boolean queue, JMSConnection connection) {
        this.memberName = memberName;
        this.type = type;
        this.queue = queue;
        this.connection = connection;
    }

    public String getMemberName() {
        return memberName;
    }

    public int getType() {
        return type;
    }

    public boolean isQueue() {
        return queue;
    }

    public JMSConnection getConnection() {
        return connection;
    }
}
