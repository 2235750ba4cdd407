// Stand-in for the service bus JMS transport's listener of business services' replies: handing a reply to its route is the user's.
package com.bea.wli.sb.transports.jms;

import javax.jms.Message;
import javax.jms.MessageListener;

public abstract class JmsAsyncResponseMDB implements MessageListener {
    public abstract void onMessage(Message message);
}
