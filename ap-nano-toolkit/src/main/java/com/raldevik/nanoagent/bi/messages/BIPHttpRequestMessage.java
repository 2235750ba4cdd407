package com.raldevik.nanoagent.bi.messages;

import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.messages.BasicRequestMessage;
import com.raldevik.nanoagent.messaging.messages.MessageContentBase;
import com.raldevik.nanoagent.messaging.messages.WebMethod;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.wsdl.SOAPBinding1_1;

import java.net.URISyntaxException;
import java.util.logging.Logger;

/**
 * Represents a BI HTTP request message sent by the agent to the observation
 * server.
 * <p/>
 * The following values are read from the InvocationInfo:</br>
 * <ul>
 * <li>btm-message-id - The xHTTP message id (as set by the hook)</li>
 * <li>btm-url - url of the actual request to the service</li>
 * <li>btm-method - web method. ie. POST</li>
 * </ul>
 * <p/>
 * The following special atributes will be set:</br>
 * <ul>
 * <li>Service Name -The first word of the URL path (after the host)</li>
 * <li>Operation Name - The rest of the URL path (after the service
 * name). Replaces all '/' with '_'.</li>
 * <li>Operation Namespace - The service genre for SimpleServlet</li>
 * <li>Service Namespace - The service genre for SimpleServlet</li>
 * </ul>
 */
public class BIPHttpRequestMessage extends BasicRequestMessage {
    protected static final Logger logger = Trace.getLogger(
        Trace.FunctionalArea.HANDLER, EndpointGenre.BIP.getShortGenreId() );
	
	/**
	 * Never null once the constructor has run; it is "" when the InvocationInfo has no
	 * btm-message-id.
	 */
	private String msgId;

    /**
     * %1$s is the operation name, used as both the opening and closing element name, so it must
     * form a valid XML name. %2$s is the service name in the namespace, and %3$s is the message id
     * inside CDATA. Example: operation "services_run" and service "xmlpserver" give
     * <ns1:services_run xmlns:ns1="urn:...:SERVLET:xmlpserver">.
     */
    private static final String MSG_FORMAT =
            "<ns1:%1$s xmlns:ns1=\"urn:com.raldevik.servicegenres:SERVLET:%2$s\">\n" +
                    "<Parameters xmlns:param=\"urn:com.raldevik.servicegenres:WEB_APP\">\n" +
                    "<param:X-ORACLE-BTM-OBSERVED-MSG-ID xsi:type=\"xsd:string\"><![CDATA[%3$s]]></param:X-ORACLE-BTM-OBSERVED-MSG-ID>\n" +
                    "</Parameters><Attributes xmlns:attrib=\"urn:com.raldevik.servicegenres:WEB_APP\">\n" +
                    "</Attributes>\n" +
                    "</ns1:%1$s>\n";

    /**
     * Constructs the request message object.
     *
     * @param genre         the endpoint genre
     * @param interactionId the interaction Id that was generated for this intercept.
     * @param info          the InvocationInfo for the intercepted call
     * @param config        The configuration file for the current agent
     * @throws URISyntaxException
     */
    public BIPHttpRequestMessage(EndpointGenre genre, String interactionId, InvocationInfo info,
                                 AgentConfigurationBase config) throws URISyntaxException {
        // The message id is drawn for CLIENT mode, matching the mode set below.
        super(genre, config.getNextMessageId(DetectionMode.CLIENT));

        // These are the attribute of the advanced HTTP binding.
        String url = (String) info.get("btm-url");
        // btm-url must be present and parseable. A null URL fails in the URI constructor, and a
        // malformed one throws URISyntaxException.
        HttpHelper.HttpInfo http = HttpHelper.parseUrl(url);
     
        mode = DetectionMode.CLIENT;
        
        this.interactionId = interactionId;
        requestUri = http.address;
        requestPath = http.address;
        soapAction = "";

        clientAddress = "none";

        String webMethod = (String) info.get("btm-method");
        // When btm-method is absent, method keeps the superclass value.
        if (webMethod != null) {
            method = WebMethod.valueOf(webMethod);
        }

        protocol = "RaldeVikObservedMessage";
        applicationProtocol = SOAPBinding1_1.SOAP_APP_PROTOCOL_NAME;
        reqIsOneway = false;
        contentType = "text/xml";

        serviceName = http.serviceName;
        operationName = http.operationName;
        // Both namespaces are the SIMPLE_SERVLET genre id joined to the service name with ":".
        operationNamespace = EndpointGenre.SIMPLE_SERVLET.getGenreId() + ":" + serviceName;
        serviceNamespace = EndpointGenre.SIMPLE_SERVLET.getGenreId() + ":" + serviceName;

		msgId = (String)info.get("btm-message-id");
		// Without this, String.format would write "null" into the CDATA section.
		msgId = (msgId != null) ? msgId : "";
    	
    	// The decision uses the service address, not the full URL. The soapify header is added
    	// only when content is collected.
    	if (config.collectingMessagesFor(http.address)) {
    		addMessageHeader("ap:soapify", "true");
    		content = new MessageContentBase(constructMessageContent()); 
    	}    	
    }
    
    private String constructMessageContent() {  	
    	return String.format(MSG_FORMAT, operationName, serviceName, msgId);	
    }
}
