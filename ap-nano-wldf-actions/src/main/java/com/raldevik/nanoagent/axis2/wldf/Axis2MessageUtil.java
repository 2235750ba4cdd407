package com.raldevik.nanoagent.axis2.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.jaxrpc.axis.AxisBootstrapMessageContext;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axiom.soap.SOAPFaultNode;
import org.apache.axiom.soap.SOAPHeader;
import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.OperationClient;
import org.apache.axis2.client.Options;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.context.OperationContext;
import org.apache.axis2.description.AxisEndpoint;
import org.apache.axis2.description.AxisOperation;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.description.OutOnlyAxisOperation;
import org.apache.axis2.description.RobustOutOnlyAxisOperation;
import org.apache.axis2.transport.http.HTTPConstants;
import org.apache.axis2.util.JavaUtils;

/**
 * This class deals with pulling information out of the Axis 2.x soap libraries
 */
public class Axis2MessageUtil {

    // //////////////////////////////////////////////////////////////////////////////////////////
    // SERVER
    // //////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Inspect the AxisContext object passed to handleInvocationRequest and
     * extract info necessary to identify the service, endpoint and operation
     * involved. This server version of this function is used when the service
     * is invoked and the server is waiting for a response.
     */
    public static AxisBootstrapMessageContext handleServerRequest(Object msgContext, InvocationInfo invocationInfo)
        throws Exception {
        AxisBootstrapMessageContext bootstrapContext = new AxisBootstrapMessageContext();

        MessageContext axisContext = (MessageContext) msgContext;

        AxisService axisSvc = axisContext.getAxisService();
        Options options = axisContext.getOptions();
        SOAPEnvelope soapEnvelope = axisContext.getEnvelope();

        AxisOperation axisOp = axisContext.getAxisOperation();
        QName qName = axisOp.getName();
        String oName = qName.getLocalPart();
        String oNamespace = qName.getNamespaceURI();

        // An operation name such as "urn:echo" is reported as "echo"; the namespace keeps its
        // original value.
        if(oName.startsWith("urn:")) {
            oName = oName.substring(4);
        }

        // This request may be null; on some server types the checks below can also clear it, and
        // then no transport details are copied.
        HttpServletRequest httpReq = (HttpServletRequest) axisContext.getProperty("transport.http.servletRequest");
        String eName = null;
        String endPointAddress = null;

        // find the endpoint for this operation
        AxisEndpoint endpoint = (AxisEndpoint) axisContext.getProperty("endpoint");
        if(endpoint != null) {
            eName = endpoint.getName();
            endPointAddress = endpoint.getEndpointURL();
        }
        else {
            // We couldn't find an endpoint, use the full request
            try {
                // A null request or an unreadable URL lands in the catch below, so the addressing
                // target from the options is used instead.
                endPointAddress = httpReq.getRequestURL().toString();
                // A request URL whose host reads "null" is replaced by the addressing target.
                if(endPointAddress.startsWith("http://null")) {
                    endPointAddress = options.getTo().getAddress();
                }
            }
            catch(Exception e) {
                // Fall back to the addressing target if the request URL can't be read
                endPointAddress = options.getTo().getAddress();
            }

            // strip off url parameters if some exist
            int index = endPointAddress.indexOf("?");
            if(index != -1) {
                endPointAddress = endPointAddress.substring(0, index);
            }

            // ensure consistent formatting of the endpoint address
            // to do this we must allow for the fact that the address
            // may or may not contain a trailing / and may, or may not
            // also have a operation name appended to it
            if(!endPointAddress.endsWith("/")) {
                endPointAddress += "/";
            }

            if(endPointAddress.endsWith("/" + oName + "/")) {
                index = endPointAddress.lastIndexOf("/" + oName + "/");
                endPointAddress = endPointAddress.substring(0, index + 1);
            }

            // find the endpoint for this operation
            endpoint = findEndpoint(soapEnvelope, axisSvc);
            eName = endpoint == null ? null : endpoint.getName();
        }

        // Save the ServiceProvider name
        String sName = axisSvc.getName();

        String sNamespace = axisSvc.getTargetNamespace();

        // For this one request class, probe the request first; if either call throws, treat the
        // request as absent so the header, address and method copies below are skipped.
        if(httpReq != null && "com.ibm.ws.webcontainer.srt.SRTServletRequest".equals(httpReq.getClass().getName())) {
            try {
                httpReq.getRemoteAddr();
                httpReq.getMethod();
            }
            catch(Exception e) {
                httpReq = null;
            }
        }
        
        // Both server and client paths always report "XML" as the application protocol.
        String protocol = "XML";

        bootstrapContext.setEndpointAddress(endPointAddress);
        bootstrapContext.setEndpointName(eName);
        bootstrapContext.setApplicationProtocol(protocol);
        bootstrapContext.setClient(false);

        // copy the transport details when a servlet request is available
        if(null != httpReq) {
            bootstrapContext.setIsNullServletRequest(false);

            bootstrapContext.setHeaderAuthorization(httpReq.getHeader("Authorization"));
            bootstrapContext.setRemoteAddr(httpReq.getRemoteAddr());
            bootstrapContext.setMethod(httpReq.getMethod());
        }

        bootstrapContext.setSoapAction(axisContext.getSoapAction());
        bootstrapContext.setSMsg(null);
        bootstrapContext.setAxisContext(axisContext);

        // Service identity comes from the AxisService and operation identity from the
        // AxisOperation, not from the endpoint.
        invocationInfo.serviceName = sName;
        invocationInfo.serviceNamespace = sNamespace;

        invocationInfo.operationName = oName;
        invocationInfo.operationNamespace = oNamespace;

        // The client path stores its context under the same key, so consumers need not know which
        // side produced it.
        invocationInfo.put("Axis2BootstrapMessageContext", bootstrapContext);

        return bootstrapContext;

    }
    
