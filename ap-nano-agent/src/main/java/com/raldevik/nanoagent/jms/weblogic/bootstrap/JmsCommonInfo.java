package com.raldevik.nanoagent.jms.weblogic.bootstrap;

/**
 * JMS constants shared by handlers.
 */
public interface JmsCommonInfo
{
    /**JMS mark prop key in JMS MESSAGE OBJECT**/
    public static final String JMS_MARK_KEY = "JMS_PROBE";
    
    /**JMS connection from local host**/
    public static final String JMS_CONNECTION_ISLOCAL = "JMS_CONNECTION_ISLOCAL";
    
    /**implies that this transaction invoked by the AP framework**/
    public static final String APJMS_FROM_CDI_STRING="APJMS_FROM_CDI_STRING";

    /** Cached JVM id address in ProviderURL fields: addr**/
    public static final String JVMID_ADDR = "JVMID_ADDR";

    /** Cached JVM id address in ProviderURL fields: port */
    public static final String JVMID_PORT = "JVMID_PORT";

    /** JMS scheme **/
    public static final String SCHEME = "SCHEME";

    /** JMS request path **/
    public static final String REQUEST_PATH = "REQUEST_PATH";

    /** JMS URI **/
    public static final String REQUEST_URI = "REQUEST_URI";
    
    /** JMS service namespace **/
    public static final String JMS_SERVICE_NAMESPACE = "com.raldevik.jms";
}
