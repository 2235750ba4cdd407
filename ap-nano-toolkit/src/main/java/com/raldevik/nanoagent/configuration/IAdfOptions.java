/*
 * Declares the ADF options data class: four Boolean flags and two String settings, each with a
 * getter and setter, plus copyFrom and its schema name.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface IAdfOptions extends DataClass
{
    /**
     * Boolean wrappers, not primitives, so each flag can be null as well as true or false.
     */
    java.lang.Boolean getAppendAllComponentClientIds();
    void setAppendAllComponentClientIds(java.lang.Boolean value);
    java.lang.Boolean getAppendAllEventTypes();
    void setAppendAllEventTypes(java.lang.Boolean value);
    java.lang.String getAppendComponentClientIds();
    void setAppendComponentClientIds(java.lang.String value);
    java.lang.String getAppendEventTypes();
    void setAppendEventTypes(java.lang.String value);
    java.lang.Boolean getAppendRegionViewId();
    void setAppendRegionViewId(java.lang.Boolean value);
    java.lang.Boolean getRemoveActivityId();
    void setRemoveActivityId(java.lang.Boolean value);
    
    void copyFrom(Deserializer deser, Map context, IAdfOptions val, int props) throws SerializationException;

    /**
     * Interface fields are implicitly static and final, so this QName is one shared value.
     */
    public static final QName s_schemaType = new QName("http://namespace.raldevik.com/amf", "AdfOptions");
}
