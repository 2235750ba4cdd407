/*
 * Declares an endpoint operation data class holding a typed list of flows and three String fields
 * for id, mode and name, each with a getter and setter, plus copyFrom and its schema name.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.util.TypedList;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface IEndpointOperation extends DataClass
{
    TypedList getFlow();
    void setFlow(TypedList value);
    java.lang.String getId();
    void setId(java.lang.String value);
    /**
     * Mode is a free String here, with no allowed values fixed.
     */
    java.lang.String getMode();
    void setMode(java.lang.String value);
    java.lang.String getName();
    void setName(java.lang.String value);
    
    void copyFrom(Deserializer deser, Map context, IEndpointOperation val, int props) throws SerializationException;

    public static final QName s_schemaType = new QName("http://namespace.raldevik.com/amf", "EndpointOperation");
}
