/*
 * Describes one operation as a data object with a name string and a oneway flag, plus its schema
 * QName and copyFrom hook.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface IJaxrsOperation extends DataClass
{
	public static final QName s_schemaType = new QName("http://namespace.raldevik.com/amf", "JaxrsOperation");

	String getName();

	void setName(String name);

	/**
	 * Boxed Boolean, so null is possible alongside true and false.
	 */
	Boolean getOneway();

	void setOneway(Boolean oneway);

	void copyFrom(Deserializer deserializer, Map map, IJaxrsOperation other, int mode) throws SerializationException;

}
