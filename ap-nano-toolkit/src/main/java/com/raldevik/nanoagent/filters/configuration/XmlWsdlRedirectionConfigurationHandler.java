/*
 * Builds the WSDL redirection filter from a configuration map. It reads the filter's XML element
 * from the "FILTER_ELEMENT" entry, takes an optional wsdlRedirectionCacheExpiry attribute from its
 * first child element, and passes the parsed value to the filter constructor.
 */
package com.raldevik.nanoagent.filters.configuration;

import com.raldevik.nanoagent.filters.IMessageFilter;
import com.raldevik.nanoagent.filters.WsdlRedirectionHandlerFilter;
import com.raldevik.util.xml.DOM;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Handler for the WSDL redirection filter configuration.
 *
 */
public class XmlWsdlRedirectionConfigurationHandler implements IFilterConfigurationHandler {
    
    public IMessageFilter handleConfiguration(Map properties) {
    	List errors = new ArrayList();
    	// Stays -1 when there is no child element or the attribute is blank, for example
    	// wsdlRedirectionCacheExpiry="  ", and is then handed to the filter unchanged.
    	long wsdlRedirectionCacheExpiry = -1;
    	
        Element filterConfig = (Element) properties.get("FILTER_ELEMENT");
        
        Element wsdlRedirectionElement = DOM.getFirstChildElement(filterConfig);
        if (wsdlRedirectionElement != null) {
        	String cacheExpiryValue = wsdlRedirectionElement.getAttribute("wsdlRedirectionCacheExpiry");
            if ((cacheExpiryValue != null) && (! "".equals(cacheExpiryValue.trim()))) {
            	try {
            		wsdlRedirectionCacheExpiry = Long.parseLong(cacheExpiryValue);
            	} catch (NumberFormatException e) {
            		// Non-numeric text such as "10m" stops configuration here instead of falling
            		// back to -1.
            		throw new IllegalArgumentException("WSDL Cache Expiry should be a valid number");
            	}
            }
        }
           
        return new WsdlRedirectionHandlerFilter(wsdlRedirectionCacheExpiry);
    }
    

}
