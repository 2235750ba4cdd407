/*
 * Declares the string constants that the EJB info interfaces inherit: names for the JVM address
 * and port, scheme, request path and URI, and a business-EJB flag, each equal to its own name,
 * plus fallback service and namespace names.
 */
package com.raldevik.nanoagent.java.bootstrap.ejb;

/**
 * Common EJB constants.
 */

public interface EjbCommonInfo  {
       
    /**
     * JVM Identifier
     */
    public static final String JVMID_ADDR = "JVMID_ADDR";
    public static final String JVMID_PORT = "JVMID_PORT";

	/**
     * Scheme.
     */
    public static final String SCHEME = "SCHEME";
    
    /**
     * Request Path.
     */
    public static final String REQUEST_PATH = "REQUEST_PATH";

    /**
     * Request URI. 
     */
    public static final String REQUEST_URI = "REQUEST_URI";

    public static final String UNKNOWN_SERVICE_NAME = "UnknownService";
    public static final String UNKNOWN_SERVICE_NAMESPACE = "UnknownServiceNamespace";
    
    public static final String IS_BUSINESS_EJB = "IS_BUSINESS_EJB";
}
