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
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Formats the request and response messages of Oracle ADF applications.
 */
public class ADFMessageContext extends ServletMessageContext {

    private static boolean _apDoNotTranslate;

    protected static final String CLASS_NAME = ADFMessageContext.class.getName();
    protected static final Logger logger = Trace.getLogger(Trace.FunctionalArea.HANDLER,
                                                           EndpointGenre.SIMPLE_SERVLET.getShortGenreId());

    /**
     * Standard constructor for the ADFMessageContext.
     * 
     * Calls the ADFMessageContext constructor with endPointAddress = null.
     * 
     * @param service the message service
     * @param processor the message processor
     * @param request the request
     * @param response the response
     * @param agentConfig the agent configuration
     * @param appConfig the application configuration
     * @param frameworkType the type of framework
     */
    public ADFMessageContext(MessageServiceBase service, IMessageProcessor processor, ServletRequest request,
                                ServletResponse response, AgentConfigurationBase agentConfig,
                                ServletApplicationConfiguration appConfig, String frameworkType) {
        // Delegates with a null endpoint address.
        this(service, processor, request, response, agentConfig, appConfig, frameworkType, null);
    }

    /**
     * Standard constructor for the ADFMessageContext.
     * 
     * @param service the message service
     * @param processor the message processor
     * @param request the request
     * @param response the response
     * @param agentConfig the agent configuration
     * @param appConfig the application configuration
     * @param frameworkType the type of framework
     * @param endPointAddress optional endpoint address
     */
    public ADFMessageContext(MessageServiceBase service, IMessageProcessor processor, ServletRequest request,
                                ServletResponse response, AgentConfigurationBase agentConfig,
                                ServletApplicationConfiguration appConfig, String frameworkType, String endPointAddress) {
        super(service, processor, request, response, agentConfig, appConfig, frameworkType,
              endPointAddress);
    }

    /**
     * Returns a properties HashMap object containing all of the necessary
     * request header information.
     * 
     * Contains:
     * <UL>
     * <LI> Server
     * <LI> Port
     * <LI> Servlet Path
     * <LI> Content Type
     * <LI> Content Length
     * <LI> Encoding
     * <LI> Method
     * <LI> Authorization Type
     * <LI> Locale and language
     * <LI> Protocol (http)
     * <LI> RemoteUser
     * <LI> User
     * <LI> Requested Session
     * <LI> Referer
     * <LI> User Agent
     * <LI> Headers whose names contain ORACLE or ADF
     * </UL>
     * 
     * @return the request headers as a Map
     */
    public Map getHeadersForRequestMessage() {
        // Port and Content-Length are always present as Integer values. Under the Servlet API,
        // Content-Length is -1 when the length is unknown. The other fixed keys appear only when
        // the request supplies a value.
        Map properties = new HashMap();
        HttpServletRequest servletRequest = getServletRequest();
        if (null != servletRequest) {
            if (servletRequest.getLocalName() != null)
                properties.put("Server", request.getLocalName());

            properties.put("Port", request.getLocalPort());
            if (servletRequest.getServletPath() != null)
                properties.put("Servlet-Path", servletRequest.getServletPath());

            if (servletRequest.getContentType() != null)
                properties.put("Content-Type", servletRequest.getContentType());

            properties.put("Content-Length", servletRequest.getContentLength());

            if (servletRequest.getCharacterEncoding() != null)
                properties.put("Character-Encoding", servletRequest.getCharacterEncoding());

            if (servletRequest.getMethod() != null)
                properties.put("Method", servletRequest.getMethod());

            if (servletRequest.getAuthType() != null)
                properties.put("Authorization-Type", servletRequest.getAuthType());

            if (servletRequest.getLocale() != null) {
                properties.put("Locale", servletRequest.getLocale().getDisplayName());
                properties.put("Language", servletRequest.getLocale().getLanguage());
            }

            if (servletRequest.getProtocol() != null)
                properties.put("Protocol", servletRequest.getProtocol());

            if (servletRequest.getRemoteUser() != null)
                properties.put("Remote-User", servletRequest.getRemoteUser());

            if ((servletRequest.getUserPrincipal() != null) && (servletRequest.getUserPrincipal().getName() != null))
                properties.put("User", servletRequest.getUserPrincipal().getName());

            if (servletRequest.getRequestedSessionId() != null)
                properties.put("Requested-Session-ID", servletRequest.getRequestedSessionId());

            if (servletRequest.getHeader("Referer") != null)
                properties.put("Referer", servletRequest.getHeader("Referer"));

            if (servletRequest.getHeader("User-Agent") != null)
                properties.put("User-Agent", servletRequest.getHeader("User-Agent"));

            // Matching is case-insensitive and by substring. "x-oracle-dms-ecid" and "Adf-View-Id"
            // both qualify, and so does any name whose upper-case form contains "ADF" anywhere.
            // Keys keep the request's original spelling.
            Enumeration headerNames = servletRequest.getHeaderNames();
            while (headerNames.hasMoreElements()) {
                String headerName = (String) headerNames.nextElement();
                if ((headerName.toUpperCase().contains("ORACLE")) || (headerName.toUpperCase().contains("ADF"))) {
                    // getHeader returns only the first value of a repeated header.
                    String headerValue = servletRequest.getHeader(headerName);
                    if (headerValue != null)
                        properties.put(headerName, headerValue);
                }
            }
        }
        return properties;
    }

