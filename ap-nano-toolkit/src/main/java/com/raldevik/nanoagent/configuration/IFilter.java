/*
 * Declares a filter data class holding a class name, a name, a type and a nested filter
 * configuration, each with a getter and setter, plus copyFrom and its schema name.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface IFilter extends DataClass
{
    java.lang.String getClassName();
    void setClassName(java.lang.String value);
    /**
     * The nested configuration is an IFilterConfiguration, which in turn holds a host mapper and
     * services.
     */
    IFilterConfiguration getFilterConfiguration();
    void setFilterConfiguration(IFilterConfiguration value);
    java.lang.String getName();
    void setName(java.lang.String value);
    java.lang.String getType();
    void setType(java.lang.String value);
    
    void copyFrom(Deserializer deser, Map context, IFilter val, int props) throws SerializationException;

    public static final QName s_schemaType = new QName("http://namespace.raldevik.com/amf", "Filter");
}
