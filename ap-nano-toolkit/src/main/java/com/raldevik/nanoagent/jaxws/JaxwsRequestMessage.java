/*
 * Builds the agent's record of a JAX-WS request from a message context. The constructor checks its
 * arguments and copies the protocol, content type and dependency-detection properties from the
 * context. It then branches on the context type. Plain-XML contexts get content built from the XML
 * payload, the POST parameters or the query string, each wrapped in a small XML document named
 * after the operation. Other contexts are handled as SOAP: their MIME headers become prefixed
 * message headers, and the body is read only when message collection is enabled.
 */
package com.raldevik.nanoagent.jaxws;

import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.context.MTOMessageContext;
import com.raldevik.nanoagent.context.MTOXmlMessageContext;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.jaxrpc.Utils;
import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.messages.HttpAwareRequestMessage;
import com.raldevik.nanoagent.messaging.messages.MessageContentBase;
import com.raldevik.nanoagent.utils.ObserverRuntimeException;
import com.raldevik.util.StringUtil;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.text.TextManager;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.TransformerException;
import javax.xml.ws.WebServiceException;

/**
 * Represents a request sent to a service running on an endpoint.
 */
public class JaxwsRequestMessage extends HttpAwareRequestMessage {



    /**
     * Source of the localized texts used in exception messages, looked up by key such as
     * "nullArgument" or "error-instan-request".
     */
    private static final TextManager errors = com.raldevik.nanoagent.Package.errors;

    private static final String CLASS_NAME = JaxwsRequestMessage.class.getName();
    protected static final Logger logger = Trace.getLogger(CLASS_NAME);

    public static final String SOAP_ACTION_HDR_NAME = "SOAPAction";

    private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>";
    /**
     * Template for parameter-style requests: {0} is the operation name, used as the element name,
     * and {1} is the request text placed in a request child element. For example, "getQuote" and
     * "/svc?id=1" give an ap:getQuote element holding an ap:request element with "/svc?id=1".
     */
    private static final String PARAM_REQUEST_TEMPLATE = XML_HEADER + "<ap:{0} xmlns:ap=\"http://namespace.raldevik.com/amf\">\n" +
                                                            "<ap:request>{1}</ap:request>\n</ap:{0}>";
    
    /**
     * Template for POSTed XML bodies: the serialized payload goes directly inside the operation
     * element, with no request wrapper.
     */
    private static final String XML_REQUEST_TEMPLATE = XML_HEADER + "<ap:{0} xmlns:ap=\"http://namespace.raldevik.com/amf\">\n" +
                                                            "{1}</ap:{0}>";

    /**
     * Create a new JaxwsRequestMessage representation based on the passed in parameters.
     */
    public JaxwsRequestMessage(MTOMessageContext messageContext,
                               EndpointGenre genre,
                               String messageId,
                               DetectionMode detectionMode,
                               String interactionId,
                               String clientInteractionId,
                               AgentConfigurationBase agentConfig,
                               CallerDependencyInfo cdi)
    {
        // Java requires the super call first, so the argument checks below can only run after the
        // base is built.
        super(genre, messageId);

        if (null == messageContext) throw new IllegalArgumentException(errors.getTextStrict("nullArgument", "messageContext"));
        if (null == detectionMode) throw new IllegalArgumentException(com.raldevik.nanoagent.Package.errors.getTextStrict("nullArgument", "detectionMode"));
        // Only one of the two interaction ids is needed; the check fails only when both are null.
        if (null == interactionId && null == clientInteractionId)
            throw new IllegalArgumentException(com.raldevik.nanoagent.Package.errors.getTextStrict("nullArgument", "interactionId AND clientInterationId"));

        setRequestFromServlet(messageContext);

        protocol              = messageContext.getProtocol();
        applicationProtocol   = messageContext.getApplicationProtocol();
        reqIsOneway           = messageContext.isOneway();
        // The charset falls back to UTF-8 when the context gives a null or empty one, and is then
        // passed to whichever branch runs below.
        String charset              = messageContext.getCharset();
        if ( StringUtil.isEmpty(charset) ) {
        	charset = "UTF-8";
        }

        contentType           = messageContext.getContentType();
        // Must run before the branch below, because the XML templates read operationName, which
        // this call sets.
        setDependencyInfo(detectionMode, interactionId, clientInteractionId, messageContext);
        // Must precede setSoapMessageProperties, which checks shouldCollectMessages() to decide
        // whether to read the body.
        setShouldCollectMessages(agentConfig, cdi);

        if(messageContext instanceof MTOXmlMessageContext)
        {
        	// The XML content needs to be extracted differently.
        	MTOXmlMessageContext xmlMsgContext = (MTOXmlMessageContext)messageContext;
        	setXmlMessageProperties(xmlMsgContext, charset, agentConfig);
        }
        else {
        	setSoapMessageProperties(messageContext, charset, agentConfig);
        }
    }

