/*
 * Wraps a raw list of services as its own data type with a schema QName and a copyFrom hook taking
 * another IServices; elements must be cast when read.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.util.TypedList;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface IServices extends DataClass
{
	public static final QName s_schemaType = new QName("http://namespace.raldevik.com/amf", "Services");

	public TypedList getService();

	public void setService(TypedList service);

	public void copyFrom(Deserializer deserializer, Map map, IServices other, int mode) throws SerializationException;

}
