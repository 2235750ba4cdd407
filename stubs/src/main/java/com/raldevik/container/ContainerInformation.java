// Stand-in for the container library's description of the server the agent runs in.
package com.raldevik.container;

import java.util.List;

public interface ContainerInformation {
	String getName();
	String getVersion();
	String getFriendlyName();
	String getVendor();
	String getAdministratorUI();
	String getBaseAddressLocation();
	String getSslBaseAddressLocation();
	boolean isSSLEnabled();
	boolean isOnlySSLEnabled();
	boolean isLogicalContainer();
	List getAlternateAddresses();
	List getListenAddressIps();
}
