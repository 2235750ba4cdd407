/*
 * Declares a data class wrapping one typed list of properties, with a getter, a setter, copyFrom
 * and its schema name.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.util.TypedList;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface IExtensionProps extends DataClass
{
    /**
     * Returns the whole TypedList object; this interface does not state its element type.
     */
    TypedList getProperty();
    void setProperty(TypedList value);
    
    void copyFrom(Deserializer deser, Map context, IExtensionProps val, int props) throws SerializationException;

    public static final QName s_schemaType = new QName("http://namespace.raldevik.com/amf", "ExtensionProps");
}
