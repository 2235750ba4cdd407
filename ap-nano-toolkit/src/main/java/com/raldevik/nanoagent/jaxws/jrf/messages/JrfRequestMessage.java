/*
 * Builds the request message for a SOAP call into a JRF service from an InvocationInfo. The
 * constructor validates its inputs, takes the path, client address, method and sent-to URL from
 * the servlet request, sets HTTP/SOAP defaults and the dependency identities, then decides whether
 * content is collected. That decision must come before the attachment-streaming flag, the JRF
 * message id and the SOAP content are read, because each of them is read only when collecting.
 * setSoapMessageProperties then reads the SOAP version, MIME headers, SOAPAction and the body,
 * substituting placeholder envelopes for streaming attachments or oversized bodies.
 */
package com.raldevik.nanoagent.jaxws.jrf.messages;

import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.jaxrpc.Utils;
import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.messages.BasicRequestMessage;
import com.raldevik.nanoagent.messaging.messages.MessageContentBase;
import com.raldevik.nanoagent.messaging.messages.WebMethod;
import com.raldevik.nanoagent.utils.HostPort;
import com.raldevik.nanoagent.utils.ObserverRuntimeException;
import com.raldevik.util.StringUtil;
import com.raldevik.util.UriCanonicalizer;
import com.raldevik.util.nanoagent.EndpointGenre;

import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.TransformerException;

/**
 * JRF Request Message Class.
 *
 * This Request Message Class will represent a JAXWS SOAP message that is 
 * coming into a service running on JRF.
 * 
 */
public class JrfRequestMessage extends BasicRequestMessage {

    /**
     * Its FINER level gates the protocol-detection logging, which is then written to a logger
     * looked up for the message's own endpoint genre.
     */
    protected static final Logger logger = Trace.getLogger(Trace.FunctionalArea.HANDLER, EndpointGenre.JRF.getShortGenreId());

    /**
     * Stored as content in place of the body when attachment streaming is on; the %s is filled
     * with the ECID header.
     */
    private static final String STREAMING_ATTACHMENT_MESSAGE =
        "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
        "<soap:Body soap:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
        "Streaming attachment message capturing is currently not supported.  ECID: %s" +
        "</soap:Body>" +
        "</soap:Envelope>";

    /**
     * Replaces a body that exceeded the size limit: %d receives the limit for this genre and %s
     * the ECID header.
     */
    private static final String LARGE_MESSAGE =
        "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
        "<soap:Body soap:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
        "Message is too large to capture.  Max size capacity: %d.  ECID: %s" +
        "</soap:Body>" +
        "</soap:Envelope>";
        
    /**
     * Looked up in the SOAP message's MIME headers to fill soapAction.
     */
    public static final String SOAP_ACTION_HDR_NAME = "SOAPAction";

    /**
     * Constructor for JrfRequestMessage.
     *
     * @param info Context info passed along by the invocation handler, contains data on the invocation
     * @param messageId id of the request message
     * @param mode detection mode
     * @param interactionId interaction id associated with the request
     * @param cliIntId client interaction id associated with the request
     * @param agentConfig agent configuration
     * @param caller calling module
     * @param epGenre epGenre, indicates the type of application
     */
    public JrfRequestMessage(InvocationInfo info, String messageId, DetectionMode mode,
                             String interactionId, String cliIntId, AgentConfigurationBase agentConfig,
                             CallerDependencyInfo caller, EndpointGenre epGenre) {
        // The base constructor runs with genre and id before any argument check, so a rejected
        // call has already run it.
        super(epGenre, messageId);
        if (info == null) {
            throw new IllegalArgumentException("Argument passed is null, invocationInfo");
        }

        if (mode == null) {
            throw new IllegalArgumentException("Argument passed is null, detectionMode");
        }

        // Either id may be null on its own; only both null is rejected.
        if (interactionId == null && cliIntId == null) {
            throw new IllegalArgumentException("Argument passed is null, interactionId AND clientInterationId");
        }

        // Runs first and reads only the info, so path and client data are set even though the SOAP
        // message has not been examined yet.
        setRequestFromServlet(info);

        // addMessageHeaders chooses the "jmsHeader:" prefix only when protocol is "JMS"; this
        // constructor sets "HTTP", giving "httpHeader:".
        protocol = "HTTP";
        applicationProtocol = "SOAP";
        contentType = "text/xml";
        reqIsOneway = info.isOneWay;

        // A null or empty CHARSET falls back to UTF-8, which is then used to decode the SOAP body.
        String charset = (String)info.get("CHARSET");
        if (StringUtil.isEmpty(charset)) {
            charset = "UTF-8";
        }

        setDependencyInfo(mode, interactionId, cliIntId, info);
        setShouldCollectMessages(agentConfig, caller); // do before we read jrfMessageId

        boolean isAttachmentStreaming=false;
        if (collectMessages) {
            // A missing ATTACHMENT_STREAMING entry defaults to false, which keeps normal body
            // capture.
            isAttachmentStreaming = info.get("ATTACHMENT_STREAMING", Boolean.FALSE);
            // When present, the JRF MESSAGE_ID replaces the base fingerprint; it is left untouched
            // when collection is off.
            String jrfMessageId = (String) info.get("MESSAGE_ID");
            if (jrfMessageId != null)
                super.fingerprint = jrfMessageId;
        }

        // A missing SOAP_MESSAGE makes setSoapMessageProperties throw, so the constructor fails.
        SOAPMessage soapMsg = (SOAPMessage)info.get("SOAP_MESSAGE");
        setSoapMessageProperties(soapMsg, charset, agentConfig, epGenre, isAttachmentStreaming);
    }

