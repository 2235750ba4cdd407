/*
 * Turns Axis2 invocations into request and response messages and publishes the service's WSDL for
 * discovery. Every entry point reads the AxisBootstrapMessageContext stored in the InvocationInfo
 * under "Axis2BootstrapMessageContext" and copies it into an Axis2SimpleMessageContext, whose
 * endpoint address is rebased onto the container's scheme and port. The WSDL URL is built from the
 * request path. It serves as the invocation's discovery identifier and is the URL doDiscovery
 * fetches. Fetched WSDL text is rewritten with string and regex edits: ports are renamed and
 * rebased, empty messages get a void part, and HTTP or SOAP binding namespaces are swapped for
 * APXML_NS.
 */
package com.raldevik.nanoagent.axis2;

import com.raldevik.container.ContainerNotReadyException;
import com.raldevik.nanoagent.axis2.handlers.Axis2SimpleMessageContext;
import com.raldevik.nanoagent.axis2.handlers.HttpServletRequestImpl;
import com.raldevik.nanoagent.axiscommon.BaseAxisInvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.jaxrpc.axis.AxisBootstrapMessageContext;
import com.raldevik.nanoagent.context.MTOMessageContext;
import com.raldevik.nanoagent.discovery.DiscoveryHelper;
import com.raldevik.nanoagent.discovery.DiscoveryUtils;
import com.raldevik.nanoagent.discovery.IDiscovery;
import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.core.DataHolder;
import com.raldevik.nanoagent.messaging.core.MessageServiceBase;
import com.raldevik.nanoagent.messaging.messages.IRequestMessage;
import com.raldevik.nanoagent.messaging.messages.IResponseMessage;
import com.raldevik.nanoagent.preprocessors.PreprocessorContext;
import com.raldevik.nanoagent.utils.ContentUtils;
import com.raldevik.nanoagent.utils.HostPort;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.nanoagent.wsdl.WSDLFetchException;
import com.raldevik.nanoagent.wsdl.WsdlFetchUtils;
import com.raldevik.util.UriCanonicalizer;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ProbeType;
import com.raldevik.util.nanoagent.ServiceGenre;
import com.raldevik.util.text.TextManager;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Axis2InvocationHandler extends BaseAxisInvocationHandler {

    public static final String AXIS2_MESSAGE_PROCESSOR = "Axis2MessageProcessor";

    /**
     * These namespaces are matched only after a leading `="`, so only attribute values count.
     * SOAP_NS is a prefix of SOAP12_NS, which is why rectifyWsdlContent must convert SOAP12_NS
     * first.
     */
    public static final String HTTP_NS = "http://schemas.xmlsoap.org/wsdl/http";
    public static final String SOAP_NS = "http://schemas.xmlsoap.org/wsdl/soap";
    public static final String SOAP12_NS = "http://schemas.xmlsoap.org/wsdl/soap12";
    public static final String APXML_NS = "http://namespaces.raldevik.com/wsdl/xml"; // APXML

    protected static final TextManager errors = com.raldevik.nanoagent.Package.errors;

    public Axis2InvocationHandler() throws IllegalStateException {
        super();
        init(EndpointGenre.AXIS2, ServiceGenre.WEB_SERVICE);
    }

    @Override
    public void handleResponse(InvocationInfo info, Object result) {
        AxisBootstrapMessageContext msgContext = (AxisBootstrapMessageContext)info.get("Axis2BootstrapMessageContext");
        if (msgContext == null) {
            return;
        }
        if(msgContext.isFault()) {
            handleFaultCommon(info, null);
        }  else {
            handleResponseCommon(info, result);
        }
    }

    @Override
    protected IResponseMessage createResponseOrFaultMessage( InvocationInfo info, Object result)
            throws Throwable {
        // The content defaults to the full message string. When a SOAP header string is present,
        // it is replaced by ContentUtils.getTruncated applied to that header. The SOAP 1.2 flag is
        // set only for the exact protocol "SOAP1.2", and the last argument is true here but false
        // in createRequestMessage.
        AxisBootstrapMessageContext msgContext = (AxisBootstrapMessageContext)info.get("Axis2BootstrapMessageContext");
        Axis2SimpleMessageContext mtoMessageContext = createSimpleMessageContext(msgContext, info);

        IResponseMessage response = new Axis2ResponseMessage( mtoMessageContext, EndpointGenre.AXIS2 );

        String respMsgString = msgContext.getMessageString();
        String header = msgContext.getSoapHeader();

        if (header != null)
        {
            respMsgString = ContentUtils.getTruncated(header, info.operationName, info.operationNamespace,
                    "SOAP1.2".equals(msgContext.getApplicationProtocol()), true);

            if(handlerLogger.isLoggable(Level.FINEST))
            {
                handlerLogger.log( Level.FINEST, "Message is truncated since it is beyond size limit" );
            }
        }

        // A null message string leaves the response with no content set.
        if(respMsgString != null) {
            ((Axis2ResponseMessage)response).setContent(respMsgString);
        }

        return response;
    }

    @Override
    protected boolean doDiscovery( IRequestMessage request, MTOMessageContext mtoContext, MessageServiceBase service) {
        // Sends exactly one DataHolder on every path: a discovery message when the WSDL is fetched
        // or published as a URL, or an error message otherwise. It returns false whenever an error
        // message was sent.
        AgentConfigurationBase agentConfig = service.getAgentConfiguration();
        IDiscovery discovery = agentConfig.getDiscoveryObject();
        boolean mgmtRequested = agentConfig.getManagementRequested();

        boolean proceed = true;
        boolean publishWsdlAsUrl = discovery.publishWsdlAsUrl();
        String wsdlURL = getWsdlURL(request);

        ProbeType probeType = ProbeType.AXIS2;
        ServiceGenre svcGenre = ServiceGenre.WEB_SERVICE;
        EndpointGenre epGenre = EndpointGenre.AXIS2;

        DataHolder data = null;
        if ( null == wsdlURL ) {
            String contextStr = "Error occured while fetching request URL from weblogic message context";
            data = DiscoveryUtils.createErrorMessage(probeType, svcGenre, epGenre, request, contextStr, Level.WARNING);
            proceed = false;
        }
        else {
            // The WSDL is published by URL only when discovery asks for it and wsdlUrlIsHttp
            // accepts the URL; in every other case the content is fetched.
            publishWsdlAsUrl = WsdlFetchUtils.wsdlUrlIsHttp(wsdlURL) && publishWsdlAsUrl;
            Map props = new HashMap();
            // The key is set before wsdlURL may be cleared below, so it always keeps the URL that
            // was fetched.
            props.put("ap:wsdlKey", wsdlURL);
            String wsdlContent = null;
            if (publishWsdlAsUrl == false) {
                try {
                    wsdlContent = WsdlFetchUtils.getWsdlContent(wsdlURL, mtoContext.getServletRequest());
                } catch (WSDLFetchException e) {
                    String contextStr = "The following error occured while fetching WSDL from URL " + wsdlURL + ": " + e.getMessage();
                    handlerLogger.log(Level.WARNING, contextStr, e);
                    data = DiscoveryUtils.createErrorMessage(probeType, svcGenre, epGenre, request, contextStr, Level.WARNING);
                    proceed = false;
                }
                if(wsdlContent != null) {
                    wsdlContent = rectifyWsdlContent(wsdlContent, mtoContext);
                    // A non-HTTP URL is sent as a null location, so the message carries only the
                    // WSDL text.
                    if (!WsdlFetchUtils.wsdlUrlIsHttp(wsdlURL)) {
                        wsdlURL = null;
                    }
                    data = DiscoveryUtils.createDiscoveryMessage(probeType, svcGenre, epGenre, wsdlContent, wsdlURL,
                            true, mgmtRequested, props);
                } else if (data == null) {
                    String contextStr = "Error occured while fetching WSDL from URL: " + wsdlURL;
                    handlerLogger.log(Level.WARNING, contextStr);
                    data = DiscoveryUtils.createErrorMessage(probeType, svcGenre, epGenre, request, contextStr, Level.WARNING);
                    proceed = false;
                }
            }
            else {
                // By-URL publishing sends no WSDL text, and the content flag is false.
                data = DiscoveryUtils.createDiscoveryMessage(probeType, svcGenre, epGenre, null, wsdlURL, false, mgmtRequested, props);
            }
        }
        DiscoveryHelper.sendMessage(discovery, data);
        return proceed;
    }

    protected String rectifyWsdlContent(String wsdlContent,
                                        MTOMessageContext mtoMessageContext)
    {
        // Reads the value of the first targetNamespace attribute and uses it as the service
        // namespace only when the context has none. The cast requires the context to be an
        // Axis2SimpleMessageContext.
        String namespaceToken = "targetNamespace=\"";
        int start = wsdlContent.indexOf(namespaceToken) + namespaceToken.length();
        int end = wsdlContent.indexOf("\"", start);
        String origTargetNamespace = wsdlContent.substring(start, end);
        if (mtoMessageContext.getServiceNamespace() == null) {
            ((Axis2SimpleMessageContext) mtoMessageContext).setServiceNamespace(origTargetNamespace);
        }

        wsdlContent = rectifyEndpoints(wsdlContent);
        // Handles outputs that reference a message named "null". Passing -1 for both indexes makes
        // addEmptyMessagePart insert a definition of that message just before the first portType,
        // replacing nothing.
        wsdlContent = addEmptyMessagePart(wsdlContent, "null", -1, -1);
        wsdlContent = handleEmptyMessageParts(wsdlContent);

        // The contains guard is needed because convertToXMLBinding takes a substring up to indexOf
        // of the namespace, which throws when the namespace is absent.
        if (wsdlContent.contains("=\"" + HTTP_NS)) {
          wsdlContent = convertToXMLBinding(wsdlContent, HTTP_NS, true);
        }

        // Must run before the SOAP_NS step. Otherwise replacing the SOAP_NS prefix would turn
        // ".../soap12" into APXML_NS followed by "12" and leave this check unmatched.
        if (wsdlContent.contains("=\"" + SOAP12_NS)) {
          wsdlContent = convertToXMLBinding(wsdlContent, SOAP12_NS, false);
        }

        if (wsdlContent.contains("=\"" + SOAP_NS)) {
          wsdlContent = convertToXMLBinding(wsdlContent, SOAP_NS, false);
        }

        return wsdlContent;
    }

    private String rectifyEndpoints(String wsdlContent) {
        //The port elements span from the first "<wsdl:port name="
        int portsBegin = wsdlContent.indexOf("<wsdl:port name=");
        //Look for the last "</wsdl:port>" as the last one of all port elements
        int portsEnd = wsdlContent.lastIndexOf("</wsdl:port>");
        // A WSDL with no port, or with its last close tag before the first port, is returned
        // unchanged.
        if (portsBegin == -1 || portsEnd < portsBegin) {
            return wsdlContent;
        }
        String portsStr = wsdlContent.substring(portsBegin, portsEnd);

        String[] ports = portsStr.split("</wsdl:port>");
        portsStr = "";
        for(int i=0; i < ports.length; i++) {
            portsStr = portsStr + modifyAddress(ports[i])+ "</wsdl:port>";
        }

        String newPortStr = "";
        // Only the first wsdl:service is used. With no match, no extra port is added and only the
        // addresses are rebased.
        Pattern pattern = Pattern.compile("<wsdl:service name=\"[a-zA-Z0-9_$]+\"");
        Matcher matcher = pattern.matcher(wsdlContent);
        if(matcher.find()){
            String serviceName = matcher.group();
            //Extract the service name
            serviceName = serviceName.substring("<wsdl:service name=\"".length(), serviceName.length()-1);
            String endpointName = serviceName + "Endpoint";
            // Picks a name not already present as a quoted string. For service "Ping", the name is
            // "PingEndpoint", then "PingEndpoint1", "PingEndpoint2" and so on while each is taken.
            int i = 1;
            while(wsdlContent.contains("\"" + endpointName +"\"")) {
                endpointName = serviceName + "Endpoint" + i;
                i++;
            }

            // The extra port is copied from the original first port, not the rebased one, with a
            // new name and address. It is placed ahead of all rewritten ports.
            newPortStr = newPortStr + modifyNameAndAddress(ports[0], endpointName) + "</wsdl:port>";
            newPortStr = newPortStr + "\n\t\t";
        }

        return wsdlContent.substring(0, portsBegin) + newPortStr + portsStr
                + wsdlContent.substring(portsEnd + "</wsdl:port>".length());
    }

    private String handleEmptyMessageParts(String wsdlContent){
        // Repeats until a pass leaves the length unchanged. Each replacement swaps a self-closing
        // element for a longer full one, so a change always alters the length.
        while(true) {
            String modified = handleOneEmptyMessagePart(wsdlContent);
            if(modified.length() == wsdlContent.length()) {
                return wsdlContent;
            } else {
                wsdlContent = modified;
            }
        }
    }

    private String handleOneEmptyMessagePart(String wsdlContent){
        // Only the first self-closing message element is examined. If no output references it, it
        // stays as is, and later self-closing messages are not reached.
        Pattern pattern = Pattern.compile("<wsdl:message name=\"[a-zA-Z0-9_$]+\"[\\s]*/>");
        Matcher matcher = pattern.matcher(wsdlContent);
        if(matcher.find()){
            String messageName = matcher.group();
            //Extract the message name
            messageName = messageName.substring(messageName.indexOf("\"")+1, messageName.lastIndexOf("\""));
            wsdlContent = addEmptyMessagePart(wsdlContent, messageName, matcher.start(), matcher.end());
        }

        return wsdlContent;
    }

    private String addEmptyMessagePart(String wsdlContent, String messageName, int index1, int index2){
        // The optional group captures a namespace prefix including its colon. For output
        // message="tns:Foo", nullNSTag is "tns:" and the part element becomes "tns:void"; without
        // a prefix it becomes "void".
        Pattern pattern = Pattern.compile("output message=\"([a-zA-Z0-9_-]+:|)" + messageName + "\"");
        Matcher matcher = pattern.matcher(wsdlContent);
        if(matcher.find()) {
            String nullMessageStr = matcher.group();
            String nullNSTag = nullMessageStr.substring("output message=\"".length(),
                    nullMessageStr.indexOf(messageName + "\""));
            int index = wsdlContent.indexOf("<wsdl:portType name=");
            if(index1 == -1) {
                index1 = index;
            }
            if(index2 == -1) {
                index2 = index;
            }
            // Replaces the text between index1 and index2 with a full message definition. When
            // both indexes are equal, the definition is inserted without removing anything.
            wsdlContent = wsdlContent.substring(0, index1) + "<wsdl:message name=\"" + messageName +
                    "\"><wsdl:part name=\"parameters\" element=\"" + nullNSTag + "void\"/></wsdl:message>" +
                    wsdlContent.substring(index2);
        }

        return wsdlContent;
    }

    private String convertToXMLBinding(String wsdlContent, String ns, boolean addTransportElement)
    {
        // textBeforeNs ends at the attribute naming the namespace, for example `... xmlns:http`.
        // The replace then rewrites every occurrence of ns, not only that attribute.
        String textBeforeNs = wsdlContent.substring(0, wsdlContent.indexOf("=\""+ns));
        wsdlContent = wsdlContent.replace(ns, APXML_NS);

        if(addTransportElement) {

            int index1 = textBeforeNs.lastIndexOf(":");
            int index2 = textBeforeNs.lastIndexOf(" ");
            // The declared prefix is whatever follows the last ':' or ' ', whichever is later. For
            // `xmlns:http` this is "http".
            String nsTag = textBeforeNs.substring(Math.max(index1, index2) + 1);
            String[] subStrings = wsdlContent.split("<"+nsTag+":binding ");
            wsdlContent = "";
            for(int i = 0; i < subStrings.length-1; i++) {
                wsdlContent = wsdlContent + subStrings[i] + "<" + nsTag + ":binding transport=\"http://schemas.xmlsoap.org/soap/http\" ";
            }
            wsdlContent = wsdlContent + subStrings[subStrings.length-1];
        }

        return wsdlContent;
    }

    /**
     * Replace the name and address of a port
     * @param port Eg: <wsdl:port name="WSDLPingServiceHttpSoap11Endpoint" binding="apxsw:WSDLPingServiceSoap11Binding" > . <soap:address location="http://localhost:8081/axis2/services/WSDLPingService.WSDLPingServiceHttpSoap11Endpoint" />
     * @param endpointName
     * @return the port with its name and address replaced
     * Eg: <wsdl:port name="singlePingServant" binding="apxsw:WSDLPingServiceSoap11Binding" > . <soap:address location="http://localhost:7001/singlePingServant/" />
     */
    private String modifyNameAndAddress(String port, String endpointName) {
        String ret = port;

        // Only the first port name and the first location attribute are replaced.
        Pattern pattern = Pattern.compile("<wsdl:port name=\"[a-zA-Z0-9_$]+\"");
        Matcher matcher = pattern.matcher(port);
        if(matcher.find()){
            ret = port.substring(0, matcher.start()) + "<wsdl:port name=\"" + endpointName + "\"" +
                port.substring( matcher.end() );
        }

        pattern = Pattern.compile("location=\"[^\"]+\"");
        matcher = pattern.matcher(ret);
        if(matcher.find()){
            String endpointAddress = matcher.group();
            endpointAddress = endpointAddress.substring(endpointAddress.indexOf("\"")+1, endpointAddress.lastIndexOf("\""));
            // Drops everything from the last '.' and appends '/'. For example,
            // ".../services/WSDLPingService.WSDLPingServiceHttpSoap11Endpoint" becomes
            // ".../services/WSDLPingService/" before the scheme and port are rebased.
            endpointAddress = endpointAddress.substring(0, endpointAddress.lastIndexOf("."))+"/";
            endpointAddress = modifyURLWithContainerBaseAddr(endpointAddress);
            ret = ret.substring(0, matcher.start()) + "location=\"" + endpointAddress + "\"" +
                ret.substring( matcher.end() );
        }

        return ret;
    }

    private String modifyAddress(String port) {
        // Rebases only the first location value and leaves the rest of the port text as it was. A
        // port without a location is returned unchanged.
        int index = port.indexOf("location=\"");
        if(index == -1) {
            return port;
        }
        String ret = "";

        String afterLocation = port.substring(index+"location=\"".length());
        int index1 = afterLocation.indexOf("\"");
        String endpointAddress = afterLocation.substring(0, index1);

        endpointAddress = modifyURLWithContainerBaseAddr(endpointAddress);
        ret = ret + port.substring(0, index) + "location=\"" + endpointAddress + afterLocation.substring(index1);

        return ret;
    }

    protected String getWsdlURL( IRequestMessage request ) {
        // For path ".../services/Ping/echo/" and service "Ping", trailing slashes are trimmed
        // first. The path is then cut after the last "/Ping", giving ".../services/Ping?wsdl". If
        // the service name is absent from the path, the whole trimmed path is kept.
        String epAddress = request.getRequestPath();

        String sName = request.getServiceName();
        // Trim trailing '/' characters from the request path.
        while (epAddress.endsWith("/")) {
            epAddress = epAddress.substring(0, epAddress.length() - 1);
        }

        // now chop off anything after the servicename if present.
        if (epAddress != null && !epAddress.endsWith("/" + sName)) {
            // look for the servicename and chop up to that point
            int index = epAddress.lastIndexOf("/" + sName);
            if (index != -1) {
                epAddress = epAddress.substring(0, index + ("/" + sName).length());
            }
        }

        return epAddress + "?wsdl";
    }

    private Axis2SimpleMessageContext createSimpleMessageContext( AxisBootstrapMessageContext msgContext,
                                                                  InvocationInfo invocationInfo ) {
        Axis2SimpleMessageContext simpleMessageContext = new Axis2SimpleMessageContext();

        String endpointAddress = msgContext.getEndpointAddress();
        // Only server-side addresses are rebased onto the container; client calls keep the address
        // they used.
        if(!msgContext.isClient()){
            endpointAddress = modifyURLWithContainerBaseAddr(endpointAddress);
        }
        try{
            // If canonicalization fails, the failure is logged and the address from the previous
            // step is kept.
            endpointAddress = UriCanonicalizer.canonicalize(endpointAddress);
        }catch (Exception ex){
            getLogger().log(Level.WARNING,"have exception while calling UriCanonicalizer.canonicalize. ", ex);
        }

        simpleMessageContext.setEndpointAddress(endpointAddress);
        simpleMessageContext.setFrontEndAddress(msgContext.getFrontEndAddress());

        simpleMessageContext.setSoapAction(msgContext.getSoapAction());
        simpleMessageContext.setServiceName(invocationInfo.serviceName);
        simpleMessageContext.setOperationName(invocationInfo.operationName);
        simpleMessageContext.setServiceNamespace(invocationInfo.serviceNamespace);
        simpleMessageContext.setEndpointName(msgContext.getEndpointName());
        simpleMessageContext.setOperationNamespace(invocationInfo.operationNamespace);
        simpleMessageContext.setTransportProtocol("HTTP");
        // copy the servlet request details when a servlet request is present
        if ( !msgContext.getIsNullServletRequest() ) {
            HttpServletRequestImpl servletReq = new HttpServletRequestImpl();
            servletReq.setHeaderAuthorization( msgContext.getHeaderAuthorization());
            servletReq.setRemoteAddr(msgContext.getRemoteAddr());
            servletReq.setMethod( msgContext.getMethod() );
            simpleMessageContext.setServletRequest( servletReq );
        }

        simpleMessageContext.setApplicationProtocol(msgContext.getApplicationProtocol());
        simpleMessageContext.setClient(msgContext.isClient());
        simpleMessageContext.setOneway(invocationInfo.isOneWay);

        return simpleMessageContext;
    }

    private String modifyURLWithContainerBaseAddr(String addr){
        if (handlerLogger.isLoggable(Level.FINEST))
        {
            handlerLogger.log( Level.FINEST, "Initial URL: " + addr);
        }

        HostPort hp;
        try
        {
            // If the container is not ready, the failure is logged as SEVERE and the address is
            // returned unchanged.
            hp = Utils.getBaseAddress();
            if (handlerLogger.isLoggable(Level.FINEST))
            {
                handlerLogger.log( Level.FINEST, "Container base URL: " + hp.toString());
            }

            // in order to have url returned with container address we  have
            //to replace the port number of given url with corresponding port number
            //of agent so call following function
            addr = modifyBasePort(addr, hp.getScheme(), hp.getPort());
            if (handlerLogger.isLoggable(Level.FINEST))
            {
                handlerLogger.log( Level.FINEST, "Modified URL: " + addr);
            }
         } catch (ContainerNotReadyException e)
         {
            handlerLogger.log(Level.SEVERE, "Unable to get container information.", e);
            }

        return addr;
    }
    /**
     * Method does the job of replacing port number of original URL with
     * that of the agent.
     * @param url
     * @param proto
     * @param port
     * @return
     */
    private String modifyBasePort(String url, String proto, int port ) {
        // method fetches the hostname from url
        int hostStart = url.indexOf("://") + 3;
        int pathStart = url.indexOf('/', hostStart);
        if (pathStart == -1) {
            pathStart = url.length();
        }
        String host = url.substring(hostStart, pathStart);
        int portStart = host.lastIndexOf(":");
        if (portStart != -1) {
            host = host.substring(0, portStart);
        }
        StringBuffer newUrl = new StringBuffer(url.length() + proto.length() + host.length() + 5 );
        newUrl.append(proto).append("://");
        newUrl.append(host).append(":").append(port);
        // When the URL has no path, pathStart equals the length and nothing more is appended.
        newUrl.append(  url, pathStart, url.length());
        return newUrl.toString();
    }

    // Creates the request message
    @Override
    protected IRequestMessage createRequestMessage( InvocationInfo info, PreprocessorContext requestPContext) throws Throwable {
        // The context built here is stored in info under "MESSAGE_CONTEXT_WRAPPER". The message id
        // is drawn from the agent configuration for the current detection mode.
        AxisBootstrapMessageContext msgContext = (AxisBootstrapMessageContext)info.get("Axis2BootstrapMessageContext");
        Axis2SimpleMessageContext mtoMessageContext = createSimpleMessageContext(msgContext, info);
        info.put( "MESSAGE_CONTEXT_WRAPPER", mtoMessageContext);
        MessageServiceBase service = (MessageServiceBase)info.getService();
        AgentConfigurationBase agentConfig = service.getAgentConfiguration();

        DetectionMode detectionMode = getDetectionMode( info );
        IRequestMessage request = new Axis2RequestMessage( mtoMessageContext, EndpointGenre.AXIS2,
                                                                   agentConfig.getNextMessageId( detectionMode ),getDetectionMode( info ),
                                                                   info.interactionId,info.clientInteractionId);
        String reqMsgString = msgContext.getMessageString();
        String header = msgContext.getSoapHeader();

        // Same truncation as in createResponseOrFaultMessage, but with false as the last argument.
        if (header != null)
        {
            reqMsgString = ContentUtils.getTruncated(header, info.operationName, info.operationNamespace,
                    "SOAP1.2".equals(msgContext.getApplicationProtocol()), false);

            if(handlerLogger.isLoggable(Level.FINEST))
            {
                handlerLogger.log( Level.FINEST, "Message is truncated since it is beyond size limit" );
            }
        }

        if(reqMsgString != null) {
            ((Axis2RequestMessage)request).setContent(reqMsgString);
        }

        // The discovery identifier is derived by the same getWsdlURL that doDiscovery uses to
        // fetch the WSDL.
        info.setDiscoveryIdentifier(getWsdlURL(request));

        return request;
    }
}
