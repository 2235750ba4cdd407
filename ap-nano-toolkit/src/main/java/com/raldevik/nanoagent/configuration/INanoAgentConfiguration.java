/*
 * Describes one agent configuration as a tree of nested data objects: discover, request and
 * response flows, a filter list, managed endpoints and a preprocessor list, together with on/off
 * modes for discovery and startup, two boxed Boolean flags, and name and mode strings.
 * getManagedEndpoints returns the extended IManagedEndpointList, so callers get its location
 * lookups directly rather than only the base list.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface INanoAgentConfiguration extends DataClass
{
	public static final QName s_schemaType = new QName("http://namespace.raldevik.com/amf", "NanoAgentConfiguration");

	public IFlow getDiscover();

	public void setDiscover(IFlow discover);

	public OnOff getDiscoveryMode();

	public void setDiscoveryMode(OnOff discoveryMode);

	public IFilterList getFilterList();

	public void setFilterList(IFilterList filterList);

	public IManagedEndpointList getManagedEndpoints();

	public void setManagedEndpoints(IManagedEndpointList managedEndpoints);

	/**
	 * Boxed Boolean, so null is possible alongside true and false; the same holds for
	 * getMtoProcessingNeeded.
	 */
	public Boolean getManagementRequested();

	public void setManagementRequested(Boolean managementRequested);

	public String getMode();

	public void setMode(String mode);

	public Boolean getMtoProcessingNeeded();

	public void setMtoProcessingNeeded(Boolean mtoProcessingNeeded);

	public String getName();

	public void setName(String name);

	public IPreprocessorList getPreprocessorList();

	public void setPreprocessorList(IPreprocessorList preprocessorList);

	public IFlow getRequestFlow();

	public void setRequestFlow(IFlow requestFlow);

	public IFlow getResponseFlow();

	public void setResponseFlow(IFlow responseFlow);

	public OnOff getStartupMode();

	public void setStartupMode(OnOff startupMode);

	public void copyFrom(Deserializer deserializer, Map map, INanoAgentConfiguration other, int mode) throws SerializationException;

}
