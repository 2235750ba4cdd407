/*
 * JMX management interface for the discovery controller: the entry count and entry list, reset and
 * reschedule for one identifier or for all, clear, and switches for metric collection. MBEAN_NAME
 * holds its object name.
 */
package com.raldevik.nanoagent.discovery.management;

import com.raldevik.nanoagent.discovery.DiscoveryController;

public interface DiscoveryControllerMXBean {
    public static final boolean _apDoNotTranslate = false;

    public static final String MBEAN_NAME = "nanoagent.observer:type=DiscoveryController";

    public int getDiscoveryEntryCount();

    public DiscoveryController.DiscoveryEntry[] getAllDiscoveryEntries();

    public void reset();

    public void reset(String discoveryIdentifier);

    public void reschedule();

    public void reschedule(String discoveryIdentifier);

    public void clear();

    public void enableCollectMetric();

    public void disableCollectMetric();
}