    /**
     * Detects the SOAP version first, then, only when collecting, records headers, SOAPAction and
     * content; without collection content stays unset.
     */
    private void setSoapMessageProperties(SOAPMessage soapMsg, String charset, 
                                          AgentConfigurationBase config, 
                                          EndpointGenre epGenre, 
                                          boolean isAttachmentStreaming) {
        if (soapMsg == null)
            throw new IllegalArgumentException("Argument passed is null, SOAPMessage");

        try {
            // The envelope namespace is compared case-insensitively with the SOAP 1.2 URI; any
            // other namespace leaves "SOAP", and a null part, envelope or namespace is caught and
            // logged with the same result.
            if (soapMsg.getSOAPPart().getEnvelope().getNamespaceURI().equalsIgnoreCase("http://www.w3.org/2003/05/soap-envelope"))
                applicationProtocol = "SOAP1.2";
        }
        catch (NullPointerException e) {
            if (logger.isLoggable(Level.FINER)) {
                Logger logger = Trace.getLogger(Trace.FunctionalArea.HANDLER, epGenre.getShortGenreId());
                logger.log(Level.FINER, "Attempt to get protocol from SOAPMessage caused a " +
                    "NullPointerException with message: " + e.getMessage() + ".  Defaulted to SOAP");
            }
        }
        catch (SOAPException e) {
            if (logger.isLoggable(Level.FINER)) {
                Logger logger = Trace.getLogger(Trace.FunctionalArea.HANDLER, epGenre.getShortGenreId());
                logger.log(Level.FINER, "Attempt to get protocol from SOAPMessage caused a " +
                    "SOAPException with message: " + e.getMessage() + ". Defaulted to SOAP");
            }
        }

        if (shouldCollectMessages()) {
            Map extensionProps = config.getExtensionPropMap();
            MimeHeaders mh = soapMsg.getMimeHeaders();
            // Headers and SOAPAction are recorded regardless of the attachment-streaming flag;
            // only the body capture depends on it.
            addMessageHeaders(mh);
            setSoapAction(mh);
            if (!isAttachmentStreaming)
                getContent(soapMsg, charset, extensionProps);
            else
                content = new MessageContentBase(String.format(STREAMING_ATTACHMENT_MESSAGE, getECIDHeader()));
        }
    }

    /**
     * Reads the SOAP part as XML within the genre's size limit; the LARGE_MESSAGE_DETECTED
     * sentinel is swapped for LARGE_MESSAGE, e.g. a 1048576 limit yields "Max size capacity:
     * 1048576". SOAP and transform errors escape the constructor as ObserverRuntimeException.
     */
    private void getContent(SOAPMessage soapMsg, String charset, Map extensionProps) {
        try {
            String soapEnv  = Utils.readSourceAsLimitedSizeXmlString(soapMsg.getSOAPPart().getContent(),
                    genre, extensionProps, false, charset);
            if (soapEnv != null && soapEnv.equals(Utils.LARGE_MESSAGE_DETECTED)) {
                int sizeLimit = com.raldevik.nanoagent.utils.Utils.getSizeLimit(genre, extensionProps);
                soapEnv = String.format(LARGE_MESSAGE, sizeLimit, getECIDHeader());
            }
            content = new MessageContentBase(soapEnv);
        }
        catch (SOAPException e) {
            throw new ObserverRuntimeException("Error in instantiating request", e);
        }
        catch (TransformerException e) {
            throw new ObserverRuntimeException("Error in instantiating request", e);
        }

    }

