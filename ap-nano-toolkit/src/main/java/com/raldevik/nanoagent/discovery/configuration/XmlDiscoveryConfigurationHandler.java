/*
 * Reads the combinator, appender, filter, preprocessor, TTL and publish settings from the property
 * map under DiscoveryFactory's PROP_ keys and passes them to a new DiscoveryImpl.
 */
package com.raldevik.nanoagent.discovery.configuration;

import com.raldevik.nanoagent.appenders.Combinator;
import com.raldevik.nanoagent.discovery.DiscoveryImpl;
import com.raldevik.nanoagent.discovery.DiscoveryInfo;
import com.raldevik.nanoagent.discovery.IDiscovery;

import java.util.List;
import java.util.Map;

final class XmlDiscoveryConfigurationHandler implements IDiscoveryConfigurationHandler {

       public IDiscovery handleConfiguration(Map properties) {
        // The lists and the combinator are passed on as found, so a missing key reaches
        // DiscoveryImpl as null; only the TTL values and the publish flag get defaults below.
        List appenders = (List)properties.get(DiscoveryFactory.PROP_APPENDERS);
        List filters = (List)properties.get(DiscoveryFactory.PROP_FILTERS);
        List preprocessors = (List)properties.get(DiscoveryFactory.PROP_PREPROCESSORS);
        // Each value must already have the exact type cast here; for example, an Integer stored
        // under PROP_MIN_TTL throws ClassCastException.
        Long minTtl = (Long)properties.get(DiscoveryFactory.PROP_MIN_TTL);
        Long maxTtl = (Long)properties.get(DiscoveryFactory.PROP_MAX_TTL);
        Long ttlIncrement = (Long)properties.get(DiscoveryFactory.PROP_TTL_INCREMENT);
        Combinator combinator = (Combinator) properties.get(DiscoveryFactory.PROP_COMBINATOR);

        Boolean publishWsdlAsUrl = (Boolean)properties.get(DiscoveryFactory.PROP_PUBLISH_WSDL_AS_TEXT);
        if (publishWsdlAsUrl == null)
            publishWsdlAsUrl = false;
        // When no TTL key is set, minTtl and maxTtl both become DEFAULT_TTL and ttlIncrement
        // becomes 0.
        if (minTtl==null)
            minTtl = new Long(DiscoveryInfo.DEFAULT_TTL); //default 3 minutes
        if(ttlIncrement==null)
            ttlIncrement = new Long(0L);
        if(maxTtl==null)
            maxTtl = new Long(DiscoveryInfo.DEFAULT_TTL); //default 3 minutes

        return new DiscoveryImpl(combinator,appenders,filters,preprocessors,minTtl,ttlIncrement,maxTtl, publishWsdlAsUrl);
    }
}