	/**
	 * Builds the message content of a plain XML request from its payload, its POST parameters or its query string.
	 */
	private void setXmlMessageProperties(MTOXmlMessageContext messageContext, String charset, AgentConfigurationBase config) {
		// Unlike the SOAP path, there is no fallback to message headers here; a missing content
		// type becomes text/xml directly.
		if(contentType == null)
		{
			contentType = "text/xml";
		}
		
		// Stays empty for any HTTP method other than GET or POST, so such requests end up with
		// empty content.
		String xmlPayload = "";
		if("POST".equalsIgnoreCase(messageContext.getHttpMethod()))
		{
			if(messageContext.getXmlPayload() != null)
			{
				try
	            {
					Map extensionProps = config.getExtensionPropMap();
					// The extension properties are passed to the serializer together with the
					// genre, which it uses to bound the size of the returned string.
					xmlPayload = Utils.readSourceAsLimitedSizeXmlString(messageContext.getXmlPayload(), genre, extensionProps);
	            }
	            catch (Exception e)
	            {
	            		// A serialization failure does not abort construction: the error text
	            		// becomes the payload, is logged with the exception, and is still wrapped
	            		// by the template below.
	            		xmlPayload = "Error in serializing the XML Payload due to: " + e.getMessage();
	            		logger.log(Level.WARNING, xmlPayload, e);
	            }
				xmlPayload = MessageFormat.format(XML_REQUEST_TEMPLATE, operationName, xmlPayload);
			}
			else
			{
				// With no XML payload, the form parameters are rebuilt into a query string in the
				// order the enumeration gives them. For example, a=1 plus a parameter b whose
				// value is null give "a=1&b". getParameter yields only the first value of a
				// multi-valued parameter.
				StringBuffer params = new StringBuffer();
				if(messageContext.getServletRequest() != null)
				{
					for(Enumeration en = messageContext.getServletRequest().getParameterNames(); en.hasMoreElements(); )
					{
						if(params.length() > 0)
						{
							params.append("&");
						}
						String paramName = (String)en.nextElement();
						String paramValue = messageContext.getServletRequest().getParameter(paramName);

						params.append(paramName);
						if(paramValue != null)
						{
							params.append("=").append(paramValue);
						}
					}
				}

				// The built string is non-null even when empty, so the fallback to the query
				// inside requestPath does not apply on this path.
				String requestContent = getGetRequestContent(requestPath, params.toString());
				xmlPayload = MessageFormat.format(PARAM_REQUEST_TEMPLATE, operationName, requestContent);
			}
		}
		else if("GET".equalsIgnoreCase(messageContext.getHttpMethod()))
		{
			// When the request has no query string, getGetRequestContent falls back to the query
			// part of requestPath.
			String queryString = getGetRequestContent(requestPath, messageContext.getQueryString());
			xmlPayload = MessageFormat.format(PARAM_REQUEST_TEMPLATE, operationName, queryString);
		}

		// Runs after the content is built, so the content above still saw requestPath with its
		// query and path info; only afterwards is requestPath trimmed.
		removePathInfoFromEndpointAddress(messageContext.getPathInfo());
		content = new MessageContentBase(xmlPayload);
	}
	
	private void removePathInfoFromEndpointAddress(String pathInfo)
	{
		int index = requestPath.indexOf("?");
		if(index != -1)
		{
			requestPath = requestPath.substring(0,index);
		}
	
		if((pathInfo != null) && (requestPath.endsWith(pathInfo)))
		{
			index = requestPath.indexOf(pathInfo);
		
			if(index != -1)
			{
				requestPath = requestPath.substring(0,index);
			}
		}
	}
	
	protected String getGetRequestContent(String endpointAddress, String queryString)
	{
		URL endpointAddressURL;
        try
        {
            endpointAddressURL = new URL(endpointAddress);
            queryString = (queryString == null) ? endpointAddressURL.getQuery() : queryString;
            
            String content = endpointAddressURL.getPath();
            if(queryString != null)
            {
            	queryString = queryString.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
            	content += "?"+queryString;
            }
            return content;
        }
        catch (MalformedURLException e)
        {
            throw new WebServiceException("The endpoint address obtained "+endpointAddress+" is not a valid URL", e);
        }
	}

