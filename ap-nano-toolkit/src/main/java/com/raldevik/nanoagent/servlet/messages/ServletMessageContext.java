/*
 * Holds one servlet request and response together with the agent and application configuration.
 * From the request it derives the names and addresses that ServletRequestMessage and
 * ServletResponseMessage copy into observed messages. The service name is the decoded context
 * path, and the operation name is the decoded request URI with the context path cut off. The
 * endpoint address is built from the scheme, local host name, local port and service name, then
 * canonicalized. Each derived value is computed on first call and cached in a field, so a value
 * supplied earlier through a setter or the constructor wins, and later calls return the cached
 * one. Subclasses supply the header maps and body bytes for both directions.
 */
package com.raldevik.nanoagent.servlet.messages;

import com.raldevik.container.ContainerNotReadyException;
import com.raldevik.container.impl.weblogic9.Weblogic9ContainerInformation;
import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.container.ContainerInformationFactory;
import com.raldevik.nanoagent.container.NanoContainerInformation;
import com.raldevik.nanoagent.context.MTOMessageContext;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.configuration.servlet.ServletApplicationConfiguration;
import com.raldevik.nanoagent.messaging.core.IMessageProcessor;
import com.raldevik.nanoagent.messaging.core.MessageServiceBase;
import com.raldevik.util.UriCanonicalizer;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.wsdl.SOAPBinding1_1;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.soap.SOAPMessage;

public abstract class ServletMessageContext implements MTOMessageContext {
    private static boolean _apDoNotTranslate;
    protected static final String CLASS_NAME;
    protected static final Logger logger;
    /**
     * Servlet-spec request attribute that carries the TLS cipher suite. createEndpointAddress
     * takes its presence as the sign that a request on a Weblogic9ContainerInformation container
     * with SSL enabled arrived over HTTPS.
     */
    protected static String CIPHER_ATTRIBUTE = "javax.servlet.request.cipher_suite";
    protected String rawOperationName;
    protected String operationName;
    protected String rawServiceName;
    protected String serviceName;
    protected String frameworkType;
    protected String endpointAddress;
    protected ServletRequest request;
    protected ServletResponse response;
    private AgentConfigurationBase agentConfig;
    private ServletApplicationConfiguration appConfig;
    private MessageServiceBase service = null;
    private IMessageProcessor processor = null;
    private String messageId;
    private long msgTimestamp;
    private String frontEndAddress;
    /**
     * Stays null until setResponseCode is called. ServletResponseMessage then adds no
     * Response_Status_Code header and builds its fault text without a status line.
     */
    private Integer responseCode = null;
    protected static final String HASHED_OUT_STRING = "##########";
    /**
     * When true, ServletResponseMessage reports status "500" and records a SOAP fault instead of
     * the subclass response body.
     */
    protected boolean faultDetected = false;

    public ServletMessageContext(final MessageServiceBase service, final IMessageProcessor processor, final ServletRequest request, final ServletResponse response,
        final AgentConfigurationBase agentConfig, final ServletApplicationConfiguration appConfig, final String frameworkType) {
        this(service, processor, request, response, agentConfig, appConfig, frameworkType, null);
    }

    /**
     * A null endPointAddress leaves the field unset, so getEndpointAddress derives and caches the
     * address on its first call.
     */
    public ServletMessageContext(final MessageServiceBase service, final IMessageProcessor processor, final ServletRequest request, final ServletResponse response,
        final AgentConfigurationBase agentConfig, final ServletApplicationConfiguration appConfig, final String frameworkType, final String endPointAddress) {
        this.request = request;
        this.response = response;
        this.agentConfig = agentConfig;
        this.appConfig = appConfig;
        this.frameworkType = frameworkType;
        if (endPointAddress != null) {
            this.endpointAddress = endPointAddress;
        }

        this.service = service;
        this.processor = processor;
    }

    public String getApplicationProtocol() {
        return SOAPBinding1_1.SOAP_APP_PROTOCOL_NAME;
    }

    /**
     * Falls back to "UTF-8" when the request declares no character encoding.
     */
    public String getCharset() {
        String charSet = this.request.getCharacterEncoding();
        return charSet == null ? "UTF-8" : charSet;
    }

