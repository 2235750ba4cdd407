// Stand-in for the monitor protocol's configuration reply: holds the values read from the monitor's answer.
package com.raldevik.cpop.types.impl;

import com.raldevik.cpop.types.IGetObserverConfigurationResponse;

public class GetObserverConfigurationResponse implements IGetObserverConfigurationResponse {
	private boolean isPolicyApplied;
	private boolean isNewer;
	private String configName;
	private String configScope;
	private String configuration;
	private Long measurementPeriodOverride;

	public boolean getIsPolicyApplied() { return isPolicyApplied; }
	public void setIsPolicyApplied(boolean b) { this.isPolicyApplied = b; }
	public boolean getIsNewer() { return isNewer; }
	public void setIsNewer(boolean b) { this.isNewer = b; }
	public String getConfigName() { return configName; }
	public void setConfigName(String name) { this.configName = name; }
	public String getConfigScope() { return configScope; }
	public void setConfigScope(String scope) { this.configScope = scope; }
	public String getConfiguration() { return configuration; }
	public void setConfiguration(String xml) { this.configuration = xml; }
	public Long getMeasurementPeriodOverride() { return measurementPeriodOverride; }
	public void setMeasurementPeriodOverride(Long period) { this.measurementPeriodOverride = period; }
}
