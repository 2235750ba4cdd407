package com.raldevik.nanoagent.bi.wldf;

import java.util.Properties;

import oracle.xdo.enterpriseScheduler.DeliveryProcessor;

/**
 * The BIPublisher delivery processor interface.
 */
public interface BIPDeliveryProcessor {

    /**
     * @param pcf parameters to use
     * @return the Status object
     */
    DeliveryProcessor.Status processDelivery(Properties pcf);
}
