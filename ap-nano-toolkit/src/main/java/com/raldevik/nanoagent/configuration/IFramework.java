/*
 * Declares a framework data class holding a typed list of includes and a ServletFrameworkType,
 * with getters, setters, copyFrom and its schema name.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.util.TypedList;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface IFramework extends DataClass
{
    TypedList getInclude();
    void setInclude(TypedList value);
    /**
     * The type is a ServletFrameworkType rather than a String, so only values of that type can be
     * set.
     */
    ServletFrameworkType getType();
    void setType(ServletFrameworkType value);
    
    void copyFrom(Deserializer deser, Map context, IFramework val, int props) throws SerializationException;

    public static final QName s_schemaType = new QName("http://namespace.raldevik.com/amf", "Framework");
}
