package com.raldevik.nanoagent.jms.jboss.wldf;

import javax.jms.Message;

/*
 * This class represents the AP JMS Business Service interface for the Message sending/receiving 
 *
 */
public interface IJmsResource
{
    /**
     * These two operations name the reported calls: send for producers, receive for consumers.
     */
    public void send( Message msg );

    public Message receive();
}
