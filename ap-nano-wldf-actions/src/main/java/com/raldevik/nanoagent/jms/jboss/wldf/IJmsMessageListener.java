package com.raldevik.nanoagent.jms.jboss.wldf;

import javax.jms.Message;

/*
 * This class represents the AP JMS Business Service interface for the MessageDrivenBean 
 *
 */
public interface IJmsMessageListener
{
    /**
     * This is the only method here, so reflection on this interface always returns exactly one
     * Method.
     */
    public void onMessage(Message msg);
}
