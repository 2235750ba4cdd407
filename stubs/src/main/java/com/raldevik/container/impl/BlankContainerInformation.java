// Stand-in for the container library's empty description: no names, no addresses.
package com.raldevik.container.impl;

import com.raldevik.container.ContainerInformation;

import java.util.ArrayList;
import java.util.List;

public class BlankContainerInformation implements ContainerInformation {
	public String getName() { return null; }
	public String getVersion() { return null; }
	public String getFriendlyName() { return null; }
	public String getVendor() { return null; }
	public String getAdministratorUI() { return null; }
	public String getBaseAddressLocation() { return null; }
	public String getSslBaseAddressLocation() { return null; }
	public boolean isSSLEnabled() { return false; }
	public boolean isOnlySSLEnabled() { return false; }
	public boolean isLogicalContainer() { return false; }
	public List getAlternateAddresses() { return new ArrayList(); }
	public List getListenAddressIps() { return new ArrayList(); }
}
