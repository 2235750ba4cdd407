// Stand-in for the monitor protocol's configuration request.
package com.raldevik.cpop.types;

public interface IGetObserverConfigurationRequest {
	String getConfigScopeInUse();
	void setConfigScopeInUse(String scope);
	long getLastUpdated();
	void setLastUpdated(long time);
	String getCallerId();
	void setCallerId(String id);
	String getConfigLabelRequested();
	void setConfigLabelRequested(String label);
	String getActivitySinceLastQuery();
	void setActivitySinceLastQuery(String activity);
}
