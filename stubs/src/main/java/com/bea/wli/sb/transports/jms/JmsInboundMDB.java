// Stand-in for the service bus JMS transport's listener of a proxy's queue: handing the message to the proxy is the user's.
package com.bea.wli.sb.transports.jms;

import javax.jms.Message;
import javax.jms.MessageListener;

public abstract class JmsInboundMDB implements MessageListener {
    public abstract void onMessage(Message message);
}
