package com.raldevik.nanoagent.filters;

import com.raldevik.nanoagent.jaxrpc.Utils;
import com.raldevik.nanoagent.messaging.core.DataHolder;
import com.raldevik.nanoagent.utils.TimedCache;
import com.raldevik.util.text.TextManager;
import com.raldevik.util.tracelogging.APLogManager;

import java.util.logging.Logger;

/**
 * This filter checks if the value of a WSDL has been redirected, and if so replaces the WSDL URL
 * with the redirected location.
 *
 */
public final class WsdlRedirectionHandlerFilter implements IMessageFilter {
    
    
	private static final String CLASS_NAME = WsdlRedirectionHandlerFilter.class.getName();
    private static final Logger logger = APLogManager.getLogger(CLASS_NAME);
    private static final TextManager errors = com.raldevik.nanoagent.Package.errors;
    
	private long cacheExpiry = -1;
    private TimedCache redirectedWsdlCache;
    
    public WsdlRedirectionHandlerFilter(long cacheExpiry) {
    	this.cacheExpiry = cacheExpiry;
    	redirectedWsdlCache = new TimedCache(cacheExpiry);
    }

    /**
     * For endpoint discovery messages without a contained WSDL, replaces the WSDL URL with its
     * redirected location, if any. Results are kept in a timed cache.
     */
    public boolean process(final DataHolder data) throws FilterException {

    	String entryType = (String)data.getPropertyValue("ap:entryType");
        String wsdlContained = (String)data.getPropertyValue("ap:wsdlContained");
        
        // Only endpoint discovery entries whose WSDL is not embedded are rewritten. Every other
        // message passes through unchanged.
        if("ENDPOINT_DISCOVERY".equals(entryType) && "false".equalsIgnoreCase(wsdlContained)) {
            String wsdlUrl = (String)data.getPropertyValue("ap:wsdlUrl");
            
            // A missing or blank URL on such an entry stops the message with a FilterException
            // instead of being looked up.
            if ((wsdlUrl == null) || ("".equals(wsdlUrl.trim()))) {
            	throw new FilterException(errors.getTextStrict("missing-wsdl-url"));
            }
            
            String redirectedWsdl = (String) redirectedWsdlCache.get(wsdlUrl);
            if (redirectedWsdl == null) {
            	redirectedWsdl = Utils.getRedirectedWsdlFromHttpClient(wsdlUrl);
                if ((redirectedWsdl == null) || ("".equals(redirectedWsdl.trim()))) {
                	// When no redirect is found, the URL is cached as its own target, so later
                	// messages for it skip the HTTP lookup until the entry expires.
                	redirectedWsdl = wsdlUrl;
                } else {
                	logger.finest("Wsdl " + wsdlUrl + " is now set as the redirected location" + redirectedWsdl);
                }
                redirectedWsdlCache.put(wsdlUrl, redirectedWsdl);
            }
            
   			// The property is written even when the value equals the original URL.
   			data.addProperty("ap:wsdlUrl", redirectedWsdl);
            
        }
        
        return true;
    }
    
    protected long getCacheExpiry() {
    	return cacheExpiry;
    }

}
