/*
 * Adds the synchronized mutators to the base agent configuration. They replace the appender
 * container for a flow, append a filter to a flow's filter list, and set the startup mode,
 * discovery object and management flag. A configuration label is also read once from system
 * properties.
 */
package com.raldevik.nanoagent.messaging.configuration;

import com.raldevik.nanoagent.appenders.IAppenderContainer;
import com.raldevik.nanoagent.discovery.IDiscovery;
import com.raldevik.nanoagent.filters.IMessageFilter;

import java.util.List;

/**
 * Agent configuration with setters for its appenders, filters and modes.
 */
public class AgentConfiguration extends AgentConfigurationBase
{
    private static final String SYSPROP_CONFIGURATION_LABEL = "ap.nano.config.label";
    private static final String SYSPROP_CONFIGURATION_LABEL_LEGACY = "AP_NANO_CONFIG_LABEL";

    /**
     * Label for the configuration.
     * Retrieved from system property "ap.nano.config.label", falling back to "AP_NANO_CONFIG_LABEL".
     */
    public static final String configurationLabel = System.getProperty(SYSPROP_CONFIGURATION_LABEL, System.getProperty(SYSPROP_CONFIGURATION_LABEL_LEGACY, ""));

    public static final String SYSPROP_MISSING_CONFIGURATION_ALERT_INTERVAL = "ap.nano.config.alert.intervalInSeconds";

    public AgentConfiguration(String name)
    {
        super(name);
    }

    // Setters

    public synchronized IAppenderContainer setAppenderContainer(Flow flow, IAppenderContainer newAppenders)
    {
        // Returns the container previously mapped to the flow, or null if there was none.
        return (IAppenderContainer) appenders.put(flow, newAppenders);
    }

    public synchronized void addFilter(Flow flow, IMessageFilter filter)
    {
        // A list must already be mapped for the flow. getFilters returns the stored list itself,
        // not a copy, so the filter goes straight into the configuration.
        List filters = getFilters(flow);
        filters.add(filter);
    }

    public synchronized void setStartupMode(Mode newMode)
    {
        startupMode = newMode;
    }

    public synchronized void addDiscovery(IDiscovery discovery)
    {
        // Replaces any earlier discovery object rather than adding to a collection.
        this.discovery = discovery;
    }

    public synchronized void setManagementRequested(boolean mgmtRequested)
    {
        managementRequested = mgmtRequested;
    }
}
