package com.raldevik.nanoagent.jaxrs.weblogic.messages;

import com.raldevik.nanoagent.jaxrs.utils.JaxrsUtility;
import com.raldevik.nanoagent.jaxrs.weblogic.bootstrap.JaxrsInvocationInfo;
import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.messages.BasicRequestMessage;
import com.raldevik.nanoagent.messaging.messages.MessageContentBase;
import com.raldevik.nanoagent.messaging.messages.WebMethod;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.wsdl.SOAPBinding1_1;

/**
 * Request of a JAX-RS resource call, served or made with the Jersey client. The request path is the
 * resource's endpoint, the request URI its template path; the body is the collected parameters and
 * entity wrapped in an element named after the operation.
 */
public class JaxrsRequestMessage extends BasicRequestMessage {

    public JaxrsRequestMessage(JaxrsInvocationInfo info, DetectionMode detectionMode, AgentConfigurationBase config) {
        super(EndpointGenre.JAXRS, config.getNextMessageId(detectionMode));
        mode = detectionMode;
        interactionId = info.interactionId;
        clientInteractionId = info.clientInteractionId;
        fingerprint = info.interactionId;
        // a client call counts from the moment it was made, not from when its response came back
        if (detectionMode == DetectionMode.CLIENT) {
            startTime = info.clientStartTime;
        }
        requestPath = info.endpointLocation;
        requestUri = info.templateUrl;
        method = WebMethod.valueOf(info.httpMethod);
        soapAction = "";
        clientAddress = "none";
        protocol = "RaldeVikObservedMessage";
        applicationProtocol = SOAPBinding1_1.SOAP_APP_PROTOCOL_NAME;
        contentType = "text/xml";
        serviceName = info.serviceName;
        serviceNamespace = info.serviceNamespace;
        operationName = info.operationName;
        operationNamespace = info.operationNamespace;
        // a client call's messages may be collected for its caller's endpoint even where the
        // called endpoint collects none: the request then has an empty body
        if (info.needCollectMessage) {
            addMessageHeader("ap:soapify", "true");
        }
        content = new MessageContentBase(!info.needCollectMessage ? "" : JaxrsUtility.buildMessageContent(
                info.requestMessageContent, true, operationName, operationNamespace, config.getExtensionPropMap()));
    }
}
