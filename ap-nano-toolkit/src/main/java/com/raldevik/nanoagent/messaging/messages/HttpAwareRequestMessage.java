/*
 * Fills inherited request fields from a servlet-based message context: setRequestFromServlet sets
 * the request path, client address, web method and front-end URL. The class is abstract, so a
 * concrete subclass has to be built to use it.
 */
package com.raldevik.nanoagent.messaging.messages;

import com.raldevik.nanoagent.context.MTOMessageContext;
import com.raldevik.nanoagent.utils.HostPort;
import com.raldevik.util.UriCanonicalizer;
import com.raldevik.util.nanoagent.EndpointGenre;

import java.net.URISyntaxException;

import javax.servlet.http.HttpServletRequest;

public abstract class HttpAwareRequestMessage extends BasicRequestMessage {

	private static boolean _apDoNotTranslate = false;

	protected HttpAwareRequestMessage(EndpointGenre genre, String messageId) {
		super(genre, messageId);	
		}
	

    /**
     * Sets the request path, client address, web method and front end
     * address from the servlet request of the given context
     *
     * @param messageContext the message context
     */
	protected void setRequestFromServlet(MTOMessageContext messageContext) {
	        // The endpoint address is taken even when the context has no servlet request.
	        requestPath = messageContext.getEndpointAddress();
	        HttpServletRequest request = messageContext.getServletRequest();
	        if (null != request) {
	        	String remoteAddr = request.getRemoteAddr();
	        	// A missing remote address becomes the literal "none"; a localhost address is then
	        	// replaced by this host's IP address instead of a loopback name.
	        	clientAddress = remoteAddr == null ? "none" : remoteAddr;
	        	if (UriCanonicalizer.isLocalHost(clientAddress)) {
	        		clientAddress = HostPort.getLocalIPAddress();
	        	}
	        	method = WebMethod.valueOf(request.getMethod());
	            String fea = messageContext.getFrontEndAddress();
	            if (fea != null) {
	                try {
	                	// A front-end address that fails to parse as a URI is kept unchanged
	                	// rather than dropped.
	                	sentToURL = UriCanonicalizer.canonicalize(fea);
	                } catch (URISyntaxException e) {
	                    sentToURL = fea;
	                }
	            }
	        } else {
	        	// Without a servlet request, method and sentToURL keep whatever values they
	        	// already had.
	        	clientAddress = "none";
	        }
		}


	
	
}
