/*
 * Holds one IJaxrsEndpointList as its only property, sitting between INanoAgentConfigurations,
 * which returns it from getJaxrsObserver, and the endpoint list itself.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface IJaxrsObserver extends DataClass
{
	public static final QName s_schemaType = new QName("http://namespace.raldevik.com/amf", "JaxrsObserver");

	IJaxrsEndpointList getEndpointList();

	void setEndpointList(IJaxrsEndpointList endpointList);

	void copyFrom(Deserializer deserializer, Map map, IJaxrsObserver other, int mode) throws SerializationException;

}
