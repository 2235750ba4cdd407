/*
 * Models an endpoint entry as a data object with name, URI, service name and service namespace
 * held as strings, plus a list of child endpoints, a schema QName and a copyFrom hook taking
 * another IJaxrsEndpoint.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.util.TypedList;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface IJaxrsEndpoint extends DataClass
{
	public static final QName s_schemaType = new QName("http://namespace.raldevik.com/amf", "JaxrsEndpoint");

	/**
	 * Raw TypedList, so callers must cast the elements they read.
	 */
	TypedList getChildEndpoint();

	void setChildEndpoint(TypedList childEndpoint);

	String getEndpointName();

	void setEndpointName(String endpointName);

	String getEndpointUri();

	void setEndpointUri(String endpointUri);

	String getServiceName();

	void setServiceName(String serviceName);

	String getServiceNamespace();

	void setServiceNamespace(String serviceNamespace);

	void copyFrom(Deserializer deserializer, Map map, IJaxrsEndpoint other, int mode) throws SerializationException;

}
