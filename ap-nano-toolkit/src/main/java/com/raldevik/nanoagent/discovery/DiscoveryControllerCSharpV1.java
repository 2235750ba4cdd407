package com.raldevik.nanoagent.discovery;

import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.core.MessageServiceBase;
import com.raldevik.util.ObjectUtil;

import java.util.HashMap;
import java.util.Map;

// Decides per discovery identifier when the next discovery is due, and keeps
// the discovery in progress for the current thread.
public class DiscoveryControllerCSharpV1
{
    /**
     * 180000 ms is three minutes. It is used when the discovery object is missing or its minimum
     * TTL is zero or negative.
     */
    public static final long DEFAULT_DISCOVERY_DELAY = 180000L;
	private static DiscoveryControllerCSharpV1 _INSTANCE = new DiscoveryControllerCSharpV1();
    private static final ThreadLocal _discoveryEventTL = new ThreadLocal();

    public static DiscoveryControllerCSharpV1 getInstance()
    {
        return _INSTANCE;
    }

    /**
     * @return the current time, as implemented by the underlying system. 
     * @see java.lang.System#currentTimeMillis()
     */
    private static long currentTimeMillis()
    {
        return ObjectUtil.currentTimeMillis();
    }

    /**
     * Keyed by discovery identifier. Insertions synchronize on the map, and entries are never
     * removed.
     */
    private Map _map = new HashMap(1000);

    public DiscoveryControllerCSharpV1()
    {
        super();
    }

    /**
     * This method is currently a no-op.
     * 
     * @param discoveryInterval
     *            The discovery interval.
     * @param resetScheduleLevel
     *            Whether the schedule level should be reset.
     */

    public void reschedule(int discoveryInterval, boolean resetScheduleLevel)
    {
    }

    /**
     * A new entry starts with nextDiscoveryTime 0, so the first call for an identifier returns
     * true and schedules the next one. After that, at most one thread gets true per due time.
     */
    public boolean shouldSendDiscovery(String discoveryIdentifier, MessageServiceBase service)
    {
        if (null == discoveryIdentifier)
            return false;

        final long currentTime = currentTimeMillis();
        DiscoveryEntry de = getDiscoveryEntry(discoveryIdentifier);
        if (null == de)
        {
            de = new DiscoveryEntry(discoveryIdentifier, currentTime);
            synchronized (_map)
            {
                // Another thread registered this identifier first. That thread owns this
                // discovery, so this call reports false.
                if (null != _map.get(discoveryIdentifier))
                {
                    return false;
                }

                _map.put(discoveryIdentifier, de);
            }
        }

        boolean returnValue;
        // currentTime is read once before any locking, so a thread that waited here compares with
        // its earlier time.
        if (currentTime >= de.nextDiscoveryTime)
        {
            // it's possible that another thread advanced the nextDiscoveryTime after our call to getDiscoveryEntry()
            // but before the above check for (currentTime >= nextDiscoveryTime), so we may have tried to restart the
            // discovery early. this will prevent that from happening.
            synchronized (de)
            {
                if (currentTime < de.nextDiscoveryTime)
                {
                    return false;
                }

                // Example: with a minimum TTL of 60000 and currentTime T, the next discovery is
                // due at T + 60000. With no service, the due time is T + 180000.
                updateNextDiscoveryTime(currentTime, de, service);

                returnValue = true;
            }
        }
        else
        {
            // not enough time has elapsed, don't do anything
            returnValue = false;
        }

        return returnValue;
    }
    
    private long updateNextDiscoveryTime(long currentTime, DiscoveryEntry discoveryEntry, MessageServiceBase service)
    {
        IDiscovery discovery = null;
        AgentConfigurationBase config = null;
        if (null != service) {
            config = service.getAgentConfiguration();
        }
        if (null != config) {
            discovery = config.getDiscoveryObject();
        }
        // Every link in the chain may be null. Any missing piece falls back to the default delay.
        long delay = null != discovery ? discovery.getMinTtl() : 0;
        if (delay <= 0) {
            delay = DEFAULT_DISCOVERY_DELAY;
        }
        discoveryEntry.nextDiscoveryTime = currentTime + delay;
        return discoveryEntry.nextDiscoveryTime;
    }

    public boolean updateDiscoveryStart(String discoveryIdentifier)
    {
        // remember the discovery in progress for the current thread
        final long discoveryStartTime = currentTimeMillis();
        // The event id is always 0. A later call on the same thread replaces any event that was
        // not ended.
        _discoveryEventTL.set(new DiscoveryEvent(discoveryIdentifier, 0, discoveryStartTime));
        return true;
    }

    public boolean updateDiscoveryContent(String discoveryContent)
    {
        return true;
    }
    
    public boolean hasDiscoveryEventAndDiscoveryIdentifier()
    {
        DiscoveryEvent discoveryEvent = (DiscoveryEvent)_discoveryEventTL.get();
        if(null != discoveryEvent)
        {
        	// True only between updateDiscoveryStart with a non-null identifier and
        	// updateDiscoveryEnd or updateDiscoveryFailure on the same thread.
        	return null != discoveryEvent.discoveryIdentifier;
        }
        return false;
    }

    public boolean updateDiscoveryEnd()
    {
        // forget the discovery in progress for the current thread
        _discoveryEventTL.set(null);
        return true;
    }
    
    public boolean updateDiscoveryFailure()
    {
        // Failure clears the thread's event in the same way as a normal end.
        _discoveryEventTL.set(null);
        return true;
    }

    public void updateHandlerMetrics(String discoveryIdentifier, long handlerTime)
    {
    }

    private DiscoveryEntry getDiscoveryEntry(String discoveryIdentifier)
    {
        // if no discovery identifier is specified, then there is no sense in returning an instance
        if (null == discoveryIdentifier)
        {
            return null;
        }

        // Read under the map lock. A null result is rechecked under the lock in
        // shouldSendDiscovery.
        synchronized (_map)
        {
            return (DiscoveryEntry) _map.get(discoveryIdentifier);
        }
    }

    public class DiscoveryEntry
    {
        String discoveryIdentifier;
        long creationTime;
        long nextDiscoveryTime;

        public DiscoveryEntry(String discoveryIdentifier, long creationTime)
        {
            this.discoveryIdentifier = discoveryIdentifier;
            this.creationTime = creationTime;
        }

        public long getCreationTime()
        {
            return creationTime;
        }
        public long getNextDiscoveryTime()
        {
            return nextDiscoveryTime;
        }
    }

    public class DiscoveryEvent
    {
        String discoveryIdentifier;
        int discoveryEventId;
        long discoveryStartTime;

        public DiscoveryEvent(String discoveryIdentifier, int discoveryEventId, long discoveryStartTime)
        {
            this.discoveryIdentifier = discoveryIdentifier;
            this.discoveryEventId = discoveryEventId;
            this.discoveryStartTime = discoveryStartTime;
        }
    }
}
