/*
 * Declares an include data class holding one pattern String, with a getter, a setter, copyFrom and
 * its schema name.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface IInclude extends DataClass
{
    /**
     * The pattern is a plain String; this interface does not fix its syntax.
     */
    java.lang.String getPattern();
    void setPattern(java.lang.String value);
    
    void copyFrom(Deserializer deser, Map context, IInclude val, int props) throws SerializationException;

    public static final QName s_schemaType = new QName("http://namespace.raldevik.com/amf", "Include");
}
