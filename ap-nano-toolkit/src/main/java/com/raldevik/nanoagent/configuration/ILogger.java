/*
 * Carries logging settings as four string properties: level, log file, file count and file size.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface ILogger extends DataClass
{
	public static final QName s_schemaType = new QName("http://namespace.raldevik.com/amf", "Logger");

	public String getLevel();

	public void setLevel(String level);

	public String getLogFile();

	public void setLogFile(String logFile);

	/**
	 * Count and size are typed as strings, so any numeric parsing or range checking lies outside
	 * this interface.
	 */
	public String getLogFileCount();

	public void setLogFileCount(String logFileCount);

	public String getLogFileSize();

	public void setLogFileSize(String logFileSize);

	public void copyFrom(Deserializer deserializer, Map map, ILogger other, int mode) throws SerializationException;

}
