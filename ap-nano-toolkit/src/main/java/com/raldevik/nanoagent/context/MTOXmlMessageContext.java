package com.raldevik.nanoagent.context;

import javax.xml.transform.Source;

/**
 * The MTOXmlMessageContext interface extends MTOMessageContext
 * with access to the XML payload and HTTP request details.
 */
public interface MTOXmlMessageContext extends MTOMessageContext {
    /**
     * Returns the XML message to be processed.
     */
    public Source getXmlPayload();

    /**
     * Returns the query string.
     */
    public String getQueryString();

    /**
     * Returns the path info string.
     */
    public String getPathInfo();

    /**
     * Returns the HTTP method (e.g. GET or POST)
     */
    public String getHttpMethod();
}
