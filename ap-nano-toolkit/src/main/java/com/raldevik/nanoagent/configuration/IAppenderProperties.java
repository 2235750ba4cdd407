/*
 * Declares a data class of four Integer retry and connection timing settings, each read and
 * written through a getter/setter pair, with copyFrom and its schema name.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface IAppenderProperties extends DataClass
{
    /**
     * Integer wrappers, so each setting can be null as well as a number; this interface fixes no
     * units or ranges.
     */
    java.lang.Integer getConnectIncrementPeriod();
    void setConnectIncrementPeriod(java.lang.Integer value);
    java.lang.Integer getConnectInitialRetryInterval();
    void setConnectInitialRetryInterval(java.lang.Integer value);
    java.lang.Integer getConnectMaxRetryInterval();
    void setConnectMaxRetryInterval(java.lang.Integer value);
    java.lang.Integer getNumberOfRetries();
    void setNumberOfRetries(java.lang.Integer value);
    
    void copyFrom(Deserializer deser, Map context, IAppenderProperties val, int props) throws SerializationException;

    public static final QName s_schemaType = new QName("http://namespace.raldevik.com/amf", "AppenderProperties");
}
