/*
 * Turns a servlet request and response into message data: header maps for each side and an XML
 * request body. Request headers come from the standard servlet getters plus every header whose
 * name contains "ORACLE". Response headers come from the encoding and locale, plus a set of named
 * headers read only when the response is WebLogic's ServletResponseImpl. The request body joins
 * Parameters, Attributes and UserActivityInfo fragments, the last walked recursively from a map in
 * the InvocationInfo, and hands them to constructRPCRequest. The response body generator returns
 * an empty string.
 */
package com.raldevik.nanoagent.servlet.messages;

import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.configuration.servlet.ServletApplicationConfiguration;
import com.raldevik.nanoagent.messaging.core.IMessageProcessor;
import com.raldevik.nanoagent.messaging.core.MessageServiceBase;
import com.raldevik.nanoagent.servlet.bootstrap.ServletCommonInfo;
import com.raldevik.nanoagent.servlet.handlers.ServletHandlerBase;
import com.raldevik.nanoagent.utils.ByteUtils;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.util.nanoagent.EndpointGenre;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import weblogic.servlet.internal.ServletResponseImpl;

/**
 * ServletMessageContext implementation for generic servlet requests.
 * 
 * Captures request headers, parameters, attributes and ADF user activity
 * information, plus selected WebLogic/ADF response headers.
 */
public class GenericServletMessageContext extends ServletMessageContext
{
    private static boolean _apDoNotTranslate = false;

    protected final static String CLASS_NAME = GenericServletMessageContext.class.getName();
    /**
     * One logger per class, filed under the handler functional area and the simple-servlet genre
     * id; it is shared by every instance of this context.
     */
    protected static final Logger logger = Trace.getLogger(
            Trace.FunctionalArea.HANDLER, EndpointGenre.SIMPLE_SERVLET.getShortGenreId());

    public GenericServletMessageContext(MessageServiceBase messageService, 
    		IMessageProcessor processor, ServletRequest request, 
    		ServletResponse response, AgentConfigurationBase agentConfig, 
    		ServletApplicationConfiguration appConfig, String frameworkType) {
        // Delegates with a null endpoint address, so both constructors end in the same superclass
        // initialisation.
        this(messageService, processor, request, response, agentConfig, appConfig, frameworkType, null);
    }
    
	public GenericServletMessageContext(MessageServiceBase messageService, 
    		IMessageProcessor processor, ServletRequest request, 
    		ServletResponse response, AgentConfigurationBase agentConfig, 
    		ServletApplicationConfiguration appConfig, String frameworkType, 
    		String endPointAddress) {
    	super(messageService, processor, request, response, agentConfig, appConfig, frameworkType, endPointAddress);
    }
    
    /**
     * Builds a new map on each call and returns it empty when there is no HTTP request. String
     * getters that return null are skipped, so those keys are simply absent. Port and
     * Content-Length are always added as boxed ints, and by the servlet API Content-Length is -1
     * when the length is unknown.
     */
    @Override
    public Map getHeadersForRequestMessage() {
    	Map properties = new HashMap();
    	
        HttpServletRequest servletRequest = this.getServletRequest();
    	
    	if (null != servletRequest) {
            if (servletRequest.getLocalName() != null) {
                properties.put("Server", request.getLocalName());
            }
            properties.put("Port", request.getLocalPort());

            if (servletRequest.getServletPath() != null) {
                properties.put("Servlet-Path", servletRequest.getServletPath());
            }
            if (servletRequest.getContentType() != null) {
                properties.put("Content-Type", servletRequest.getContentType());
            }
            properties.put("Content-Length", servletRequest.getContentLength());
            if (servletRequest.getCharacterEncoding() != null) {
                properties.put("Character-Encoding", servletRequest.getCharacterEncoding());
            }
            if (servletRequest.getMethod() != null) {
                properties.put("Method", servletRequest.getMethod());
            }
            if (servletRequest.getAuthType() != null) {
                properties.put("Authorization-Type", servletRequest.getAuthType());
            }
            if (servletRequest.getLocale() != null) {
                // The locale yields two entries: the display name (for example "English (United
                // States)") and the bare language code ("en").
                properties.put("Locale", servletRequest.getLocale().getDisplayName());
                properties.put("Language", servletRequest.getLocale().getLanguage());
            }
            if (servletRequest.getProtocol() != null) {
                properties.put("Protocol", servletRequest.getProtocol());
            }
            if (servletRequest.getRemoteUser() != null) {
                properties.put("Remote-User", servletRequest.getRemoteUser());
            }
            if ((servletRequest.getUserPrincipal() != null)
                    && (servletRequest.getUserPrincipal().getName() != null)) {
                properties.put("User", servletRequest.getUserPrincipal().getName());
            }
            if (servletRequest.getRequestedSessionId() != null) {
                properties.put("Requested-Session-ID", servletRequest.getRequestedSessionId());
            }
            if (servletRequest.getHeader("Referer") != null) {
                properties.put("Referer", servletRequest.getHeader("Referer"));
            }
            if (servletRequest.getHeader("User-Agent") != null) {
                properties.put("User-Agent", servletRequest.getHeader("User-Agent"));
            }

            // Matching is a case-insensitive substring test: "x-oracle-dms-ecid" upper-cases to
            // contain "ORACLE", so it is kept under its original spelling. A header already stored
            // above under the same name would be overwritten here.
            Enumeration headerNames = servletRequest.getHeaderNames();
            while (headerNames.hasMoreElements()) {
                String headerName = (String) headerNames.nextElement();
                if (headerName.toUpperCase().contains("ORACLE")) {
                    String headerValue = servletRequest.getHeader(headerName);
                    if (headerValue != null) {
                        properties.put(headerName, headerValue);
                    }
                }
            }
        }
    	
        return properties;
    }
    
