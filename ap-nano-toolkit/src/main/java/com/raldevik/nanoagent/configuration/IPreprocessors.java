/*
 * Holds a raw list of preprocessors under the schema type named Preprocessors, a QName separate
 * from the PreprocessorList type even though both expose getPreprocessor and setPreprocessor.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.util.TypedList;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public abstract interface IPreprocessors extends DataClass
{
	public static final QName s_schemaType = new QName("http://namespace.raldevik.com/amf", "Preprocessors");

	public abstract TypedList getPreprocessor();

	public abstract void setPreprocessor(TypedList preprocessor);

	public abstract void copyFrom(Deserializer deserializer, Map map, IPreprocessors other, int mode) throws SerializationException;
}
