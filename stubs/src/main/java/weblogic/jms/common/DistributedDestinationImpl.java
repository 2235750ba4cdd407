// Stand-in for the application server's distributed JMS destination: also holds its JNDI name.
package weblogic.jms.common;

import weblogic.jms.client.JMSConnection;

public class DistributedDestinationImpl extends DestinationImpl {
    private final String ddJNDIName;

    public DistributedDestinationImpl(String memberName, int type, boolean queue, JMSConnection connection,
            String ddJNDIName) {
        super(memberName, type, queue, connection);
        this.ddJNDIName = ddJNDIName;
    }

    public String getDDJNDIName() {
        return ddJNDIName;
    }
}
