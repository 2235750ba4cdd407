/*
 * Declares the data contract for a trust-store entry: four string properties with paired getters
 * and setters, a schema QName naming its XML type, and a copyFrom hook that takes a Deserializer,
 * a Map and another instance.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface IJavaTrustStoreType extends DataClass
{
	public static final QName s_schemaType = new QName("http://namespace.raldevik.com/amf", "JavaTrustStoreType");

	String getTrustStoreContent();

	void setTrustStoreContent(String trustStoreContent);

	String getLocation();

	void setLocation(String location);

	String getPassword();

	void setPassword(String password);

	String getType();

	void setType(String type);

	void copyFrom(Deserializer deserializer, Map map, IJavaTrustStoreType other, int mode) throws SerializationException;

}
