/*
 * Describes an observed container by base address and uuid, with a case-insensitivity flag, a
 * last-updated time and a raw list of managed endpoints.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.util.TypedList;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface IObservedContainer extends DataClass
{
	public static final QName s_schemaType = new QName("http://namespace.raldevik.com/amf", "ObservedContainer");

	String getBaseAddress();

	void setBaseAddress(String baseAddress);

	/**
	 * Primitive boolean, so it cannot be null; IManagedEndpointList.init and
	 * getManagedEndpointsByURL take the same kind of flag.
	 */
	boolean getCaseInsensitive();

	void setCaseInsensitive(boolean caseInsensitive);

	long getLastUpdated();

	void setLastUpdated(long lastUpdated);

	TypedList getManagedEndpoints();

	void setManagedEndpoints(TypedList managedEndpoints);

	String getUuid();

	void setUuid(String uuid);

	void copyFrom(Deserializer deserializer, Map map, IObservedContainer other, int mode) throws SerializationException;

}
