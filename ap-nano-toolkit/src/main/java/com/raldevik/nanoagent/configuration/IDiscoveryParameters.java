/*
 * Declares a discovery parameters data class with a Boolean flag and an Integer ttl, each with a
 * getter and setter, plus copyFrom and its schema name.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface IDiscoveryParameters extends DataClass
{
    java.lang.Boolean getPublishWsdlAsUrl();
    void setPublishWsdlAsUrl(java.lang.Boolean value);
    /**
     * Integer wrapper, so the ttl can be left null.
     */
    java.lang.Integer getTtl();
    void setTtl(java.lang.Integer value);
    
    void copyFrom(Deserializer deser, Map context, IDiscoveryParameters val, int props) throws SerializationException;

    public static final QName s_schemaType = new QName("http://namespace.raldevik.com/amf", "DiscoveryParameters");
}
