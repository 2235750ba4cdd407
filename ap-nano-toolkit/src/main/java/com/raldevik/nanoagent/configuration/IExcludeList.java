/*
 * Declares an exclude list data class holding a single String named ext, with a getter, a setter,
 * copyFrom and its schema name.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface IExcludeList extends DataClass
{
    java.lang.String getExt();
    void setExt(java.lang.String value);
    
    void copyFrom(Deserializer deser, Map context, IExcludeList val, int props) throws SerializationException;

    /**
     * Shared static QName naming this type in the amf namespace.
     */
    public static final QName s_schemaType = new QName("http://namespace.raldevik.com/amf", "ExcludeList");
}