    /**
     * Tries three sources in order: the request's content type, then a raw Content-Type header
     * when the request is HTTP, then "text/xml". The result is therefore never null.
     */
    public String getContentType() {
        String contentType = this.request.getContentType();
        if (contentType == null && this.request instanceof HttpServletRequest) {
            contentType = ((HttpServletRequest)this.request).getHeader("Content-Type");
        }

        if (contentType == null) {
            contentType = "text/xml";
        }

        return contentType;
    }

    /**
     * Lazily built from the request via createEndpointAddress and cached. A null result is not
     * cached, so the derivation is tried again on the next call.
     */
    public String getEndpointAddress() {
        if (this.endpointAddress == null) {
            this.endpointAddress = createEndpointAddress(this.request);
        }

        return this.endpointAddress;
    }

    public String getEndpointName() {
        return null;
    }

    public String getFrontEndAddress() {
        if (this.frontEndAddress == null && this.request != null && this.request instanceof HttpServletRequest) {
            this.frontEndAddress = ((HttpServletRequest)this.request).getRequestURL().toString();
            String reqUri = ((HttpServletRequest)this.request).getRequestURI();
            // A request to the bare root has nothing to strip, so the service name is appended to
            // the full URL. This uses getServiceName, which a caller-set name can override.
            if (reqUri.equals("/")) {
                this.frontEndAddress = this.frontEndAddress + this.getServiceName();
            } else if ("/".equals(this.getRawServiceName())) {
                // A raw service name of "/" is written as "/_", the same placeholder
                // createEndpointAddress uses for an empty service name.
                this.frontEndAddress = this.frontEndAddress.substring(0, this.frontEndAddress.lastIndexOf(reqUri)) + "/_";
            } else {
                this.frontEndAddress = this.frontEndAddress.substring(0, this.frontEndAddress.lastIndexOf(reqUri)) + this.getRawServiceName();
            }
        }

        return this.frontEndAddress;
    }

    public String getInterfaceName() {
        return null;
    }

    public String getInterfaceNamespace() {
        return null;
    }

    public String getProtocol() {
        return "RaldeVikObservedMessage";
    }

    public String getSOAPAction() {
        return "";
    }

    public SOAPMessage getSOAPMessage() {
        return null;
    }

    public boolean isOneway() {
        return false;
    }

    /**
     * Callers must have built the context with an HttpServletRequest; otherwise this cast throws
     * ClassCastException. getServletResponse has the same precondition.
     */
    public HttpServletRequest getServletRequest() {
        return (HttpServletRequest)this.request;
    }

    public HttpServletResponse getServletResponse() {
        return (HttpServletResponse)this.response;
    }

    public String getFrameworkType() {
        return this.frameworkType;
    }

    public void setFrameworkType(String frameworkType) {
        this.frameworkType = frameworkType;
    }

    public AgentConfigurationBase getAgentConfig() {
        return this.agentConfig;
    }

