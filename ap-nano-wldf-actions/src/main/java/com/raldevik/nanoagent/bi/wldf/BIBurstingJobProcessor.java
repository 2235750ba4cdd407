/*
 * Declares one operation that takes a JMS message and returns nothing.
 */
package com.raldevik.nanoagent.bi.wldf;

import javax.jms.Message;

/**
 * Client side burstingService.
 *
 */
public interface BIBurstingJobProcessor {
    
    void run_XXX(Message message);
    
}
