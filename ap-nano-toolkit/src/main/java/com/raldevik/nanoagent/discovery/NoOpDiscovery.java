/*
 * Implements IDiscovery with no effect: discover only logs at FINE, each list getter returns a new
 * empty list, the TTL getters return 0, the lifecycle methods do nothing, checkState accepts any
 * state and publishWsdlAsUrl is false.
 */
package com.raldevik.nanoagent.discovery;

import com.raldevik.nanoagent.messaging.core.DataHolder;
import com.raldevik.nanoagent.messaging.core.LifecycleState;
import com.raldevik.nanoagent.messaging.core.exception.InitializationException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class NoOpDiscovery implements IDiscovery
{
    public List getAppenders()
    {
        // A new list on each call, so a caller that adds to it does not change what other callers
        // receive.
        return new ArrayList(1);
    }

    public void discover(DataHolder obs) throws DiscoveryException
    {
        if(logger.isLoggable( Level.FINE ))
            logger.fine("Called discover() for NoOpDiscovery which will not actually report anything");
    }

    public List getFilters()
    {
        return new ArrayList(1);
    }

    public List getPreprocessors()
    {
        return new ArrayList(1);
    }

    public long getMinTtl()
    {
        return 0;
    }

    public long getTtlIncrement()
    {
        return 0;
    }

    public long getMaxTtl()
    {
        return 0;
    }

    public void init() throws InitializationException {}

    public void destroy() {}

    public void shutdown() {}

    public boolean checkState(LifecycleState state)
    {
        return true;
    }

    public boolean publishWsdlAsUrl()
    {
        return false;
    }
}
