/*
 * Declares a data class pairing a typed list of appenders with a combinator string, with copyFrom
 * and its schema name.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.util.TypedList;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface IAppenders extends DataClass
{
    TypedList getAppender();
    void setAppender(TypedList value);
    /**
     * The combinator is a free String; this interface fixes no set of allowed values.
     */
    java.lang.String getCombinator();
    void setCombinator(java.lang.String value);
    
    void copyFrom(Deserializer deser, Map context, IAppenders val, int props) throws SerializationException;

    public static final QName s_schemaType = new QName("http://namespace.raldevik.com/amf", "Appenders");
}
