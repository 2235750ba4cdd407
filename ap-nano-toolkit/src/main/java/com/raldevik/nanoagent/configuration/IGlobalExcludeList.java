/*
 * Declares a global exclude list data class with three String settings for context root, ext and
 * path pattern and one Integer path length, each with a getter and setter, plus copyFrom and its
 * schema name.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface IGlobalExcludeList extends DataClass
{
    java.lang.String getContextRoot();
    void setContextRoot(java.lang.String value);
    java.lang.String getExt();
    void setExt(java.lang.String value);
    /**
     * Integer wrapper, so it can be null.
     */
    java.lang.Integer getPathLength();
    void setPathLength(java.lang.Integer value);
    java.lang.String getPathPattern();
    void setPathPattern(java.lang.String value);
    
    void copyFrom(Deserializer deser, Map context, IGlobalExcludeList val, int props) throws SerializationException;

    public static final QName s_schemaType = new QName("http://namespace.raldevik.com/amf", "GlobalExcludeList");
}
