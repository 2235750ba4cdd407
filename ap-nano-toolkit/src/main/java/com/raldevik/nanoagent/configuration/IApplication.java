/*
 * Declares an application data class holding ADF options, a context root, an exclude list, a typed
 * list of frameworks and an operation rule, each through a getter/setter pair, with copyFrom and
 * its schema name.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.util.TypedList;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface IApplication extends DataClass
{
    IAdfOptions getAdfOptions();
    void setAdfOptions(IAdfOptions value);
    java.lang.String getContextRoot();
    void setContextRoot(java.lang.String value);
    IExcludeList getExcludeList();
    void setExcludeList(IExcludeList value);
    /**
     * Frameworks are the only multi-valued part, kept as a TypedList.
     */
    TypedList getFramework();
    void setFramework(TypedList value);
    IOperationRule getOperationRule();
    void setOperationRule(IOperationRule value);
    
    void copyFrom(Deserializer deser, Map context, IApplication val, int props) throws SerializationException;

    public static final QName s_schemaType = new QName("http://namespace.raldevik.com/amf", "Application");
}
