/*
 * Names a single parameter as a data object with one string property, its schema QName and a
 * copyFrom hook taking another IParam.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface IParam extends DataClass
{
	public static final QName s_schemaType = new QName("http://namespace.raldevik.com/amf", "Param");

	public String getName();

	public void setName(String name);

	public void copyFrom(Deserializer deserializer, Map map, IParam other, int mode) throws SerializationException;

}
