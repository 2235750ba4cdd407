package com.raldevik.nanoagent.sdk.wsdl;

/**
 * Interface to contain WSDL operation details
 */
public interface WsdlOperationSource 
{
    /**
     * Together these name the single operation the emitted WSDL holds, as its namespace and local
     * name.
     */
    public String getOperationNamespace();
    public String getOperationName();

}