    /**
     * Returns a properties Map object containing the response character
     * encoding, locale and language, and the Oracle/ADF specific headers
     * when the response is a WebLogic response.
     * 
     * @return the response headers as a Map
     */
    public Map getHeadersForResponseMessage() {
        Map properties = new HashMap();
        HttpServletResponse servletResponse = getServletResponse();

        if (null != servletResponse) {
            if (servletResponse.getCharacterEncoding() != null)
                properties.put("Character-Encoding", servletResponse.getCharacterEncoding());

            if (servletResponse.getLocale() != null) {
                properties.put("Locale", servletResponse.getLocale().getDisplayName());
                properties.put("Language", servletResponse.getLocale().getLanguage());
            }

            // Grab all of the Oracle specific header info as well.
            try {
                // The WebLogic class is resolved here. If it is not on the classpath,
                // NoClassDefFoundError is raised and caught below, and only encoding and locale
                // are reported. Each header is copied only when present. "X-ORACLE-DMS-ECID" is
                // stored under "Oracle-DMS-ECID"; the others keep their own names.
                if (servletResponse instanceof weblogic.servlet.internal.ServletResponseImpl) {
                    if (((weblogic.servlet.internal.ServletResponseImpl) servletResponse).getHeader("X-ORACLE-DMS-ECID") != null) {
                        properties.put("Oracle-DMS-ECID",
                                       ((weblogic.servlet.internal.ServletResponseImpl) servletResponse).getHeader("X-ORACLE-DMS-ECID"));
                    }

                    if (((weblogic.servlet.internal.ServletResponseImpl) servletResponse).getHeader("Adf-View-Id") != null) {
                        properties.put("Adf-View-Id",
                                       ((weblogic.servlet.internal.ServletResponseImpl) servletResponse).getHeader("Adf-View-Id"));
                    }

                    if (((weblogic.servlet.internal.ServletResponseImpl) servletResponse).getHeader("X-ora-adf-taskflow") != null) {
                        properties.put("X-ora-adf-taskflow",
                                       ((weblogic.servlet.internal.ServletResponseImpl) servletResponse).getHeader("X-ora-adf-taskflow"));
                    }

                    if (((weblogic.servlet.internal.ServletResponseImpl) servletResponse).getHeader("X-ORACLE-BTM-OBSERVED-MSG-ID") != null) {
                        properties.put("X-ORACLE-BTM-OBSERVED-MSG-ID",
                                       ((weblogic.servlet.internal.ServletResponseImpl) servletResponse).getHeader("X-ORACLE-BTM-OBSERVED-MSG-ID"));
                    }

                    if (((weblogic.servlet.internal.ServletResponseImpl) servletResponse).getHeader("X-ORACLE-BTM-OP-DEF-MATCH") != null) {
                        properties.put("X-ORACLE-BTM-OP-DEF-MATCH",
                                       ((weblogic.servlet.internal.ServletResponseImpl) servletResponse).getHeader("X-ORACLE-BTM-OP-DEF-MATCH"));
                    }

                    if (((weblogic.servlet.internal.ServletResponseImpl) servletResponse).getHeader("X-ORACLE-BTM-SVCOP") != null) {
                        properties.put("X-ORACLE-BTM-SVCOP",
                                       ((weblogic.servlet.internal.ServletResponseImpl) servletResponse).getHeader("X-ORACLE-BTM-SVCOP"));
                    }
                }
            } catch (Exception e) {
                // Unlike the missing-class case, failures while reading headers are logged at
                // WARNING on every call.
                logger.log(Level.WARNING,
                           "Exception was thrown while grabbing X-ORACLE headers (or Adf-View-Id) from servletResponse",
                           e);
            } catch (java.lang.NoClassDefFoundError e) {
                if (logger.isLoggable(Level.FINER))
                    logger.log(Level.FINER,
                               "ServletResponseImpl is not available (Weblogic specific class).  Unable to acquire headers from servletResponse",
                               e);
            }
        }
        return properties;
    }

