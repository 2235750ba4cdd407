/*
 * Refers to a preprocessor by one ref string and carries the schema QName and a copyFrom hook;
 * nothing in this interface resolves the reference.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface IPreprocessorRef extends DataClass
{
	public static final QName s_schemaType = new QName("http://namespace.raldevik.com/amf", "PreprocessorRef");

	String getRef();

	void setRef(String ref);

	void copyFrom(Deserializer deserializer, Map map, IPreprocessorRef other, int mode) throws SerializationException;

}
