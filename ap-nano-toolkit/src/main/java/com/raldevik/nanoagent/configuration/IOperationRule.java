/*
 * Describes an operation rule by an exclude-directories string and three raw lists: parameter
 * groups, partition-by parameters and secure parameters.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.util.TypedList;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface IOperationRule extends DataClass
{
	public static final QName s_schemaType = new QName("http://namespace.raldevik.com/amf", "OperationRule");

	public String getExcludeDirectories();

	public void setExcludeDirectories(String excludeDirectories);

	public TypedList getParamGroup();

	public void setParamGroup(TypedList paramGroup);

	/**
	 * IParamGroup exposes a getPartitionByParam list of the same raw type as this one.
	 */
	public TypedList getPartitionByParam();

	public void setPartitionByParam(TypedList partitionByParam);

	public TypedList getSecureParam();

	public void setSecureParam(TypedList secureParam);

	public void copyFrom(Deserializer deserializer, Map map, IOperationRule other, int mode) throws SerializationException;

}