    /**
     * Response-side counterpart of the request header map; it returns an empty map when there is
     * no HTTP response.
     */
    @Override
    public Map getHeadersForResponseMessage() {
        Map properties = new HashMap();
        
        HttpServletResponse servletResponse = this.getServletResponse();
        if (null != servletResponse) {
            if (servletResponse.getCharacterEncoding() != null) {
                properties.put("Character-Encoding", servletResponse.getCharacterEncoding());
            }
            if (servletResponse.getLocale() != null) {
                properties.put("Locale", servletResponse.getLocale().getDisplayName());
                properties.put("Language", servletResponse.getLocale().getLanguage());
            }

            // Resolving ServletResponseImpl for the instanceof check can fail on containers
            // without WebLogic classes. That raises NoClassDefFoundError, an Error rather than an
            // Exception, so it needs its own catch. In that case only the encoding and locale
            // entries are returned.
            try {
                // The following headers are only available from the WebLogic response implementation.
                if (servletResponse instanceof ServletResponseImpl) {
                    // The ECID header is stored under the renamed key "Oracle-DMS-ECID"; the other
                    // headers below keep their own names as keys.
                    if (((ServletResponseImpl) servletResponse).getHeader("X-ORACLE-DMS-ECID") != null) {
                        properties.put("Oracle-DMS-ECID",
                                ((ServletResponseImpl) servletResponse).getHeader("X-ORACLE-DMS-ECID"));
                    }

                    if (((ServletResponseImpl) servletResponse).getHeader("Adf-View-Id") != null) {
                        properties.put("Adf-View-Id",
                                ((ServletResponseImpl) servletResponse).getHeader("Adf-View-Id"));
                    }

                    if (((ServletResponseImpl) servletResponse).getHeader("X-ora-adf-taskflow") != null) {
                        properties.put("X-ora-adf-taskflow",
                                ((ServletResponseImpl) servletResponse).getHeader("X-ora-adf-taskflow"));
                    }
                    if (((ServletResponseImpl) servletResponse).getHeader("X-ORACLE-BTM-OBSERVED-MSG-ID") != null) {
                        properties.put("X-ORACLE-BTM-OBSERVED-MSG-ID",
                                ((ServletResponseImpl) servletResponse).getHeader("X-ORACLE-BTM-OBSERVED-MSG-ID"));
                    }
                    if (((ServletResponseImpl) servletResponse).getHeader("X-ORACLE-BTM-OP-DEF-MATCH") != null) {
                        properties.put("X-ORACLE-BTM-OP-DEF-MATCH",
                                ((ServletResponseImpl) servletResponse).getHeader("X-ORACLE-BTM-OP-DEF-MATCH"));
                    }
                    if (((ServletResponseImpl) servletResponse).getHeader("X-ORACLE-BTM-SVCOP") != null) {
                        properties.put("X-ORACLE-BTM-SVCOP",
                                ((ServletResponseImpl) servletResponse).getHeader("X-ORACLE-BTM-SVCOP"));
                    }
                }
            } catch (Exception e) {
                // Failures here are logged and swallowed, so entries added before the failure are
                // still returned.
                logger.log(Level.WARNING,
                        "Exception was thrown while gathering the Oracle headers from servletResponse", e);
            } catch (NoClassDefFoundError e) {
                if (logger.isLoggable(Level.FINER)) {
                    logger.log(Level.FINER,
                            "ServletResponseImpl is not available (Weblogic specific class).  Unable to acquire headers from servletResponse",
                            e);
                }
            }
        }
        
        return properties;
    }
    
