/*
 * Represents one name and value pair of strings as a data object, with a schema QName and a
 * copyFrom hook taking another IProperty.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface IProperty extends DataClass
{
	public static final QName s_schemaType = new QName("http://namespace.raldevik.com/amf", "Property");

	public String getName();

	public void setName(String name);

	public String getValue();

	public void setValue(String value);

	public void copyFrom(Deserializer deserializer, Map map, IProperty other, int mode) throws SerializationException;

}
