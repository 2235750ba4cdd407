/*
 * Describes a preprocessor by handler class name, name and type strings, plus its own
 * configuration held as a DOM Element rather than a typed data object.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

import org.w3c.dom.Element;

public interface IPreprocessor extends DataClass
{
	public static final QName s_schemaType = new QName("http://namespace.raldevik.com/amf", "Preprocessor");

	public String getHandlerClass();

	public void setHandlerClass(String handlerClass);

	public String getName();

	public void setName(String name);

	/**
	 * An org.w3c.dom.Element, so its contents are read through the DOM API instead of typed
	 * getters.
	 */
	public Element getPreprocessorConfiguration();

	public void setPreprocessorConfiguration(Element preprocessorConfiguration);

	public String getType();

	public void setType(String type);

	public void copyFrom(Deserializer deserializer, Map map, IPreprocessor other, int mode) throws SerializationException;

}