    public static AxisBootstrapMessageContext handleServerResponse(Object msgContext, AxisBootstrapMessageContext bootstrapContext, Boolean collectMsgs, int msgSizeLimit,
                                                             Throwable t) throws Exception {
        // The fault flag can only be raised from here on; the context check below never clears a
        // flag set because of a throwable.
        if(t != null) {
            bootstrapContext.setFault(true);
        }

        // Reset the collected content, so values from an earlier step never appear to belong to
        // this response.
        bootstrapContext.setMessageString(null);
        bootstrapContext.setSoapHeader(null);
        if(msgContext != null) {
            MessageContext axisContext = (MessageContext) msgContext;
            bootstrapContext.setAxisContext(axisContext);

            boolean isFault = axisContext.isFault();

            if(bootstrapContext.isFault() == false) {
                // isFault may have been set to true by an exception path that doesn't indicate a fault
                // if so we shouldn't set it to false here
                bootstrapContext.setFault(isFault);
            }
        }

        if(collectMsgs) {
            if(t != null) {
                if(t instanceof org.apache.axis2.AxisFault) {
                    org.apache.axis2.AxisFault axisFault = (org.apache.axis2.AxisFault) t;

                    // This is the fallback text, with the fault message wrapped in CDATA. The
                    // fault node value is preferred when present.
                    String faultMessage = "<Exception><![CDATA[" + axisFault.getMessage() + "]]></Exception>";

                    String soapFault = null;

                    SOAPFaultNode soapFaultNode = axisFault.getFaultNodeElement();
                    if(soapFaultNode != null) {
                        soapFault = soapFaultNode.getNodeValue();
                    }

                    if(soapFault != null) {
                        bootstrapContext.setMessageString(soapFault);
                    }
                    else {
                        bootstrapContext.setMessageString(faultMessage);
                    }
                }
                else {
                    bootstrapContext.setMessageString(t.getMessage());
                }

            }

            // Because fault text may already be set, this call leaves the body alone in that case.
            // It only reads the envelope when nothing was collected.
            getSoapMessageInfo(bootstrapContext, msgSizeLimit);
        }

        return bootstrapContext;

    }

