/*
 * Describes an operation flow by two strings, a mode and a ref, with the schema QName and a
 * copyFrom hook taking another IOperationFlow.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface IOperationFlow extends DataClass
{
	public static final QName s_schemaType = new QName("http://namespace.raldevik.com/amf", "OperationFlow");

	public String getMode();

	public void setMode(String mode);

	/**
	 * The ref is a plain string; nothing in this interface resolves it to another object.
	 */
	public String getRef();

	public void setRef(String ref);

	public void copyFrom(Deserializer deserializer, Map map, IOperationFlow other, int mode) throws SerializationException;

}
