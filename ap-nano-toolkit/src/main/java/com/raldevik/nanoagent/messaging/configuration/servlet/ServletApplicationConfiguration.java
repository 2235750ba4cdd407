/*
 * Holds the servlet observation settings of one web application: its context root, framework
 * include patterns and their order, excluded extensions, partition and secure parameters, excluded
 * directory levels, and ADF-related flags and sets. Values are set once through the constructor
 * and only read back afterwards, since no setters exist. The constructor keeps the passed
 * collections by reference, so a set shared with the caller, such as a global default set, is the
 * same object here.
 */
package com.raldevik.nanoagent.messaging.configuration.servlet;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServletApplicationConfiguration {

    private String contextRoot;
    private Map frameworkIncludes;
    private List frameworkOrder;
    private Set excludeExts;
    private List params;
    private Set secureParams;
    private boolean appendRegionViewId = false;
    private boolean removeActivityId = false;
    private Set componentClientIds;
    private Set eventTypes;
    private boolean appendAllComponentClientIds = false;
    private boolean appendAllEventTypes = false;
    private List excludeDirectoryLevels;

    /**
     * Any collection argument may be null; callers pass null for sections the application did not
     * configure. The parameter order differs from the field order: excludeDirectoryLevels comes
     * right after secureParams, before the boolean flags.
     */
    public ServletApplicationConfiguration(final String contextRoot, final Map frameworkIncludes,
        final List frameworkOrder, final Set excludeExts, final List params, final Set secureParams,
        final List excludeDirectoryLevels, final boolean appendRegionViewId, final boolean removeActivityId,
        final Set componentClientIds, final Set eventTypes, final boolean appendAllComponentClientIds,
        final boolean appendAllEventTypes) {
        super();
        this.contextRoot = contextRoot;
        this.frameworkIncludes = frameworkIncludes;
        this.frameworkOrder = frameworkOrder;
        this.excludeExts = excludeExts;
        this.params = params;
        this.secureParams = secureParams;
        this.excludeDirectoryLevels = excludeDirectoryLevels;
        this.appendRegionViewId = appendRegionViewId;
        this.removeActivityId = removeActivityId;
        this.componentClientIds = componentClientIds;
        this.eventTypes = eventTypes;
        this.appendAllComponentClientIds = appendAllComponentClientIds;
        this.appendAllEventTypes = appendAllEventTypes;
    }

    public String getContextRoot() {
        return contextRoot;
    }

    public Map getFrameworkIncludes() {
        return frameworkIncludes;
    }

    public List getFrameworkOrder() {
        return frameworkOrder;
    }

    public Set getExcludeExts() {
        return excludeExts;
    }

    public List getParams() {
        return params;
    }

    public Set getSecureParams() {
        return secureParams;
    }

    public List getExcludeDirectoryLevels() {
        return excludeDirectoryLevels;
    }

    public boolean appendsRegionViewId() {
        return appendRegionViewId;
    }

    public boolean removesActivityId() {
        return removeActivityId;
    }

    public Set getComponentClientIds() {
        return componentClientIds;
    }

    public Set getEventTypes() {
        return eventTypes;
    }

    public boolean appendsAllEventTypes() {
        return appendAllEventTypes;
    }

    public boolean appendsAllComponentClientIds() {
        return appendAllComponentClientIds;
    }

    /**
     * True when the application needs user-activity data: any of the three append flags is set, or
     * either the component client id set or the event type set holds at least one entry.
     * removeActivityId plays no part. For example, all flags false with eventTypes {"click"} gives
     * true, while all flags false with a null or empty eventTypes gives false.
     */
    public boolean requiresUserActivityInfo() {
        return appendRegionViewId || appendAllComponentClientIds || appendAllEventTypes ||
            ((componentClientIds != null) && (componentClientIds.size() > 0)) ||
            ((eventTypes != null) && (eventTypes.size() > 0));
    }
}