    /**
     * Find the endpoint that corresponds to a particular SOAP version
     */
    private static AxisEndpoint findEndpoint(SOAPEnvelope soapEnvelope, AxisService axisSvc) {
        // This returns null when no endpoint matches. It also returns null when reading the
        // service or envelope throws, since the exception is swallowed.
        try {
            Iterator it = axisSvc.getEndpoints().values().iterator();

            // Trailing slashes are trimmed on both sides, so a namespace ending in "/" still
            // matches the same binding version without one.
            String soapNs = soapEnvelope.getNamespace().getNamespaceURI();

            // Trim trailing /'s from the namespace
            while(soapNs.endsWith("/"))
                soapNs = soapNs.substring(0, soapNs.length() - 1);

            // Try to find a matching SOAP endpoint
            while(it.hasNext()) {
                AxisEndpoint axisEp = (AxisEndpoint) it.next();
                // get the Soap version of this endpoint
                String axisEpSoapVer = (String) axisEp.getBinding().getProperty("wsoap:version");

                // Endpoints whose binding has no SOAP version are skipped in this pass and can
                // still be chosen by the HTTP pass.
                if(axisEpSoapVer == null)
                    continue;

                // Trim trailing /'s from the namespace
                while(axisEpSoapVer.endsWith("/"))
                    axisEpSoapVer = axisEpSoapVer.substring(0, axisEpSoapVer.length() - 1);

                // we found the right endpoint
                if(soapNs.equals(axisEpSoapVer)) {
                    return axisEp;
                }
            }

            // If the SOAP binding didn't work re-iterate looking for any HTTP binding
            it = axisSvc.getEndpoints().values().iterator();

            // Fallback: take the first endpoint, in map iteration order, whose binding declares an
            // HTTP method.
            while(it.hasNext()) {
                AxisEndpoint axisEp = (AxisEndpoint) it.next();
                if(axisEp.getBinding().getProperty("whttp:method") != null) {
                    return axisEp;
                }
            }
        }
        catch(Exception e) {
        }

        return null;
    }

    public static void getSoapMessageInfo(AxisBootstrapMessageContext bootstrapContext, int msgSizeLimit) throws Exception {

        MessageContext axisContext = (MessageContext) bootstrapContext.getAxisContext();

        // If the body of the message has not already been gathered into the messageString
        // member variable then gather it now.
        if(bootstrapContext.getMessageString() == null) {
            SOAPEnvelope soapEnvelope = axisContext.getEnvelope();

            if(soapEnvelope != null) {
                String messageContent = soapEnvelope.getBody().toString();

                // trim off the enclosing body element tags
                messageContent = messageContent.substring(messageContent.indexOf(">") + 1, messageContent.lastIndexOf("<"));

                // At or under the limit the body text is kept. Over the limit the body is dropped
                // and only the header is recorded, with "" when the envelope has none.
                if(messageContent.length() <= msgSizeLimit) {
                    bootstrapContext.setMessageString(messageContent);
                }
                else {
                    // get the soapheader from the envelope
                    SOAPHeader header = soapEnvelope.getHeader();
                    if(header != null) {
                        bootstrapContext.setSoapHeader(header.toString());
                    }
                    else {
                        bootstrapContext.setSoapHeader("");
                    }
                }
            }
        }
    }

    // //////////////////////////////////////////////////////////////////////////////////////////
    // CLIENT
    // //////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Inspect the AxisContext object passed to handleInvocationRequest and
     * extract info necessary to identify the service, endpoint and operation
     * involved. This client version of this function is used when the service
     * is invoked and the client is waiting for a response.
     */
    public static AxisBootstrapMessageContext handleClientRequest(Object param, InvocationInfo invocationInfo) throws Exception {
        OperationClient opClient = (OperationClient) param;

        AxisOperation axisOp = opClient.getOperationContext().getAxisOperation();

        QName qName = axisOp.getName();

        // find out if we are a oneway service on the client
        boolean oneway = false;
        boolean async = false;
        // An operation is one-way either when it uses the anonymous out-only names of
        // ServiceClient or when its class is an out-only operation type.
        if(ServiceClient.ANON_OUT_ONLY_OP.equals(qName) || ServiceClient.ANON_ROBUST_OUT_ONLY_OP.equals(qName)) {
            oneway = true;
        }

        if(axisOp instanceof OutOnlyAxisOperation || axisOp instanceof RobustOutOnlyAxisOperation) {
            oneway = true;
        }

        String oNamespace = qName.getNamespaceURI();

        Options options = opClient.getOptions();

        // A separate response listener makes the call asynchronous.
        if(options.isUseSeparateListener()) {
            async = true;
        }

        OperationContext oContext = opClient.getOperationContext();
        // The outgoing message context is what gets recorded on the request side. The response
        // side reads "In" instead.
        MessageContext axisContext = oContext.getMessageContext("Out");

        EndpointReference endpoint = options.getTo();
        String endPointAddress = endpoint.getAddress();

        // Only a trailing slash is normalised here; unlike the server path, no operation segment
        // is removed.
        if(!endPointAddress.endsWith("/")) {
            endPointAddress += "/";
        }

        String eName = endpoint.getName();

        axisContext.setTo(endpoint);

        // A receiver set to run on its own thread also counts as asynchronous. This can come from
        // the message property or from an explicitly true parameter.
        if(!async) {
            // a receiver invoked on a separate thread is treated as async
            if(axisContext.isPropertyTrue("messageReceiver.invokeOnSeparateThread") || (axisContext.getParameter("messageReceiver.invokeOnSeparateThread") != null && JavaUtils.isTrueExplicitly(axisContext
                .getParameter("messageReceiver.invokeOnSeparateThread").getValue()))) {
                async = true;
            }
        }

        SOAPEnvelope soapEnvelope = axisContext.getEnvelope();

        String protocol = "XML";

        // The SOAP action serves as the operation name. Without one, the first body child supplies
        // both the name and the namespace.
        String oName = options.getAction();

        if(oName == null) {
            // Without an action we'll use the first element beneath the body
            OMElement method = (OMElement) soapEnvelope.getBody().getFirstOMChild();

            oName = method.getLocalName();
            oNamespace = method.getNamespace().getNamespaceURI();
        }

        if(oName.startsWith("urn:")) {
            oName = oName.substring(4);
        }

        AxisBootstrapMessageContext bootstrapContext = new AxisBootstrapMessageContext();

        bootstrapContext.setEndpointAddress(endPointAddress);
        bootstrapContext.setEndpointName(eName);
        bootstrapContext.setApplicationProtocol(protocol);
        bootstrapContext.setClient(true);

        // see if this is an HttpRequest
        HttpServletRequest servletReq = (HttpServletRequest) axisContext.getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST);

