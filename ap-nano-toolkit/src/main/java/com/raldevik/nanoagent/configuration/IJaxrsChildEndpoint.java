/*
 * Describes a child endpoint as a data object holding one URI string and a list of operations,
 * with a schema QName naming its XML type and a copyFrom hook taking another IJaxrsChildEndpoint.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.util.TypedList;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface IJaxrsChildEndpoint extends DataClass
{
	public static final QName s_schemaType = new QName("http://namespace.raldevik.com/amf", "JaxrsChildEndpoint");

	public String getChildEndpointUri();

	public void setChildEndpointUri(String childEndpointUri);

	/**
	 * Raw TypedList, so this signature does not fix the element type and callers must cast what
	 * they read.
	 */
	public TypedList getOperation();

	public void setOperation(TypedList operation);

	public void copyFrom(Deserializer deserializer, Map map, IJaxrsChildEndpoint other, int mode) throws SerializationException;

}
