/*
 * Wraps a single list of endpoints as its own data object, giving the list its own schema QName
 * and a copyFrom hook that takes another IJaxrsEndpointList.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.util.TypedList;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface IJaxrsEndpointList extends DataClass
{
	public static final QName s_schemaType = new QName("http://namespace.raldevik.com/amf", "JaxrsEndpointList");

	TypedList getEndpoint();

	void setEndpoint(TypedList endpoint);

	void copyFrom(Deserializer deserializer, Map map, IJaxrsEndpointList other, int mode) throws SerializationException;

}