    /**
     * Builds the request document, passes it through Utils.resolveJdkBug, then encodes it. Any
     * exception from encoding, such as an unknown charset name, is logged and the method returns
     * null instead of throwing.
     */
    @Override
    public byte[] getRequestMessageContentBytes(String charset, InvocationInfo invocationInfo) {
        String content = generateBodyForRequestContent(this.getServletRequest(), this.getOperationName(), this.getOperationNamespace(), invocationInfo);
        content = Utils.resolveJdkBug(content);
        
        // Convert content to bytes
        byte[] bytes = null;
        try {
             bytes = content.getBytes(charset);
        } catch (Exception e) {
            logger.log(Level.WARNING,
            		"Exception was thrown while attempting to get bytes from the request message content", e);
        }
        
        return bytes;
    }
    
    /**
     * @param servletRequest
     * @param operation
     * @param operationNS
     * @param invocationInfo
     * @return a String representing the request XML document.
     */
    private String generateBodyForRequestContent(HttpServletRequest servletRequest, String operation, String operationNS, InvocationInfo invocationInfo) {
        StringBuilder reqText = new StringBuilder();
        // An empty user activity map is treated as absent. As a result, the ADF UserActivityInfo
        // request parameter is then captured like any other, and no UserActivityInfo section is
        // written.
        Map uaiMap = (Map) invocationInfo.get("USER_ACTIVITY_INFO");
        if (uaiMap != null && uaiMap.isEmpty())
            uaiMap = null;

        // Capture Parameters
        if ((servletRequest.getParameterMap() != null) && (servletRequest.getParameterNames() != null)
                && (!servletRequest.getParameterMap().isEmpty())) {

            // Collect "secure" parameters from the application configuration (if any)
            Set secureParams = null;
            // Secure parameter names come from the application configuration. Without a
            // configuration, no value is masked.
            ServletApplicationConfiguration appConfig = this.getAppConfig();
            if (null != appConfig)
                secureParams = appConfig.getSecureParams();

            reqText.append("<Parameters xmlns:param=\"urn:com.raldevik.servicegenres:WEB_APP\">\n");
            Enumeration paramNames = servletRequest.getParameterNames();
            while (paramNames.hasMoreElements()) {
                String paramName = (String) paramNames.nextElement();

                // Skipped only when the same data is already present as a parsed map, so it is not
                // written twice.
                if ((null != uaiMap) && paramName.equals("oracle.adf.view.rich.monitoring.UserActivityInfo")) {
                    // Already available in the user activity info map, skip it
                    continue;
                }

                // getParameter returns only the first value of a multi-valued parameter, so later
                // values are not captured.
                String paramValue = servletRequest.getParameter(paramName);
                // Names are compared exactly and before any rewriting below, so configured secure
                // names must match the raw request names, such as "form:pwd", not "form_pwd".
                if (null != secureParams && secureParams.contains(paramName)) {
                    if (logger.isLoggable(Level.FINEST)) {
                        logger.log(Level.FINEST,
                                "Captured secure parameter: " + paramName);
                    }
                    // If parameter is a "secure" parameter, we'll use a hard-coded
                    // mask for the value in order to prevent leaking sensitive data.
                    paramValue = "##########";
                }

                // A colon would read as a namespace prefix inside the element name, so
                // "form:field" becomes "form_field" before the general XML-name cleanup.
                if (paramName.contains(":"))
                    paramName = paramName.replace(':', '_');
                paramName = ServletHandlerBase.makeValidXmlName(paramName, false);

                reqText.append("<param:" + paramName + " xsi:type=\"xsd:string\"><![CDATA[");
                // A "]]>" inside the value would close the CDATA section early, so it is replaced
                // with "___". A null value is appended by StringBuilder as the text "null".
                if (null != paramValue)
                    paramValue = paramValue.replace("]]>", "___");
                reqText.append(paramValue);
                reqText.append("]]></param:" + paramName + ">\n");
            }
            reqText.append("</Parameters>\n");
        }

        // Capture Attributes
        if ((servletRequest.getAttributeNames() != null)
                && (servletRequest.getAttributeNames().hasMoreElements())) {
            // The section is written only when at least one attribute name exists.
            // getAttributeNames is called again here for a fresh enumeration, because the check
            // above consumed one element of the first.
            reqText.append("<Attributes xmlns:attrib=\"urn:com.raldevik.servicegenres:WEB_APP\">\n");
            Enumeration attrNames = servletRequest.getAttributeNames();
            while (attrNames.hasMoreElements()) {
                String attrName = (String) attrNames.nextElement();
                Object attrObject = servletRequest.getAttribute(attrName);

                String attrValue = null;
                if (attrObject != null) {
                    // Only String attributes keep their value; any other object is recorded by its
                    // class name, such as "java.util.HashMap".
                    if (attrObject instanceof String) {
                        attrValue = (String) attrObject;
                    } else {
                        attrValue = attrObject.getClass().getName();
                    }
                }
                attrName = ServletHandlerBase.makeValidXmlName(attrName, false);
                reqText.append("<attrib:" + attrName + " xsi:type=\"xsd:string\"><![CDATA[");
                if (null != attrValue)
                    attrValue = attrValue.replace("]]>", "___");
                // A null attribute produces the literal text "null" between the CDATA markers.
                reqText.append(attrValue);
                reqText.append("]]></attrib:" + attrName + ">\n");
            }
            reqText.append("</Attributes>\n");
        }

        // Capture UserActivityInfo
        if ((null != uaiMap) && (!uaiMap.isEmpty())) {
            reqText.append("<UserActivityInfo xmlns:uai=\"urn:com.raldevik.servicegenres:WEB_APP\">\n");
            // A "prm" key at the top level marks the short form, whose keys are translated to long
            // names while the map is walked.
            if (uaiMap.get("prm") != null) {
                // Short version
                parseUserActivityInfoMap(reqText, uaiMap, true, 1);
            } else {
                // Long version
                parseUserActivityInfoMap(reqText, uaiMap, false, 1);
            }
            reqText.append("</UserActivityInfo>\n");
        }

        // Assemble the rest to construct the request document.
        return ServletMessageContext.constructRPCRequest(operation, operationNS, reqText.toString());
    }
    
