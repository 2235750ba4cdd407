/*
 * Holds a genre string and the raw list of managed endpoints, with the schema QName for the list
 * type.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.util.TypedList;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface IManagedEndpointList_Base extends DataClass
{
	public static final QName s_schemaType = new QName("http://namespace.raldevik.com/amf", "ManagedEndpointList");

	public String getGenre();

	public void setGenre(String genre);

	public TypedList getManagedEndpoint();

	public void setManagedEndpoint(TypedList managedEndpoint);

	/**
	 * copyFrom takes the extending IManagedEndpointList rather than this base type, so the source
	 * passed in must implement the full interface.
	 */
	public void copyFrom(Deserializer deserializer, Map map, IManagedEndpointList other, int mode) throws SerializationException;

}
