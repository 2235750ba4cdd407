package com.raldevik.nanoagent.jms.weblogic.bootstrap;

import javax.jms.Message;

/**
 * JmsMessageListener impl should implement this interface.
 */
public interface IJmsMessageListener
{
    /**
     * MessageLinstener impl should call this method to process JMS message.
     */
    public abstract void onMessage(final Message message);
}
