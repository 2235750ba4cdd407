package com.raldevik.nanoagent.discovery;

import java.util.HashMap;
import java.util.Map;

/**
 * Class to keep the status of each WSDL that we already discovered including the time of discovery
 * and how long we can consider this discovery valid.
 */
 public final class DiscoveryHolder
{
    /**
     * Holders are keyed by URL. This class only adds entries, and additions are guarded by
     * discoveryLock.
     */
    private static final Map services = new HashMap();
    private static final Object discoveryLock = new Object();

    private final String locationUrl;
    private long timestamp;
    private long ttl;
    private long ttlIncrement;
    private long maxTtl;
    private Map discoveryProps = new HashMap();

    private DiscoveryHolder(final String locationUrl, final long minTtl, final long ttlIncrement, final long maxTtl)
    {
        this.locationUrl = locationUrl;
        this.timestamp = System.currentTimeMillis();
        this.ttl = minTtl;
    	this.ttlIncrement = ttlIncrement;
    	this.maxTtl = maxTtl;
    }

    /**
     * The method will add a holder for each URL only if it hasnt been added yet.
     *
     * @param epUrl endpoint URL
     * @param discoveryCfg - holds the min, increment, and max ttl values
     * @return true if the holder was just added or is stale, false otherwise
     */
    public static boolean addHolder(final String epUrl, final IDiscovery discoveryCfg)
    {
        synchronized(discoveryLock)
        {
            DiscoveryHolder dh = (DiscoveryHolder)services.get(epUrl);

            if (null == dh)
            {
                 // A new holder starts at the configured minimum TTL and the current time.
                 dh = new DiscoveryHolder(epUrl, discoveryCfg.getMinTtl(), discoveryCfg.getTtlIncrement(), discoveryCfg.getMaxTtl());
                 services.put(epUrl, dh);
                 //holder is new, we want to send the discovery
                 return true;
            }
            //if the holder is stale, we want to send the discovery again. otherwise don't
            return dh.isHolderStale(discoveryCfg);
        }
    }

    /**
     * Resets the timestamp to the current time
     */
    public void resetHolder()
    {
       this.timestamp = System.currentTimeMillis();

       // increment the ttl as long as it's not outside of the max limit
       if (this.ttl < this.maxTtl)
       {

           if (maxTtl-ttl >= ttlIncrement)
           {
            this.ttl+=ttlIncrement;
           }
           else
           {
           this.ttl=maxTtl;
           }
       }
    }

    /**
      * Sets timestamp to 0 to indicate that Holder is stale
     */
    public void setHolderStale()
    {
        // With timestamp 0, timestamp + ttl is below the current time for any usual ttl, so the
        // next isHolderStale returns true.
        this.timestamp = 0;
    }

    /**
     * Determines if the holder is stale or not
      * @see DiscoveryHolder
     */
    public boolean isHolderStale(final IDiscovery discoveryCfg)
    {
        /*
        test for change in TTL settings and update
         */
        if (discoveryCfg.getMinTtl() > this.ttl)
        {
            // A raised minimum lifts the TTL at once. A zero maximum pins the TTL to the minimum.
            // A maximum below the current TTL caps it, provided min <= max.
            this.ttl = discoveryCfg.getMinTtl();
        }
        else if (discoveryCfg.getMaxTtl() == 0 && discoveryCfg.getMinTtl() != this.ttl)
        {
            this.ttl = discoveryCfg.getMinTtl();
        }
        else if ((discoveryCfg.getMinTtl() <= discoveryCfg.getMaxTtl()) && discoveryCfg.getMaxTtl() < this.ttl)
        {
            this.ttl = discoveryCfg.getMaxTtl();
        }

        // The holder adopts the current maximum and increment, so configuration changes apply from
        // this check on.
        this.maxTtl=discoveryCfg.getMaxTtl();
        this.ttlIncrement=discoveryCfg.getTtlIncrement();

        // A ttl of 0 makes every check stale, so discovery is resent each time. For example,
        // timestamp 1000 with ttl 180000 stays fresh until now passes 181000.
        long now = System.currentTimeMillis();

        //holder is stale if time now is later than elapse time
        return (ttl == 0 || timestamp + ttl < now);
    }

    /**
     * returns the holder, if it exists
     */
    public static DiscoveryHolder getHolder(final String epUrl)
	{
		// Returns null when the URL has no holder. This read takes discoveryLock.
		synchronized(discoveryLock)
		{
			return (DiscoveryHolder)services.get(epUrl);
		}
	}

    public Map getDiscoveryProps()
    {
        return discoveryProps;
    }

    public void setDiscoveryProps(final Map discoveryProps)
    {
        this.discoveryProps = discoveryProps;
    }

	public boolean equals(final Object o)
	{
		if (this == o)
			return true;
		if (!(o instanceof DiscoveryHolder))
			return false;

		final DiscoveryHolder discoveryHolder = (DiscoveryHolder)o;

		// Equality and the hash code use only locationUrl.
		if (locationUrl != null ? !locationUrl.equals(discoveryHolder.locationUrl) : discoveryHolder.locationUrl != null)
			return false;

		return true;
	}

	public int hashCode()
	{
		return (locationUrl != null ? locationUrl.hashCode() : 0);
	}
}
