/*
 * Builds the agent's request and response messages for Apache Axis JAX-RPC calls and sends WSDL
 * discovery, all from the bootstrap context stored in the InvocationInfo under
 * "AxisBootstrapMessageContext". Each message builder copies that context into a new
 * AxisSimpleMessageContext. When both a SOAP header and a charset are present, it replaces the
 * message content with a truncated form of the header. createRequestMessage also canonicalizes the
 * service namespace, stores the wrapper under "MESSAGE_CONTEXT_WRAPPER" and sets the discovery
 * identifier. doDiscovery rewrites the WSDL's target namespaces and address locations to match the
 * context before sending it, and canonicalizeNamespaces is shared by the request path and that
 * rewrite.
 */
package com.raldevik.nanoagent.jaxrpc.axis;

import com.raldevik.nanoagent.axis2.handlers.HttpServletRequestImpl;
import com.raldevik.nanoagent.axiscommon.BaseAxisInvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.jaxrpc.axis.AxisBootstrapMessageContext;
import com.raldevik.nanoagent.context.MTOMessageContext;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.discovery.DiscoveryHelper;
import com.raldevik.nanoagent.jaxrpc.JaxRpcRequestMessage;
import com.raldevik.nanoagent.jaxrpc.JaxRpcResponseMessage;
import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.core.MessageServiceBase;
import com.raldevik.nanoagent.messaging.messages.IRequestMessage;
import com.raldevik.nanoagent.messaging.messages.IResponseMessage;
import com.raldevik.nanoagent.preprocessors.PreprocessorContext;
import com.raldevik.nanoagent.utils.ContentUtils;
import com.raldevik.util.UriCanonicalizer;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ProbeType;
import com.raldevik.util.nanoagent.ServiceGenre;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AxisInvocationHandler extends BaseAxisInvocationHandler {

    /**
     * Replacement for the scheme-and-host prefix of a target namespace that canonicalizes to the
     * same value as the endpoint address.
     */
    private static final String DEFAULT_SVC_NAMESPACE_TOKEN = "http://default.service.namespace";

    public AxisInvocationHandler() throws IllegalStateException {
        // Registers the handler under the JAXRPC endpoint genre, while the messages built below
        // are tagged EndpointGenre.AXIS.
        init(EndpointGenre.JAXRPC, ServiceGenre.WEB_SERVICE);
    }

    /**
     * Creates the request message of an invocation.
     */
    @Override
    protected IRequestMessage createRequestMessage(InvocationInfo info, PreprocessorContext requestPContext) throws Throwable {
        // Get required data from invocationInfo
        AxisBootstrapMessageContext msgContext =
                (AxisBootstrapMessageContext) info.get("AxisBootstrapMessageContext");

        // The wrapper starts with the service namespace copied unchanged from
        // info.serviceNamespace.
        AxisSimpleMessageContext mtoMessageContext =
                createSimpleMessageContext(msgContext, info);

        mtoMessageContext.setCharset(msgContext.getMessageCharset());

        // Canonicalize targetNamespace
        String origTargetNamespace = info.serviceNamespace;

        // Replaces that copied namespace with the host-stripped form when it equals the endpoint
        // address; if canonicalization throws, the copied value stays.
        canonicalizeNamespaces(mtoMessageContext, origTargetNamespace);

        // put MessageContext wrapper to DataMap
        info.put("MESSAGE_CONTEXT_WRAPPER", mtoMessageContext);

        // Caller dependency info is looked up only in CLIENT detection mode; in every other mode
        // the message is built with a null caller.
        DetectionMode detectionMode = getDetectionMode(info);
        CallerDependencyInfo from = null;
        if (detectionMode == DetectionMode.CLIENT) {
            from = getCDI(info);
        }

        MessageServiceBase service = (MessageServiceBase) info.getService();
        // The message id is drawn from the shared agent configuration per detection mode, so each
        // call here consumes one id.
        AgentConfigurationBase agentConfig = service.getAgentConfiguration();
        // create request message
        IRequestMessage request =
                new JaxRpcRequestMessage(mtoMessageContext,
                                         EndpointGenre.AXIS,
                                         agentConfig.getNextMessageId(detectionMode),
                                         getDetectionMode(info),
                                         info.interactionId,
                                         info.clientInteractionId,
                                         agentConfig,
                                         from);

        // A payload is attached only when the request has a path; otherwise the request is
        // returned without content set here.
        if (request.getRequestPath() != null) {
            // Truncate the content in case it exceeds the limit
            String reqMsgString = msgContext.getMessageString();
            String reqMsgCharset = msgContext.getMessageCharset();

            // Get SOAP Header only
            String header = msgContext.getSoapHeader();
            // With both a header and a charset, the content becomes the truncated SOAP header
            // rather than the full message. The SOAP 1.2 flag comes from an application protocol
            // equal to "SOAP1.2", and the final false marks a request.
            if (header != null && reqMsgCharset != null) {
                reqMsgString = ContentUtils.getTruncated(header, info.operationName, info.operationNamespace,
                        "SOAP1.2".equals(msgContext.getApplicationProtocol()), false);
                if (handlerLogger.isLoggable(Level.FINEST)) {
                    handlerLogger.log(Level.FINEST, "Message is truncated since it is beyond size limit");
                }
            }

            //update the payload
            if (reqMsgString != null && reqMsgCharset != null) {
                ((JaxRpcRequestMessage) request).setContent(reqMsgString.getBytes(reqMsgCharset), reqMsgCharset);
            }
        } else {
            if (handlerLogger.isLoggable(Level.FINEST)) {
                handlerLogger.log(Level.FINEST, "handleRequest ignoring null request path");
            }
        }

        // Discovery is keyed by the wrapper's endpoint address, which may be null if the bootstrap
        // context had none.
        info.setDiscoveryIdentifier(mtoMessageContext.getEndpointAddress());

        return request;
    }

    /**
     * Mirrors createRequestMessage without namespace canonicalization, caller lookup or the
     * request-path check. The truncation call passes true to mark a response.
     */
    @Override
    protected IResponseMessage createResponseOrFaultMessage(InvocationInfo info, Object result) throws Throwable {
        AxisBootstrapMessageContext msgContext =
                (AxisBootstrapMessageContext) info.get("AxisBootstrapMessageContext");

        AxisSimpleMessageContext mtoMessageContext = createSimpleMessageContext(msgContext, info);

        MessageServiceBase service = (MessageServiceBase) info.getService();
        AgentConfigurationBase agentConfig = service.getAgentConfiguration();
        IResponseMessage response = new JaxRpcResponseMessage(mtoMessageContext, EndpointGenre.AXIS, agentConfig, false);

        // Truncate the content if it exceeds the limit
        String respMsgString = msgContext.getMessageString();
        String respMsgCharset = msgContext.getMessageCharset();

        // Get SOAP Header only
        String header = msgContext.getSoapHeader();
        if (header != null && respMsgCharset != null) {
            respMsgString =
                    ContentUtils.getTruncated(header, info.operationName, info.operationNamespace,
                            "SOAP1.2".equals(msgContext.getApplicationProtocol()), true);
            if (handlerLogger.isLoggable(Level.FINEST)) {
                handlerLogger.log(Level.FINEST, "Message is truncated since it is beyond size limit");
            }
        }

        // The bytes are encoded in the bootstrap context's own charset; if either the text or the
        // charset is null, the response keeps no content from this method.
        if (respMsgString != null && respMsgCharset != null) {
            ((JaxRpcResponseMessage) response).setContent(respMsgString.getBytes(respMsgCharset), respMsgCharset);
        }

        return response;
    }

    /**
     * Handles the response of an invocation, dispatching to fault handling if the message context reports a fault
     * and to normal response handling otherwise.
     */
    @Override
    public void handleResponse(InvocationInfo info, Object result) {
        AxisBootstrapMessageContext msgContext = (AxisBootstrapMessageContext) info
                .get("AxisBootstrapMessageContext");
        // Without a bootstrap context, neither fault nor response handling runs.
        if (msgContext == null) {
            // No message context attached; nothing to handle.
            return;
        }
        // A fault always goes to fault handling with a null result, dropping the invocation
        // result.
        if (msgContext.isFault()) {
            handleFaultCommon(info, null);
        } else {
            handleResponseCommon(info, result);
        }
    }

    /**
     * Does discovery of the target and return status
     *
     * @param request      request message
     * @param mtoContext   MTOMessageContext
     * @param service      service
     */
    @Override
    protected boolean doDiscovery(IRequestMessage request, MTOMessageContext mtoContext, MessageServiceBase service) {
        boolean proceed = true;
        AgentConfigurationBase agentConfig = service.getAgentConfiguration();
        agentConfig.getDiscoveryObject();
        boolean mgmtRequested = agentConfig.getManagementRequested();
        String wsdl = ((AxisSimpleMessageContext) mtoContext).getWsdl();
        // Without a WSDL, a WARNING error message is sent and false is returned so the caller does
        // not proceed; discovery is never attempted.
        if (wsdl == null) {
            String contextStr = "Error occured, no WSDL available";
            DiscoveryHelper.sendErrorMsg(service, ProbeType.JAXRPC,
                    ServiceGenre.WEB_SERVICE, EndpointGenre.AXIS, contextStr, request,
                    Level.WARNING);
            proceed = false;
        } else {
            //Modify wsdl target namespace and endpoint address if needed.
            wsdl = modifyNamespace(wsdl, "targetNamespace[\\s]*=[\\s]*\"([^\"]*)\"", mtoContext);
            // Target namespaces are rewritten first, so the endpoint address compared here is the
            // same one canonicalizeNamespaces used.
            wsdl = modifyAddressLocation(wsdl, "address [\\s]*location[\\s]*=[\\s]*\"([^\"]*)\"", mtoContext.getEndpointAddress());
            // The namespace prefix is read from the closing definitions tag. For a WSDL ending in
            // "</wsdl:definitions>", the last "/" sits just before "wsdl:", so ns is "wsdl:" and
            // every "<service" becomes "<wsdl:service". With an unprefixed "</definitions>", ns is
            // empty and nothing changes.
            if (wsdl.contains("<service")) {
                //prefix <service> elements with the namespace prefix used by the closing definitions element
                int nsStart = wsdl.lastIndexOf("/");
                int nsEnd = wsdl.lastIndexOf("definitions>");
                // This guards against trailing text, where the last slash could fall after the
                // definitions tag or either token could be absent.
                if (nsStart != -1 && nsEnd != -1 && nsStart < nsEnd) {
                    String ns = wsdl.substring(nsStart + 1, nsEnd);
                    if (!"".equals(ns)) {
                        wsdl = wsdl.replaceAll("<service", "<" + ns + "service");
                        wsdl = wsdl.replaceAll("</service", "</" + ns + "service");
                    }
                }
            }
            // The rewritten WSDL is sent both as the message body and under the "ap:wsdlContained"
            // property; a true value for proceed is returned.
            Map<String, Object> props = new HashMap<String, Object>();
            props.put("ap:wsdlContained", wsdl);
            DiscoveryHelper.sendDiscoveryMsg(service, ProbeType.JAXRPC,
                    ServiceGenre.WEB_SERVICE, EndpointGenre.AXIS, wsdl, null,
                    true, mgmtRequested, props);
        }
        return proceed;
    }

    /**
     * The matcher scans the original content, so reassigning wsdlContent does not disturb the
     * loop. Each match also overwrites the context's service namespace, leaving the value from the
     * last match. String.replace swaps every occurrence of the original namespace text anywhere in
     * the document, not only inside the attribute.
     */
    private String modifyNamespace(String wsdlContent, String regex, MTOMessageContext mtoContext) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(wsdlContent);
        while (matcher.find()) {
            String origTargetNamespace = matcher.group(1);
            canonicalizeNamespaces((AxisSimpleMessageContext) mtoContext, origTargetNamespace);
            String targetNamespace = mtoContext.getServiceNamespace();
            if ((origTargetNamespace != null) && (targetNamespace != null) &&
                    (!targetNamespace.equals(origTargetNamespace))) {
                wsdlContent = wsdlContent.replace(origTargetNamespace, targetNamespace);
            }
        }

        return wsdlContent;
    }

    /**
     * A null endpoint leaves the WSDL untouched. Once any matched location differs from the
     * endpoint, replaceAll rewrites every match in the original content. This also collapses
     * spacing such as address  location = "x" to address location="<endpoint>". The pattern
     * requires at least one space after "address".
     */
    private String modifyAddressLocation(String wsdlContent, String regex, String endpointAddress) {
        if (endpointAddress == null) {
            return wsdlContent;
        }
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(wsdlContent);
        while (matcher.find()) {
            String origAddress = matcher.group(1);
            if ((origAddress != null) && (!origAddress.equals(endpointAddress))) {
                String replaceContent = "address location=\"" + endpointAddress + "\"";
                wsdlContent = matcher.replaceAll(replaceContent);
            }
        }
        return wsdlContent;
    }

    /**
     * Service, operation and namespace names and the one-way flag come from the invocation info.
     * Addresses, SOAP action, protocol, WSDL and charset come from the bootstrap context, and the
     * transport is always "HTTP".
     */
    private AxisSimpleMessageContext createSimpleMessageContext(AxisBootstrapMessageContext msgContext,
                                                                InvocationInfo invocationInfo) {
        // Create an instance of SimpleMessageContext for management and discovery
        AxisSimpleMessageContext simpleMessageContext = new AxisSimpleMessageContext();

        simpleMessageContext.setEndpointAddress(msgContext.getEndpointAddress());
        simpleMessageContext.setFrontEndAddress(msgContext.getFrontEndAddress());
        simpleMessageContext.setSoapAction(msgContext.getSoapAction());
        simpleMessageContext.setServiceName(invocationInfo.serviceName);
        simpleMessageContext.setOperationName(invocationInfo.operationName);
        simpleMessageContext.setServiceNamespace(invocationInfo.serviceNamespace);
        simpleMessageContext.setEndpointName(msgContext.getEndpointName());
        simpleMessageContext.setOperationNamespace(invocationInfo.operationNamespace);
        simpleMessageContext.setTransportProtocol("HTTP");
        if (!msgContext.getIsNullServletRequest()) {
            HttpServletRequestImpl servletReq = new HttpServletRequestImpl();
            servletReq.setHeaderAuthorization(msgContext.getHeaderAuthorization());
            servletReq.setRemoteAddr(msgContext.getRemoteAddr());
            servletReq.setMethod(msgContext.getMethod());
            simpleMessageContext.setServletRequest(servletReq);
        }
        simpleMessageContext.setApplicationProtocol(msgContext.getApplicationProtocol());
        simpleMessageContext.setClient(msgContext.isClient());
        simpleMessageContext.setWsdl(msgContext.getWsdl());
        simpleMessageContext.setCharset(msgContext.getMessageCharset());
        simpleMessageContext.setOneway(invocationInfo.isOneWay);
        return simpleMessageContext;
    }

    private void canonicalizeNamespaces(AxisSimpleMessageContext mtoContext, String origTargetNamespace) {
        try {
            String targetNamespace = origTargetNamespace;
            String canonicalizedTargetNS = UriCanonicalizer.canonicalize(targetNamespace);
            String endPointAddress = UriCanonicalizer.canonicalize(mtoContext.getEndpointAddress(),
                    true,
                    false,
                    true,
                    true);
            // Attempt to handle cases where the targetNamespace may be set to the endpoint address, which does
            // not really make sense semantically but is allowed by many SOAP engines.
            if ((canonicalizedTargetNS != null) && canonicalizedTargetNS.equals(endPointAddress)) {
                String protocolToken = "://";
                int hostStart = targetNamespace.indexOf(protocolToken) + protocolToken.length();
                int hostEnd = targetNamespace.indexOf("/", hostStart);
                if (hostEnd == -1) {
                    hostEnd = targetNamespace.length();
                }
                // Namespace: e.g., http://host:9920/contextroot/target.wsdl
                // The scheme and host part (http://host:9920) is replaced by the default service namespace token
                targetNamespace =
                        targetNamespace.replaceFirst(targetNamespace.substring(0, hostEnd),
                                DEFAULT_SVC_NAMESPACE_TOKEN);
            }
            // Stores the original, uncanonicalized namespace unless the endpoint-address case
            // rewrote it.
            mtoContext.setServiceNamespace(targetNamespace);
        } catch (URISyntaxException e) {
            // On failure the context keeps whatever service namespace it had before, and the
            // warning includes the original value.
            handlerLogger.log(Level.WARNING, "Apache Axis Observer failed to canonicalize targetNamespace:"
                                                   + origTargetNamespace, e);
        }
    }
}
