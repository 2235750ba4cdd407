/*
 * Holds probe version data as a description key and a name, with the schema QName for the type.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public abstract interface IProbeVersionInfo_Base extends DataClass
{
	public static final QName s_schemaType = new QName("http://namespace.raldevik.com/amf", "ProbeVersionInfo");

	public abstract String getDescKey();

	public abstract void setDescKey(String descKey);

	public abstract String getName();

	public abstract void setName(String name);

	/**
	 * The source parameter is the extending IProbeVersionInfo, not this base type.
	 */
	public abstract void copyFrom(Deserializer deserializer, Map map, IProbeVersionInfo other,
			int mode) throws SerializationException;
}
