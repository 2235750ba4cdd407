package com.raldevik.nanoagent.jaxws;

/**Describes the GET and POST operations of a service that works with XML messages.
 */
public interface JaxwsXmlMessageWsdlInterface {
    
    /**The GET operation.*/
    public Object get(Object param);
    
    /**The POST operation.*/
    public Object post(Object param);
}
