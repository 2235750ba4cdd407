package com.raldevik.nanoagent.bw.messages;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bw.bootstrap.BWConsts;
import com.raldevik.nanoagent.bw.bootstrap.BWUtils;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.messages.BasicRequestMessage;
import com.raldevik.nanoagent.messaging.messages.MessageContentBase;
import com.raldevik.nanoagent.messaging.messages.WebMethod;
import com.raldevik.nanoagent.utils.ByteUtils;
import com.raldevik.nanoagent.utils.HostPort;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.wsdl.SOAPBinding1_1;

/**
 * Request of a process activity. The names come from the invocation info, the body is the activity's
 * XML wrapped in an element named after the operation, in the service namespace; an HTTP activity's
 * request keeps its method, any other is a POST.
 */
public class BWRequestMessage extends BasicRequestMessage {

    public BWRequestMessage(InvocationInfo info, EndpointGenre genre, AgentConfigurationBase config,
                            CallerDependencyInfo caller, DetectionMode mode, String requestPath, String xml) {
        super(genre, config.getNextMessageId(mode));
        this.mode = mode;
        operationName = info.operationName;
        operationNamespace = info.serviceNamespace;
        serviceName = info.serviceName;
        serviceNamespace = info.serviceNamespace;
        interactionId = info.interactionId;
        clientInteractionId = info.clientInteractionId;
        clientAddress = HostPort.getLocalIPAddress();
        contentType = "text/xml";
        protocol = "RaldeVikObservedMessage";
        applicationProtocol = SOAPBinding1_1.SOAP_APP_PROTOCOL_NAME;
        method = info.get(BWConsts.HTTP_METHOD) != null ? WebMethod.valueOf((String) info.get(BWConsts.HTTP_METHOD))
                : WebMethod.POST;
        soapAction = "";
        this.requestPath = requestPath;
        requestUri = requestPath;
        reqIsOneway = info.isOneWay;

        setShouldCollectMessages(config, caller);
        if (shouldCollectMessages()) {
            String body = BWUtils.wrapAsSoapMessage(xml, serviceNamespace, operationName);
            content = new MessageContentBase(ByteUtils.getBytesFromString(body, "UTF-8"), "UTF-8");
        }
        addMessageHeader("ap:soapify", "true");
    }
}
