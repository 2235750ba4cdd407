/*
 * Declares a data class wrapping a single typed list of appenders, with copyFrom and its schema
 * name.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.util.TypedList;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface IAppenderList extends DataClass
{
    /**
     * The list is typed only as TypedList; this interface does not state its element type.
     */
    TypedList getAppender();
    void setAppender(TypedList value);
    
    void copyFrom(Deserializer deser, Map context, IAppenderList val, int props) throws SerializationException;

    public static final QName s_schemaType = new QName("http://namespace.raldevik.com/amf", "AppenderList");
}
