/*
 * Declares an appender data class holding a name, a type, an appender configuration and an async
 * configuration, each through a getter/setter pair, with copyFrom and its schema name.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface IAppender extends DataClass
{
    /**
     * The two nested settings are themselves data classes, declared as IAppenderConfiguration and
     * IAsyncConfiguration.
     */
    IAppenderConfiguration getAppenderConfiguration();
    void setAppenderConfiguration(IAppenderConfiguration value);
    IAsyncConfiguration getAsyncConfiguration();
    void setAsyncConfiguration(IAsyncConfiguration value);
    java.lang.String getName();
    void setName(java.lang.String value);
    java.lang.String getType();
    void setType(java.lang.String value);
    
    void copyFrom(Deserializer deser, Map context, IAppender val, int props) throws SerializationException;

    public static final QName s_schemaType = new QName("http://namespace.raldevik.com/amf", "Appender");
}
