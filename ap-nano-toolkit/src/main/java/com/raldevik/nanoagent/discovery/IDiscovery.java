package com.raldevik.nanoagent.discovery;

import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.messaging.core.DataHolder;
import com.raldevik.nanoagent.messaging.core.ILifecycle;

import java.util.List;
import java.util.logging.Logger;

/**
 * The TTL values bound how long a pending observation is held when checking for duplicates.
 */
public interface IDiscovery extends ILifecycle
{
    /**
     * Interface fields are implicitly static and final, so every implementation shares this one
     * logger.
     */
    Logger logger = Trace.getLogger(Trace.FunctionalArea.DISCOVERY);

    List getAppenders();

    /**
     * Reports discovery data to the appenders.
     * @param obs the data holder to report
     * @throws DiscoveryException thrown if the discovery system cannot use the data
     * in the data holder.
     */
    void discover( DataHolder obs ) throws DiscoveryException;

    /**
     * @return the filters defined for this discovery component.
     */
    List getFilters();

    List getPreprocessors();

    /**
     * The minimum TTL used when checking for duplicate observations.
     * @return the minimum TTL.
     */
    long getMinTtl();

    /**
     * The amount to increment the TTL of a pending observation.
     * @return the amount to increment the TTL of a pending observation
     */
    long getTtlIncrement();

    /**
     * The maximum TTL of an observation.
     * @return the maximum TTL
     */
    long getMaxTtl();

    boolean publishWsdlAsUrl();
}
