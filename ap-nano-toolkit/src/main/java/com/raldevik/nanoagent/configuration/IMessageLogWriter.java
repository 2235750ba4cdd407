/*
 * Configures a message log writer: access, location, name, implementation class name and sync
 * interval as strings, plus nested extension properties and an SSL configuration object.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface IMessageLogWriter extends DataClass
{
	public static final QName s_schemaType = new QName("http://namespace.raldevik.com/amf", "MessageLogWriter");

	IExtensionProps getExtensionProps();

	void setExtensionProps(IExtensionProps extensionProps);

	String getLogAccess();

	void setLogAccess(String logAccess);

	String getLogLocation();

	void setLogLocation(String logLocation);

	String getLogName();

	void setLogName(String logName);

	/**
	 * The implementation class is held only as a name string; nothing in this interface resolves
	 * or loads it.
	 */
	String getLogWriterImplClass();

	void setLogWriterImplClass(String logWriterImplClass);

	ISslConfiguration getSslConfiguration();

	void setSslConfiguration(ISslConfiguration sslConfiguration);

	/**
	 * A string rather than a number, so parsing the entry count is left to whoever reads it.
	 */
	String getSyncEverySoManyEntries();

	void setSyncEverySoManyEntries(String syncEverySoManyEntries);

	void copyFrom(Deserializer deserializer, Map map, IMessageLogWriter other, int mode) throws SerializationException;

}
