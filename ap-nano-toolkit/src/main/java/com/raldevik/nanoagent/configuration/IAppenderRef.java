/*
 * Declares a data class holding one String reference value, with copyFrom and its schema name.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface IAppenderRef extends DataClass
{
    /**
     * The reference is a plain String; nothing here checks that it names an existing appender.
     */
    java.lang.String getRef();
    void setRef(java.lang.String value);
    
    void copyFrom(Deserializer deser, Map context, IAppenderRef val, int props) throws SerializationException;

    public static final QName s_schemaType = new QName("http://namespace.raldevik.com/amf", "AppenderRef");
}
