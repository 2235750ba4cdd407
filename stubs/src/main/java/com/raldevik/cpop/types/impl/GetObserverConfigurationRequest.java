// Stand-in for the monitor protocol's configuration request: holds the values it is given.
package com.raldevik.cpop.types.impl;

import com.raldevik.cpop.types.IGetObserverConfigurationRequest;

public class GetObserverConfigurationRequest implements IGetObserverConfigurationRequest {
	private String configScopeInUse;
	private long lastUpdated;
	private String callerId;
	private String configLabelRequested;
	private String activitySinceLastQuery;

	public String getConfigScopeInUse() { return configScopeInUse; }
	public void setConfigScopeInUse(String scope) { this.configScopeInUse = scope; }
	public long getLastUpdated() { return lastUpdated; }
	public void setLastUpdated(long time) { this.lastUpdated = time; }
	public String getCallerId() { return callerId; }
	public void setCallerId(String id) { this.callerId = id; }
	public String getConfigLabelRequested() { return configLabelRequested; }
	public void setConfigLabelRequested(String label) { this.configLabelRequested = label; }
	public String getActivitySinceLastQuery() { return activitySinceLastQuery; }
	public void setActivitySinceLastQuery(String activity) { this.activitySinceLastQuery = activity; }
}
