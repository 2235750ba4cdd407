/*
 * Adds add, find and remove by location to the generated list base, plus a map of endpoints by URL
 * and an init method that take the same case-insensitivity flag.
 */
package com.raldevik.nanoagent.configuration;

import java.util.Map;

public abstract interface IManagedEndpointList extends IManagedEndpointList_Base
{
	public abstract void init(boolean caseInsensitive);

	public abstract IManagedEndpoint addManagedEndpoint(String location);

	public abstract boolean removeManagedEndpoint(String location);

	public abstract IManagedEndpoint findManagedEndpoint(String location);

	public abstract Map getManagedEndpointsByURL(boolean caseInsensitive);
}
