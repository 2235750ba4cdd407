/*
 * Declares a data class that nests an appender properties object and a message log writer, each
 * with a getter and setter, plus copyFrom and its schema name.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface IAppenderConfiguration extends DataClass
{
    IAppenderProperties getAppenderProperties();
    void setAppenderProperties(IAppenderProperties value);
    IMessageLogWriter getMessageLogWriter();
    void setMessageLogWriter(IMessageLogWriter value);
    
    void copyFrom(Deserializer deser, Map context, IAppenderConfiguration val, int props) throws SerializationException;

    /**
     * Uses the same namespace as the other configuration types, with this type's own local name.
     */
    public static final QName s_schemaType = new QName("http://namespace.raldevik.com/amf", "AppenderConfiguration");
}
