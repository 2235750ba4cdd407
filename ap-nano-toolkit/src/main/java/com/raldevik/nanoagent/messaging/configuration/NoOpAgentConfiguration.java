/*
 * Supplies an agent configuration that gives no filters or preprocessors, and an AND appender
 * container with no appenders for each flow. It also gives a discovery object built from empty
 * lists. Containers and the discovery object are created on first request and then cached in
 * inherited fields.
 */
package com.raldevik.nanoagent.messaging.configuration;

import com.raldevik.nanoagent.appenders.AndAppenderContainer;
import com.raldevik.nanoagent.appenders.Combinator;
import com.raldevik.nanoagent.appenders.IAppenderContainer;
import com.raldevik.nanoagent.discovery.DiscoveryImpl;
import com.raldevik.nanoagent.discovery.DiscoveryInfo;
import com.raldevik.nanoagent.discovery.IDiscovery;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple configuration object containing no information.
 */
public final class NoOpAgentConfiguration extends AgentConfigurationBase {

    /**
     * The same list instance backs every empty result and empty container below.
     */
    private static final List EMPTY_LIST = new ArrayList(1);

    /**
     * The default constructor which initializes the name of the agent configuration.
     * 
     * @param name the name to be associated with the configuration
     */
    public NoOpAgentConfiguration(String name) {
        super(name);
    }

    @Override
    public List getFilters(Flow flow) {
        return EMPTY_LIST;
    }

    @Override
    public List getPreprocessors(Flow flow) {
        return EMPTY_LIST;
    }

    @Override
    public IAppenderContainer getAppenderContainer(Flow flow) {
        IAppenderContainer container = (IAppenderContainer) appenders.get(flow);
        // A null entry means this flow has not been asked for yet; the new container is stored so
        // later calls for the same flow return it.
        if (null == container) {
            container = new AndAppenderContainer(EMPTY_LIST);
            appenders.put(flow, container);
        }
        return container;
    }

    @Override
    public IDiscovery getDiscoveryObject() {
        // The discovery object is built only once; later calls return that same object.
        if (null == discovery) {
            discovery = new DiscoveryImpl(
                Combinator.AND, 
                EMPTY_LIST, 
                EMPTY_LIST, 
                EMPTY_LIST, 
                DiscoveryInfo.DEFAULT_TTL, 
                0L, 
                DiscoveryInfo.DEFAULT_TTL,
                false);
        }
        return discovery;
    }

}