    public ServletApplicationConfiguration getAppConfig() {
        return this.appConfig;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageId() {
        return this.messageId;
    }

    /**
     * Returns null for a null request, and also when container information is not ready. If
     * canonicalization fails, the address is returned as built, without canonicalizing.
     */
    public static String createEndpointAddress(ServletRequest request) {
        if (request == null) {
            return null;
        } else {
            String endPointAddress = null;
            int port = request.getLocalPort();

            try {
                NanoContainerInformation container = ContainerInformationFactory.getInstance();
                container.getName();
                String scheme = "http";
                // Non-Weblogic9ContainerInformation containers report their own scheme. On that
                // container type the scheme stays "http" unless only SSL is enabled, or SSL is
                // enabled and the request carries the cipher-suite attribute.
                if (!(container.getActualContainerInformation() instanceof Weblogic9ContainerInformation)) {
                    scheme = request.getScheme();
                } else if (container.isOnlySSLEnabled() || container.isSSLEnabled() && request.getAttribute(CIPHER_ATTRIBUTE) != null) {
                    scheme = "https";
                }

                String svcName = createServiceName(request);
                // A root web application has an empty context path; it is mapped to "/_" so that
                // the address still ends in a path segment.
                if (svcName == null || "".equals(svcName)) {
                    svcName = "/_";
                }

                endPointAddress = scheme + "://" + request.getLocalName() + ":" + port + svcName;
            } catch (ContainerNotReadyException e) {
                logger.log(Level.WARNING, "Servlet Observer failed to obtain ContainerInfo:  This indicates a problem constructing a valid endpoint URL, though functionality may not be lost.");
            }

            if (endPointAddress != null) {
                try {
                    // The fifth canonicalizer flag is passed false only when the port is the
                    // scheme's default (443 for https, 80 for http). Every other combination
                    // passes true.
                    if (port == 443 && endPointAddress.startsWith("https://")) {
                        endPointAddress = UriCanonicalizer.canonicalize(endPointAddress, true, false, true, false);
                    } else if (port == 80 && endPointAddress.startsWith("http://")) {
                        endPointAddress = UriCanonicalizer.canonicalize(endPointAddress, true, false, true, false);
                    } else {
                        endPointAddress = UriCanonicalizer.canonicalize(endPointAddress, true, false, true, true);
                    }
                } catch (URISyntaxException e) {
                    logger.log(Level.WARNING, "Servlet Observer failed to canonicalize the endpoint address: " + endPointAddress + ".  This indicates a problem constructing a valid URL, though functionality may not be lost.");
                }
            }

            return endPointAddress;
        }
    }

    /**
     * Casts the request to HttpServletRequest without checking its type. If decoding fails with
     * UnsupportedEncodingException, the undecoded context path is returned.
     */
    public static String createServiceName(ServletRequest request) {
        String serviceName = null;
        serviceName = ((HttpServletRequest)request).getContextPath();
        if (serviceName != null) {
            try {
                serviceName = decode(serviceName);
            } catch (UnsupportedEncodingException e) {
                logger.log(Level.WARNING, "Exception was thrown while decoding the serviceName: " + serviceName, e);
            }
        }

        return serviceName;
    }

    /**
     * URLDecoder turns each %XX sequence into UTF-8 characters and each '+' into a space. It
     * throws IllegalArgumentException on a malformed escape such as "%G1".
     */
    public static String decode(String input) throws UnsupportedEncodingException {
        return URLDecoder.decode(input, "UTF-8");
    }

    /**
     * For example, operation "add", namespace "urn:calc" and text "<a>1</a>" produce "<ns1:add
     * xmlns:ns1=\"urn:calc\">\n<a>1</a></ns1:add>\n". The text is appended verbatim, so it must
     * already be well-formed XML.
     */
    protected static String constructRPCRequest(String operation, String operationNs, String text) {
        StringBuilder sb = new StringBuilder();
        String fqOperation = "ns1:" + operation;
        sb.append("<").append(fqOperation).append(" xmlns:ns1=\"").append(operationNs).append("\">\n");
        sb.append(text);
        sb.append("</").append(fqOperation).append(">\n");
        return sb.toString();
    }

    /**
     * Computed once, only for HTTP requests. It keeps the part of the request URI after the
     * context path and then decodes it.
     */
    public String getRawOperationName() {
        if (this.rawOperationName == null && this.request instanceof HttpServletRequest) {
            this.rawOperationName = ((HttpServletRequest)this.request).getRequestURI();
            String contextRoot = ((HttpServletRequest)this.request).getContextPath();
            if (contextRoot != null && this.rawOperationName != null) {
                // With URI "/shop/cart/add%20item" and context "/shop", idx1 is 0 and idx2 is 5,
                // leaving "/cart/add%20item". A root context "" leaves the whole URI.
                int idx1 = this.rawOperationName.indexOf(contextRoot);
                int idx2 = idx1 + contextRoot.length();
                this.rawOperationName = this.rawOperationName.substring(idx2);
            }

            if (this.rawOperationName != null) {
                try {
                    // Each literal '+' is first escaped to "%2B" so that decoding keeps it as a
                    // plus instead of a space. For example, "/a+b%20c" becomes "/a+b c".
                    this.rawOperationName = decode(this.rawOperationName.replace("+", "%2B"));
                } catch (UnsupportedEncodingException e) {
                    logger.log(Level.WARNING, "Exception was thrown while decoding the rawOperationName: " + this.rawOperationName, e);
                } catch (IllegalArgumentException e) {
                    logger.log(Level.WARNING, "Exception was thrown while decoding the rawOperationName: " + this.rawOperationName, e);
                }

                if (logger.isLoggable(Level.FINEST)) {
                    logger.log(Level.FINEST, "Raw operation name is: " + this.rawOperationName);
                }
            }
        }

        return this.rawOperationName;
    }

    public void setRawOperationName(String rawOperationName) {
        this.rawOperationName = rawOperationName;
    }

    /**
     * Falls back to the raw operation name unless setOperationName supplied one. Setting null
     * brings the fallback back on the next call.
     */
    public String getOperationName() {
        if (this.operationName == null) {
            this.operationName = this.getRawOperationName();
        }

        return this.operationName;
    }

    /**
     * The namespace is the servlet genre id, a colon, and the service name. The operation
     * namespace reuses the same value.
     */
    public String getServiceNamespace() {
        return EndpointGenre.SIMPLE_SERVLET.getGenreId() + ":" + this.getServiceName();
    }

    public String getOperationNamespace() {
        return this.getServiceNamespace();
    }

    public String getRawServiceName() {
        // The decoded context path is cached on first call. For non-HTTP requests it stays null
        // and is retried on each call.
        if (this.rawServiceName == null && this.request instanceof HttpServletRequest) {
            this.rawServiceName = ((HttpServletRequest)this.request).getContextPath();
            if (this.rawServiceName != null) {
                try {
                    this.rawServiceName = decode(this.rawServiceName);
                } catch (UnsupportedEncodingException e) {
                    logger.log(Level.WARNING, "Exception was thrown while decoding the raw serviceName: " + this.rawServiceName, e);
                }
            }

            if (logger.isLoggable(Level.FINEST)) {
                logger.log(Level.FINEST, "Raw service name is: " + this.rawServiceName);
            }
        }

        return this.rawServiceName;
    }

    public void setRawServiceName(String rawServiceName) {
        this.rawServiceName = rawServiceName;
    }

    /**
     * Falls back to the raw service name unless setServiceName supplied one.
     */
    public String getServiceName() {
        if (this.serviceName == null) {
            this.serviceName = this.getRawServiceName();
        }

        return this.serviceName;
    }

    public boolean isFaultDetected() {
        return this.faultDetected;
    }

    public void setFaultDetected(boolean faultDetected) {
        this.faultDetected = faultDetected;
    }

    public MessageServiceBase getService() {
        return this.service;
    }

    public void setService(MessageServiceBase service) {
        this.service = service;
    }

    public IMessageProcessor getProcessor() {
        return this.processor;
    }

    public void setProcessor(IMessageProcessor processor) {
        this.processor = processor;
    }

    public long getMsgTimestamp() {
        return this.msgTimestamp;
    }

    public void setMsgTimestamp(long msgTimestamp) {
        this.msgTimestamp = msgTimestamp;
    }

    public Integer getResponseCode() {
        return this.responseCode;
    }

    public void setResponseCode(Integer responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * Subclass hook for the headers to record on the request message. Each value must be non-null,
     * because ServletRequestMessage calls toString on every value.
     */
    public abstract Map getHeadersForRequestMessage();

    public abstract Map getHeadersForResponseMessage();

    /**
     * Subclass hook for the request body. The request message wraps these bytes with the given
     * charset, and the charset is always "UTF-8" there.
     */
    public abstract byte[] getRequestMessageContentBytes(String charset, InvocationInfo info);

    public abstract byte[] getResponseMessageContentBytes(String charset);

    static {
        // Initialized here so that the static helpers, such as createEndpointAddress and
        // createServiceName, can log before any instance exists.
        CLASS_NAME = ServletMessageContext.class.getName();
        logger = Trace.getLogger(Trace.FunctionalArea.HANDLER, EndpointGenre.SIMPLE_SERVLET.getShortGenreId());
    }
}