	// Handles a SOAP based message.
	private void setSoapMessageProperties(MTOMessageContext messageContext, String charset, AgentConfigurationBase config) {
		SOAPMessage soapMsg = messageContext.getSOAPMessage();
		MimeHeaders mh = soapMsg.getMimeHeaders();
		// Headers and the SOAP action are recorded whatever the collection setting; only reading
		// the body is gated further down.
		addMessageHeaders(mh);
		setSoapAction(mh);

		if (contentType == null) {
			// Did not get content type from the servlet. Try getting it from the message headers.
			String[] content_typeHeaders = mh.getHeader("Content-Type");
			if (content_typeHeaders != null && content_typeHeaders.length != 0) {
				// Keeps only the media type of the first Content-Type value; for example,
				// "text/xml; charset=UTF-8" gives "text/xml".
				contentType = mh.getHeader("Content-Type")[0].split(";")[0];
			}
		}

		if (contentType == null) {
			contentType = "text/xml";
		}

		Map extensionProps = config.getExtensionPropMap();
		if (shouldCollectMessages()) {
			getContent(messageContext, charset, extensionProps);
		}
	}

	private void getContent(MTOMessageContext messageContext, String charset, Map extensionProps) {
		try {
			// Assigns the request content. The three checked exceptions are each wrapped in an
			// ObserverRuntimeException with the same message, so construction fails.
			content = Utils.fastMessageContentFromBytes(this, messageContext, charset, extensionProps, genre);
		}
		catch (IOException e) {
			throw new ObserverRuntimeException(errors.getTextStrict("error-instan-request"), e);
		}
		catch (SOAPException e) {
			throw new ObserverRuntimeException(errors.getTextStrict("error-instan-request"), e);
		}
		catch (TransformerException e) {
			throw new ObserverRuntimeException(errors.getTextStrict("error-instan-request"), e);
		}
	}

	private void setDependencyInfo(DetectionMode detectionMode, String interactionId, String clientInterationId, MTOMessageContext messageContext) {
		// Set the properties on this message used by the Dependency Detector.
		mode = detectionMode;
		this.interactionId = interactionId;
		this.clientInteractionId = clientInterationId;

		String opNamespace = messageContext.getOperationNamespace();
		// Null namespaces are stored as empty strings, while the operation and service names are
		// stored as given and may be null.
		opNamespace = (opNamespace != null) ? opNamespace : "";

		String serviceNamespace = messageContext.getServiceNamespace();
		serviceNamespace = (serviceNamespace != null) ? serviceNamespace : "";

		operationName = messageContext.getOperationName();
		operationNamespace = opNamespace;
		serviceName = messageContext.getServiceName();
		this.serviceNamespace = serviceNamespace;
	}

	private void setSoapAction(MimeHeaders mh) {
		// A null header set leaves soapAction untouched; otherwise the first SOAPAction value is
		// used, or an empty string when the header is absent.
		if (null != mh) {
			String[] soapActionHeaders = mh.getHeader("SOAPAction");
			if (soapActionHeaders != null && soapActionHeaders.length != 0) {
				soapAction = soapActionHeaders[0];
			}
			else {
				soapAction = "";
			}
		}
	}
    /** Add the MIME headers to this message.
     *  Each header is added as:
     *
     * httpHeader:<header_name> = <value>
     *
     * ... or, when the protocol is "JMS", as jmsHeader:<header_name>.
     *
     * @param mh MIME headers of the message
     */
    private void addMessageHeaders(MimeHeaders mh) {
        if (null != mh) {
            String prefix = "httpHeader:";
            // The protocol was copied from the context in the constructor before this runs. "JMS"
            // must match exactly; any other or null protocol keeps the HTTP prefix. Every header
            // entry, duplicates included, is added separately; for example, Accept over HTTP
            // becomes "httpHeader:Accept".
            if (null != protocol && protocol.equals("JMS")) prefix = "jmsHeader:";

            for (Iterator hi = mh.getAllHeaders(); hi.hasNext(); ) {
                MimeHeader hdr = (MimeHeader) hi.next();
                addMessageHeader(prefix + hdr.getName(), hdr.getValue());
            }
        }
    }

}
