package com.raldevik.nanoagent.bpel.bootstrap;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;

/**
 * Common base class for all BPEL process invocations
 */
public abstract class BpelInvocationInfo extends InvocationInfo {

    /**
     * 
     * @param operationName
     *            Final method name, possibly fully qualified
     * @param arguments
     *            Arguments passed to the method
     * @param argumentTypes
     *            Types of the arguments
     * @param detectionMode
     *            Detection mode passed on to the parent
     */
    public BpelInvocationInfo(String operationName, Object[] arguments, Class[] argumentTypes, String detectionMode) {
        // The fourth parent argument is always null for BPEL invocations. Only the operation name,
        // the arguments, their types and the detection mode are forwarded.
        super(operationName, arguments, argumentTypes, null, detectionMode);
    }

    /**
     * Get the type of the invocation.
     * 
     * @return A numeric type value.
     */
    public abstract int getType();
    
    /**
     * Save a property associated with the process instance.
     * 
     * @param name
     *            Name of the property
     * @param value
     *            Value of the property
     */
    public abstract void saveLifetimeProp(String name, Object value)
            throws Throwable;

    /**
     * Load the BPEL instance property
     * 
     * @param name
     *            Name of the property.
     */
    public abstract Object loadLifetimeProp(String name) throws Throwable;

    /**
     * Remove a property from the process instance.
     * 
     * @param name
     *            The property name.
     */
    public abstract void removeLifetimeProp(String name) throws Throwable;

    /**
     * Object to help us log BPEL messages.
     */
    public interface MessageDelegate {

        /**
         * Return the content of the BPEL message
         * 
         */
        public String getMessageContent()
                throws Throwable;
    }

    /**
     * Object to help us access the WSDL when logging a message.
     */
    public interface WsdlDelegate {

        /** Return the location of the WSDL */
        public String getWsdlUrl();

        /** Return the content of the WSDL */
        public String getWsdlContent()
                throws Throwable;

        /** Return the WSDL version */
        public String getWsdlVersion();
    }    
}
