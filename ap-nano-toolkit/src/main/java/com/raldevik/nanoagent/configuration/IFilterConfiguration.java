/*
 * Declares a filter configuration data class that nests a host mapper and a services object, each
 * with a getter and setter, plus copyFrom and its schema name.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface IFilterConfiguration extends DataClass
{
    /**
     * IHostMapper can itself nest another IHostMapper.
     */
    IHostMapper getHostMapper();
    void setHostMapper(IHostMapper value);
    IServices getServices();
    void setServices(IServices value);
    
    void copyFrom(Deserializer deser, Map context, IFilterConfiguration val, int props) throws SerializationException;

    public static final QName s_schemaType = new QName("http://namespace.raldevik.com/amf", "FilterConfiguration");
}
