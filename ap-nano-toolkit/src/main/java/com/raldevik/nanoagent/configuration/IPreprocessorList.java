/*
 * Wraps the list of preprocessors as a data type with a schema QName, and is what
 * INanoAgentConfiguration returns from getPreprocessorList.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.util.TypedList;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface IPreprocessorList extends DataClass
{
	public static final QName s_schemaType = new QName("http://namespace.raldevik.com/amf", "PreprocessorList");

	/**
	 * Raw TypedList; callers cast elements when reading.
	 */
	public TypedList getPreprocessor();

	public void setPreprocessor(TypedList preprocessor);

	public void copyFrom(Deserializer deserializer, Map map, IPreprocessorList other, int mode) throws SerializationException;

}
