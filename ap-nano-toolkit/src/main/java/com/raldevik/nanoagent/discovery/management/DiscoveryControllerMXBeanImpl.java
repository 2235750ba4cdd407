/*
 * Implements the management interface by forwarding each call to the DiscoveryController singleton
 * and keeps no state of its own.
 */
package com.raldevik.nanoagent.discovery.management;

import com.raldevik.nanoagent.discovery.DiscoveryController;

public class DiscoveryControllerMXBeanImpl implements DiscoveryControllerMXBean {
    private static boolean _apDoNotTranslate;

    public int getDiscoveryEntryCount() {
        return DiscoveryController.getInstance().getAllDiscoveryEntries().size();
    }

    /**
     * Copies the values of the controller's entry map into an array; a zero-length array is passed
     * so toArray allocates one of the right size.
     */
    public DiscoveryController.DiscoveryEntry[] getAllDiscoveryEntries() {
        return DiscoveryController.getInstance().getAllDiscoveryEntries().values().toArray(new DiscoveryController.DiscoveryEntry[0]);
    }

    public void reset() {
        DiscoveryController.getInstance().reset();
    }

    public void reset(String discoveryIdentifier) {
        DiscoveryController.getInstance().reset(discoveryIdentifier);
    }

    /**
     * Passes -1L and true to the controller's reschedule; DiscoveryController decides what these
     * values select.
     */
    public void reschedule() {
        DiscoveryController.getInstance().reschedule(-1L, true);
    }

    public void reschedule(String discoveryIdentifier) {
        DiscoveryController.getInstance().reschedule(discoveryIdentifier, -1L, true);
    }

    public void clear() {
        DiscoveryController.getInstance().clear();
    }

    public void enableCollectMetric() {
        DiscoveryController.getInstance().setCollectMetric(true);
    }

    public void disableCollectMetric() {
        DiscoveryController.getInstance().setCollectMetric(false);
    }
}
