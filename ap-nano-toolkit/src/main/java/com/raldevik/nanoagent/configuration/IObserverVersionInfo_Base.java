/*
 * Holds observer version data as description key, file name, info key and name strings, plus a raw
 * list of provided probes, with the schema QName for the type.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.util.TypedList;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public abstract interface IObserverVersionInfo_Base extends DataClass
{
	public static final QName s_schemaType = new QName("http://namespace.raldevik.com/amf", "ObserverVersionInfo");

	public abstract String getDescKey();

	public abstract void setDescKey(String descKey);

	public abstract String getFileName();

	public abstract void setFileName(String fileName);

	public abstract String getInfoKey();

	public abstract void setInfoKey(String infoKey);

	public abstract String getName();

	public abstract void setName(String name);

	/**
	 * Raw TypedList; elements must be cast when read.
	 */
	public abstract TypedList getProvidedProbes();

	public abstract void setProvidedProbes(TypedList providedProbes);

	/**
	 * copyFrom takes the extending IObserverVersionInfo as its source rather than this base type.
	 */
	public abstract void copyFrom(Deserializer deserializer, Map map, IObserverVersionInfo other,
			int mode) throws SerializationException;
}
