package com.raldevik.nanoagent.jms.weblogic.bootstrap;

import javax.jms.Message;

/**
 * JMS producer/consumer interface
 */
public interface IJmsResource
{
    /**
     * impl class(MessageProducerImpl) should call this method to send message
     * @param msg msg obj to be sent
     */
    public void send(final Message msg);

    /**
     * impl class(MessageConsumerImpl) should call this method to receive message
     * @return return message obj
     */
    public Message receive();
}
