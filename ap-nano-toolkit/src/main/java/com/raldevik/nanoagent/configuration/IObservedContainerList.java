/*
 * Wraps the list of observed containers as its own data type with a schema QName, and is the type
 * INanoAgentConfigurations returns from getObservedContainers.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.util.TypedList;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface IObservedContainerList extends DataClass
{
	public static final QName s_schemaType = new QName("http://namespace.raldevik.com/amf", "ObservedContainerList");

	/**
	 * Raw TypedList; elements must be cast when read.
	 */
	TypedList getObservedContainer();

	void setObservedContainer(TypedList observedContainer);

	void copyFrom(Deserializer deserializer, Map map, IObservedContainerList other, int mode) throws SerializationException;

}
