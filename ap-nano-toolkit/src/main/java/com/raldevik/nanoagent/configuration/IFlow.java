/*
 * Declares a flow data class grouping appenders, discovery parameters, filters, preprocessors and
 * a type string, each with a getter and setter, plus copyFrom and its schema name.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface IFlow extends DataClass
{
    /**
     * Appenders and filters are wrapper data classes around typed lists, not lists themselves.
     */
    IAppenders getAppenders();
    void setAppenders(IAppenders value);
    IDiscoveryParameters getDiscoveryParameters();
    void setDiscoveryParameters(IDiscoveryParameters value);
    IFilters getFilters();
    void setFilters(IFilters value);
    IPreprocessors getPreprocessors();
    void setPreprocessors(IPreprocessors value);
    java.lang.String getType();
    void setType(java.lang.String value);
    
    void copyFrom(Deserializer deser, Map context, IFlow val, int props) throws SerializationException;

    public static final QName s_schemaType = new QName("http://namespace.raldevik.com/amf", "Flow");
}
