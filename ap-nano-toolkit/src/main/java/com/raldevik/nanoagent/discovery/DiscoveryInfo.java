package com.raldevik.nanoagent.discovery;

import com.raldevik.nanoagent.appenders.AppenderContainerInfo;

import java.util.List;

public final class DiscoveryInfo
{
	private AppenderContainerInfo appendersToUse = null;
    private String type = null;
    private List filtersToUse = null;
    private List preprocessorsToUse = null;

	/**
	 * 3*60*1000 = 180000 ms.
	 */
	public static final long DEFAULT_TTL = 3*60*1000L;  // 3 minutes
    public static final boolean DEFAULT_PUBLISH_WSDL_AS_URL = false;
	private long minTtl;
    private long ttlIncrement;
    private long maxTtl;
    private boolean publishWsdlAsUrl;

    public DiscoveryInfo(final AppenderContainerInfo appendersToUse, final List filters, final List preprocessors, final String type, final boolean publishWsdlAsUrl)
    {
       // By default min and max are both 180000 ms and the increment is 0, so a holder's TTL stays
       // fixed at three minutes.
       this(appendersToUse,filters,preprocessors,type,DEFAULT_TTL,0L,DEFAULT_TTL,publishWsdlAsUrl);
    }

    /**
     * instantiates a DiscoveryInfo object with all the TTL values and other properties
     */
    public DiscoveryInfo(final AppenderContainerInfo appendersToUse, final List filters, final List preprocessors, final String type, final long minTtl, final long increment, final long maxTtl, final boolean publishWsdlAsUrl)
    {
        this.appendersToUse = appendersToUse;
        this.type = type;
        this.filtersToUse = filters;
        this.preprocessorsToUse = preprocessors;
        // Stored as given. DiscoveryHolder treats a maxTtl of 0 as pinning the TTL to minTtl, and
        // a minTtl of 0 makes every discovery check stale.
        this.minTtl = minTtl;
        this.ttlIncrement = increment;
        this.maxTtl = maxTtl;
        this.publishWsdlAsUrl = publishWsdlAsUrl;
    }

    public AppenderContainerInfo getAppendersToUse()
	{
		return appendersToUse;
	}

    public String getType()
	{
		return type;
    }

    public List getFilters()
    {
        return filtersToUse;
    }

    public List getPreprocessors()
    {
        return preprocessorsToUse;
    }

    /**
     * @return The minimum ttl set to the DiscoveryHolder
     */
    public long getMinTtl()
    {
        return minTtl;
    }

    /**
     * @return the ttlIncrement
     */
    public long getTtlIncrement()
    {
        return this.ttlIncrement;
    }

    /**
     * @return The maximum ttl set to the DiscoveryHolder
     */
    public long getMaxTtl()
    {
        return maxTtl;
    }

    /**
     * @return true if the WSDL should be published as a URL. Returns false if the WSDL should be published inline.
     */
    public boolean getPublishWsdlAsUrl()
    {
        // Defaults to false (inline) through DEFAULT_PUBLISH_WSDL_AS_URL when callers pass that
        // constant.
        return this.publishWsdlAsUrl;
    }
}