    /**
     * The response body comes from the empty-string generator below, passed through the same
     * resolveJdkBug step, and is encoded by ByteUtils rather than with a local try/catch.
     */
    @Override
    public byte[] getResponseMessageContentBytes(String charset) {
        String content = generateBodyForResponseContent(this.getServletResponse(), this.getOperationName(), this.getOperationNamespace());
        content = Utils.resolveJdkBug(content);
        byte[] bytes = ByteUtils.getBytesFromString(content, charset);
        return bytes;
    }

    /**
     * @param servletResponse
     * @param operation
     * @param operationNS
     * @return an empty String; no response document is generated.
     */
    private String generateBodyForResponseContent(HttpServletResponse servletResponse, String operation, String operationNS) {
        // No response document is built, so the operation arguments are not used.
        return "";
    }
    
    /**
     * @param reqText
     * @param map
     * @param isShort
     * @param level
     */
    private void parseUserActivityInfoMap(StringBuilder reqText, Map map, boolean isShort, int level) {
        // Enforce a depth restriction for recursive method calls.
        if (level > 4) {
            // The top-level call passes level 1, so maps at levels 1 to 4 are expanded. A map
            // nested at level 5 still gets its opening and closing uai elements from the caller,
            // but nothing is written between them.
            return;
        }

        // Entries are written in the map's own iteration order; an entry with a null key or value
        // is dropped without any output.
        Set uaiProperties = map.entrySet();
        Iterator itr = uaiProperties.iterator();
        while (itr.hasNext()) {
            Map.Entry prop = (Map.Entry) itr.next();
            String name = (String) prop.getKey();
            Object o = prop.getValue();

            // Before doing anything, check if the name / value is null (malformed), skip if so.
            if (null == name || null == o)
                continue;

            if (isShort) {
                // Short names with no entry in the lookup table are kept as they are, and the
                // result is then cleaned to form a valid XML name.
                String longName = (String) ServletCommonInfo.uaiShortToLong.get(name);
                if (longName != null) {
                    name = longName;
                }
            }
            name = ServletHandlerBase.makeValidXmlName(name, false);

            reqText.append("<uai:" + name);
            // A nested map becomes a wrapper element holding its children and carries no xsi:type.
            // Any other value is written as a string leaf through toString, with "]]>" guarded in
            // the same way as parameters.
            if (o instanceof Map) {
                // Recursively parse this map.
                reqText.append(">\n");
                parseUserActivityInfoMap(reqText, (Map) o, isShort, level + 1);
                reqText.append("</uai:" + name + ">\n");
            } else {
                reqText.append(" xsi:type=\"xsd:string\"><![CDATA[");
                reqText.append(o.toString().replace("]]>", "___"));
                reqText.append("]]></uai:" + name + ">\n");
            }
        }
    }
}
