/*
 * Declares a host mapper data class holding an algorithm type, three alternate String settings, a
 * URL property and a nested host mapper, each with a getter and setter, plus copyFrom and its
 * schema name.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface IHostMapper extends DataClass
{
    AlgorithmType getAlgorithm();
    void setAlgorithm(AlgorithmType value);
    java.lang.String getAlternate();
    void setAlternate(java.lang.String value);
    java.lang.String getAlternatePort();
    void setAlternatePort(java.lang.String value);
    java.lang.String getAlternateProtocol();
    void setAlternateProtocol(java.lang.String value);
    /**
     * The type refers to itself, so mappers can be chained; no depth limit is set here.
     */
    IHostMapper getHostMapper();
    void setHostMapper(IHostMapper value);
    java.lang.String getUrlProperty();
    void setUrlProperty(java.lang.String value);
    
    void copyFrom(Deserializer deser, Map context, IHostMapper val, int props) throws SerializationException;

    public static final QName s_schemaType = new QName("http://namespace.raldevik.com/amf", "HostMapper");
}