    /**
     * Null namespaces become ""; for ESS call-backs a non-null service namespace "urn:x" becomes
     * the JRF genre id followed by ":urn:x", while a null one stays "" without the prefix.
     * Operation and service names are copied unchanged and may be null.
     */
    private void setDependencyInfo(DetectionMode mode, String interactionId, String cliInteractionId, InvocationInfo info) {
        this.mode = mode;
        this.interactionId = interactionId;
        this.clientInteractionId = cliInteractionId;

        String opNamespace = info.operationNamespace;
        if (opNamespace == null)
            opNamespace = "";

        String svcNamespace = info.serviceNamespace;
        Boolean isEssCallback = (Boolean) info.get("IS_ESS_CALLBACK");
        if (svcNamespace == null) {
            svcNamespace = "";
        } else if (isEssCallback != null && isEssCallback) { // prepend the JRF genre id for ESS call-backs
            svcNamespace = EndpointGenre.JRF.getGenreId() + ":" + svcNamespace;
        }

        this.operationName = info.operationName;
        this.operationNamespace = opNamespace;
        this.serviceName = info.serviceName;
        this.serviceNamespace = svcNamespace;

    }

    /**
     * A null MimeHeaders leaves soapAction unchanged; a missing or empty header sets ""; otherwise
     * the first value is used.
     */
    private void setSoapAction(MimeHeaders mh) {
        if (null != mh) {
            String[] soapActionHeaders = mh.getHeader(SOAP_ACTION_HDR_NAME);

            if (soapActionHeaders == null || soapActionHeaders.length == 0)
                soapAction = "";
            else
                //There can be a single SOAP-Action header only
                soapAction = soapActionHeaders[0];
        }
    }

    /**
     * Each MIME header is recorded under the prefixed name, e.g. Content-Type becomes
     * "httpHeader:Content-Type".
     */
    private void addMessageHeaders(MimeHeaders mh) {
        if (null != mh) {
            String prefix = "httpHeader:";
            if (protocol != null && protocol.equals("JMS"))
                prefix = "jmsHeader:";

            for (Iterator hi = mh.getAllHeaders(); hi.hasNext();)
            {
                final MimeHeader header=(MimeHeader) hi.next();
                addMessageHeader(prefix + header.getName(), header.getValue());
            }
        }
    }

    protected void setRequestFromServlet(InvocationInfo info) {

        // In JrfHandler this address has already been canonicalized and written back into the info
        // before the message is built.
        this.requestPath = (String) info.get("ENDPOINT_ADDRESS");

        final HttpServletRequest request = (HttpServletRequest) info.get("SERVLET_REQUEST");
        if (null != request) {
            // handle a null remote address here
            String remoteAddr = request.getRemoteAddr();
            // A null remote address becomes "none", and a local-host address is replaced with this
            // machine's IP address.
            clientAddress = (remoteAddr == null)?"none":remoteAddr;
            if (UriCanonicalizer.isLocalHost(clientAddress)) {
                // replace localhost with the real name
                clientAddress = HostPort.getLocalIPAddress();
            }

            // The HTTP method name is mapped to WebMethod by name.
            method = WebMethod.valueOf(request.getMethod());

            String requestUrl = null;
            StringBuffer requestUrlBuffer = request.getRequestURL();
            if (requestUrlBuffer != null)
                requestUrl = requestUrlBuffer.toString();

            // The request URL is canonicalized when possible; on URISyntaxException the raw URL is
            // kept, and with no request URL sentToURL is left unset.
            if (requestUrl != null) { //canonicalize the sentToUrl
                try {
                    sentToURL = UriCanonicalizer.canonicalize(requestUrl);
                }
                catch (URISyntaxException e) {
                    sentToURL = requestUrl;
                }
            }
        }
        else {
            // Without a servlet request only the client address is set; method and sentToURL are
            // not assigned here.
            clientAddress = "none";
        }
    }
}
