/*
 * Groups parameters through one raw partition-by list, the same property IOperationRule exposes,
 * and carries its own schema QName and copyFrom hook.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.util.TypedList;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface IParamGroup extends DataClass
{
	public static final QName s_schemaType = new QName("http://namespace.raldevik.com/amf", "ParamGroup");

	/**
	 * Raw TypedList; elements must be cast when read.
	 */
	public TypedList getPartitionByParam();

	public void setPartitionByParam(TypedList partitionByParam);

	public void copyFrom(Deserializer deserializer, Map map, IParamGroup other, int mode) throws SerializationException;

}
