/*
 * Declares the data contract for an SSL configuration in the amf schema: a Java trust store
 * setting and a protocol string, each with a getter and setter. It also declares a copyFrom that
 * takes a Deserializer, a mappings table, another instance and a level.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface ISslConfiguration extends DataClass {

	static final QName s_schemaType = new QName("http://namespace.raldevik.com/amf", "SslConfiguration");

	IJavaTrustStoreType getJavaTrustManagerConfiguration();
	void setJavaTrustManagerConfiguration(IJavaTrustStoreType javaTrustManagerConfiguration);

	String getProtocol();
	void setProtocol(String protocol);

	void copyFrom(Deserializer deserializer, Map mappings, ISslConfiguration original, int level) throws SerializationException;
}
