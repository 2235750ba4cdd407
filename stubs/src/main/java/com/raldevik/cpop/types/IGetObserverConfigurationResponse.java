// Stand-in for the monitor protocol's configuration reply.
package com.raldevik.cpop.types;

public interface IGetObserverConfigurationResponse {
	boolean getIsPolicyApplied();
	boolean getIsNewer();
	String getConfigName();
	String getConfigScope();
	String getConfiguration();
	Long getMeasurementPeriodOverride();
}