        if(null != servletReq) {
            bootstrapContext.setHeaderAuthorization(servletReq.getHeader("Authorization"));
        }

        bootstrapContext.setSoapAction(axisContext.getSoapAction());

        bootstrapContext.setAxisContext(axisContext);

        invocationInfo.operationName = oName;
        invocationInfo.operationNamespace = oNamespace;

        invocationInfo.isOneWay = oneway;

        // for async client operations put this into the icontext
        if(async) {
            // The key is stored only when true, so its absence means a synchronous call.
            invocationInfo.put("AXIS2_ASYNC", async);
        }

        invocationInfo.put("Axis2BootstrapMessageContext", bootstrapContext);

        return bootstrapContext;

    }

    public static AxisBootstrapMessageContext handleClientResponse(Object param, AxisBootstrapMessageContext bootstrapContext, Boolean collectMsgs, int msgSizeLimit, Throwable t)
        throws Exception {
        if(t != null) {
            bootstrapContext.setFault(true);
        }

        // If we have a callback then it will tell us the messageContext
        // Otherwise, we can extract it from the OpClient
        MessageContext axisContext = null;
        // A callback passes the response MessageContext directly. An OperationClient yields its
        // "In" context; any other type leaves the context null.
        if(param instanceof OperationClient) {
            OperationClient opClient = (OperationClient) param;

            OperationContext oContext = opClient.getOperationContext();
            axisContext = oContext.getMessageContext("In");
        }
        else if(param instanceof MessageContext) {
            axisContext = (MessageContext) param;
        }

        bootstrapContext.setAxisContext(axisContext);

        // init the content entries to null. if we need them then calling
        // the getSoapMessageInfo method later will fill them in.
        bootstrapContext.setMessageString(null);
        bootstrapContext.setSoapHeader(null);

        // remember the fault state of the axis message context
        boolean isFault = axisContext != null && axisContext.isFault();

        // As on the server side, the response context can raise the fault flag but never clear one
        // set by a throwable.
        if(bootstrapContext.isFault() == false) {
            // isFault may have been set to true by an exception path that doesn't indicate a fault
            // if so we shouldn't set it to false here
            bootstrapContext.setFault(isFault);
        }

        if(collectMsgs) {
            if(t != null) {
                AxisFault axisFault = null;

                if(t instanceof org.apache.axis2.AxisFault) {
                    axisFault = (org.apache.axis2.AxisFault) t;

                    String faultMessage = "<Exception><![CDATA[" + axisFault.getMessage() + "]]></Exception>";

                    String soapFault = null;

                    SOAPFaultNode soapFaultNode = axisFault.getFaultNodeElement();
                    if(soapFaultNode != null) {
                        soapFault = soapFaultNode.getNodeValue();
                    }

                    if(soapFault != null) {
                        bootstrapContext.setMessageString(soapFault);
                    }
                    else {
                        bootstrapContext.setMessageString(faultMessage);
                    }
                }
                else {
                    bootstrapContext.setMessageString(t.getMessage());
                }

            }

            if(axisContext != null) {
                getSoapMessageInfo(bootstrapContext, msgSizeLimit);
            }
        }

        return bootstrapContext;

    }

}
