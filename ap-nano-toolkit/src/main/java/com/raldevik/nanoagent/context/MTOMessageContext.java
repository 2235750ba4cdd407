package com.raldevik.nanoagent.context;

import javax.servlet.http.HttpServletRequest;
import javax.xml.soap.SOAPMessage;

/**
 * The MTOMessageContext interface gives access to the
 * details of a SOAP message exchange.
 */
public interface MTOMessageContext {
    /**
     * Returns the endpoint address of a service.
     */
    public String getEndpointAddress();

    /**
     * Returns the front end address of a service.
     */
    public String getFrontEndAddress();

    /**
     * Returns the SOAP message.
     */
    public SOAPMessage getSOAPMessage();

    /**
     * Returns the operation namespace.
     */
    public String getOperationNamespace();

    /**
     * Returns the name of the operation that will
     * be invoked.
     */
    public String getOperationName();

    /**
     * Returns the namespace of the service class
     * that implements operations.
     */
    public String getServiceNamespace();

    /**
     * Returns the name of the service class that
     * implements operations.
     */
    public String getServiceName();

    /**
     * Returns the name of the endpoint.
     */
    public String getEndpointName();
    
    /**
     * Returns the name of the interface
     */
    public String getInterfaceName();
    
    /**
     * Returns the namespace of the interface
     */
    public String getInterfaceNamespace();
    
    /**
     * Returns the servlet request associated with this request
     */
    public HttpServletRequest getServletRequest();
    
    /**
     * Returns the SOAP action of the exchange. The interface sets no rule for a null or empty
     * value, so callers should handle both. It is not tied to the operation name returned above.
     */
    public String getSOAPAction();

    
    /**
     * Returns the protocol e.g. (http, jms, etc.).
     */
    public String getProtocol();

    /**
     * Returns the application protocol.
     */
    public String getApplicationProtocol();

    /**
     * Returns if operation is a one-way.
     */
    public boolean isOneway();

    /**
     * Returns the content type
     */
    public String getContentType();

    /**
     * Returns the character encoding
     */
    public String getCharset();
}
