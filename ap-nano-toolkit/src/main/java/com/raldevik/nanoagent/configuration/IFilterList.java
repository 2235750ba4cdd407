/*
 * Declares a data class wrapping one typed list of filters, with a getter, a setter, copyFrom and
 * its schema name.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.util.TypedList;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface IFilterList extends DataClass
{
    TypedList getFilter();
    void setFilter(TypedList value);
    
    void copyFrom(Deserializer deser, Map context, IFilterList val, int props) throws SerializationException;

    /**
     * Its schema name is FilterList, which is distinct from the Filters type that has the same
     * single list member.
     */
    public static final QName s_schemaType = new QName("http://namespace.raldevik.com/amf", "FilterList");
}
