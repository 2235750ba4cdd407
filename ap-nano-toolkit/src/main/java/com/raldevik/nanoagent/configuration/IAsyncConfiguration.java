/*
 * Declares an async configuration data class with two Integer sizes and one Boolean flag, each
 * with a getter and setter, plus copyFrom and its schema name.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface IAsyncConfiguration extends DataClass
{
    java.lang.Integer getNumberOfConnections();
    void setNumberOfConnections(java.lang.Integer value);
    java.lang.Integer getQueueLength();
    void setQueueLength(java.lang.Integer value);
    /**
     * Boolean wrapper, so the flag can be null as well as true or false.
     */
    java.lang.Boolean getWaitOnFullQueue();
    void setWaitOnFullQueue(java.lang.Boolean value);
    
    void copyFrom(Deserializer deser, Map context, IAsyncConfiguration val, int props) throws SerializationException;

    public static final QName s_schemaType = new QName("http://namespace.raldevik.com/amf", "AsyncConfiguration");
}