    /**
     * Returns the request content.
     * 
     * @param charset to translate the content
     * @param invocationInfo the invocation info holding the decoded UserActivityInfo
     * @return request content as a byte array
     */
    public byte[] getRequestMessageContentBytes(String charset, InvocationInfo invocationInfo) {
        // invocationInfo must be non-null; generateBodyForRequestContent reads from it directly.
        String content =
            generateBodyForRequestContent(getServletRequest(), getOperationName(), getOperationNamespace(),
                                          invocationInfo);
        // Resolve outstanding JDK bugs.
        content = Utils.resolveJdkBug(content);

        byte[] bytes = null;
        try {
            // An unsupported charset is logged and null is returned, so callers must handle a null
            // array.
            bytes = content.getBytes(charset);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception was thrown while attempting to get bytes from the request message content",
                       e);
        }

        return bytes;
    }

    /**
     * Creates the request content by parsing the servlet request.
     * 
     * @param servletRequest is the HttpServletRequest.
     * @param operation is operation of the RPC request.
     * @param operationNS is the operation namespace of the RPC request.
     * @return the request content.
     */

    private String generateBodyForRequestContent(HttpServletRequest servletRequest, String operation,
                                                 String operationNS, InvocationInfo invocationInfo) {

        // Sections are written in a fixed order: Parameters, Attributes, then UserActivityInfo.
        // Each section is omitted when it has nothing to report.
        StringBuilder reqText = new StringBuilder();

        // The decoded UserActivityInfo, if any.
        Map uaiMap = (Map) invocationInfo.get("USER_ACTIVITY_INFO");

        // Treat an empty UserActivityInfo map as absent.
        if (uaiMap != null && uaiMap.isEmpty()) {
            // An empty map is treated as absent. The raw UserActivityInfo parameter then stays in
            // Parameters, and no empty UserActivityInfo section is written.
            uaiMap = null;
        }

        // "Parameters"
        // ********************* Add Servlet Parameters, if available
        // ********************

        // Add the servlet request parameters, masking the values of the
        // secure parameters.
        if ((servletRequest.getParameterMap() != null) && (servletRequest.getParameterNames() != null) &&
            !servletRequest.getParameterMap().isEmpty()) {
            // a Set of all the secure parameters
            Set secureParams = null;

            // Get the secure parameters.
            ServletApplicationConfiguration appConfig = getAppConfig();
            if (appConfig != null)
                secureParams = appConfig.getSecureParams();

            reqText.append("<Parameters ");
            reqText.append("xmlns:param=\"" + "urn:com.raldevik.servicegenres:WEB_APP" + "\">" + "\n");
            Enumeration paramNames = servletRequest.getParameterNames();
            while (paramNames.hasMoreElements()) {

                String paramName = (String) paramNames.nextElement();

                // Skip the raw UserActivityInfo parameter when its decoded
                // form is reported below.
                if (uaiMap != null && paramName.equals("oracle.adf.view.rich.monitoring.UserActivityInfo")) {
                    // The raw parameter is dropped only when its decoded form will be written
                    // below, so the data appears once.
                    continue;
                }
                // Multi-valued parameters report only their first value.
                String paramValue = servletRequest.getParameter(paramName);
                // If this is a secure parameter, mask its value.
                // Otherwise just output the parameter's value.
                if (secureParams != null && secureParams.contains(paramName)) {
                    // The secure-parameter check uses the name as sent, before the renaming below.
                    // The configured names must match the raw request names.
                    if (logger.isLoggable(Level.FINEST))
                        logger.log(Level.FINEST, "Captured secure parameter: " + paramName);
                    paramValue = "##########";
                }

                if (paramName.contains(":")) {
                    // A colon in an element name would be read as a namespace prefix. "form:field"
                    // becomes "param:form_field" before makeValidXmlName sees it.
                    paramName = paramName.replace(':', '_');
                }

                paramName = ServletHandlerBase.makeValidXmlName(paramName, false);

                reqText.append("<param:");
                reqText.append(paramName);
                reqText.append(" xsi:type=\"xsd:string\"><![CDATA[");
                // Replacing "]]>" with "___" keeps the value from closing the CDATA section early.
                // A null value is appended as the text "null".
                if (paramValue != null) {
                    // Remove all potential CDATA terminators.
                    paramValue = paramValue.replace("]]>", "___");
                }
                reqText.append(paramValue);
                reqText.append("]]></param:");
                reqText.append(paramName);
                reqText.append(">" + "\n");
            }
            reqText.append("</Parameters>" + "\n");
        }

        // "Attributes"
        // ********************* Add Servlet Attributes, if available
        // *********************
        if ((servletRequest.getAttributeNames() != null) && servletRequest.getAttributeNames().hasMoreElements()) {

            reqText.append("<Attributes ");
            reqText.append("xmlns:attrib=\"" + "urn:com.raldevik.servicegenres:WEB_APP" + "\">" + "\n");

            // The enumeration is fetched again because the first one was spent only on the
            // emptiness check.
            Enumeration attrNames = servletRequest.getAttributeNames();
            while (attrNames.hasMoreElements()) {

                String attrName = (String) attrNames.nextElement();
                Object attrObject = servletRequest.getAttribute(attrName);
                // Non-String attributes are recorded by class name only: an Integer attribute
                // becomes "java.lang.Integer". A null attribute value is written as the text
                // "null".
                String attrValue = null;

                // If no value is set then null will be returned.
                if (attrObject != null) {
                    // If it is a String instance then just grab its string
                    // value. If it is Object instance then just grab its class
                    // name.
                    if (attrObject instanceof java.lang.String)
                        attrValue = (String) attrObject;
                    else
                        attrValue = attrObject.getClass().getName();
                }

                // Build an attribute.
                attrName = ServletHandlerBase.makeValidXmlName(attrName, false);
                reqText.append("<attrib:");
                reqText.append(attrName);
                reqText.append(" xsi:type=\"xsd:string\"><![CDATA[");
                if (attrValue != null) {
                    // Remove all potential CDATA terminators.
                    attrValue = attrValue.replace("]]>", "___");
                }
                reqText.append(attrValue);
                reqText.append("]]></attrib:");
                reqText.append(attrName);
                reqText.append(">" + "\n");
            }
            reqText.append("</Attributes>" + "\n");
        }

        // "UserActivityInfo"
        // ********************* Add decoded User Activity Info, if available
        // ********************
        if (uaiMap != null && !uaiMap.isEmpty()) {

            reqText.append("<UserActivityInfo ");
            reqText.append("xmlns:uai=\"" + "urn:com.raldevik.servicegenres:WEB_APP" + "\">" + "\n");

            // A "prm" key at the top level marks the short-name format. That choice then applies
            // to every nested level.
            if (uaiMap.get("prm") != null) {
                // Short name format, convert to long names.
                parseUserActivityInfoMap(reqText, uaiMap, true, 1);
            } else {
                // Long name format.
                parseUserActivityInfoMap(reqText, uaiMap, false, 1);
            }

            reqText.append("</UserActivityInfo>" + "\n");
        }

        // Build the RPC request.
        return constructRPCRequest(operation, operationNS, reqText.toString());
    }

    /**
     * Returns the response content.
     * 
     * @param charset to translate the content
     * @return returns response content as a byte array
     */
    public byte[] getResponseMessageContentBytes(String charset) {
        String content = generateBodyForResponseContent(getServletResponse(), getOperationName(), getOperationNamespace());

        // Resolve outstanding JDK bugs.
        content = Utils.resolveJdkBug(content);

        // The response body is converted with ByteUtils instead of String.getBytes, so this path
        // has no charset exception handling of its own.
        byte[] bytes = ByteUtils.getBytesFromString(content, charset);

        return bytes;
    }

    /**
     * Creates the response content using the HttpServletResponse.
     * 
     * @param servletResponse is the HttpServletResponse.
     * @param operation is operation of the RPC response.
     * @param operationNS is the operation namespace of the RPC response.
     * @return the response content.
     */
    private String generateBodyForResponseContent(HttpServletResponse servletResponse, String operation, String operationNS) {
        // This context adds no response body.
        return "";
    }

    /**
     * Writes a UserActivityInfo Map as XML. Maps using short names have their
     * names mapped to the equivalent long names.
     * 
     * The map can be recursively nested (i.e. maps inside of maps); nesting
     * deeper than four levels is skipped.
     * 
     * @param reqText the text resulting from the parsing
     * @param map the map to write
     * @param isShort if the UserActivityInfo was in the shorter format
     * @param level depth of the nested map
     */
    private void parseUserActivityInfoMap(StringBuilder reqText, Map map, boolean isShort, int level) {

        // Level starts at 1, so maps are written down to the fourth level. A map at level 5 still
        // gets its opening and closing tags from its parent, but has no content.
        if (level > 4) {
            return;
        }

        Set uaiProperties = map.entrySet();
        for (Object prop : uaiProperties) {

            // The key may be a short name.
            String name = ((Map.Entry<String, Object>) prop).getKey();
            Object value = ((Map.Entry<String, Object>) prop).getValue();

            // Entries with a null key or a null value are skipped entirely, with no element
            // written.
            if (name != null && value != null) {

                if (isShort) {
                    // get the long name using the short name
                    String longName = (String) ServletCommonInfo.uaiShortToLong.get(name);
                    if (longName != null) {
                        name = longName;
                    }
                }

                // The name is made XML-valid only after the long-name lookup, and the same valid
                // name is used for both the opening and the closing tag.
                name = ServletHandlerBase.makeValidXmlName(name, false);
                reqText.append("<uai:");
                reqText.append(name);
                if (value instanceof Map) {
                    // do recursive call to handle the inner map
                    reqText.append(">\n");

                    parseUserActivityInfoMap(reqText, (Map) value, isShort, level + 1);

                    reqText.append("</uai:");
                    reqText.append(name);
                    reqText.append(">\n");
                } else {
                    // Every non-map value, including lists, is written through toString. "]]>" is
                    // replaced with "___" so it cannot end the CDATA section.
                    reqText.append(" xsi:type=\"xsd:string\"><![CDATA[");
                    // remove CDATA terminators
                    reqText.append(value.toString().replace("]]>", "___"));
                    reqText.append("]]></uai:");
                    reqText.append(name);
                    reqText.append(">\n");
                }
            }
        } // end for each property in the UAI map
    }
}
