package com.raldevik.nanoagent.bpel.messages;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.messages.BasicRequestMessage;
import com.raldevik.nanoagent.messaging.messages.MessageContentBase;
import com.raldevik.nanoagent.messaging.messages.WebMethod;
import com.raldevik.nanoagent.utils.ByteUtils;
import com.raldevik.util.nanoagent.EndpointGenre;

/**
 * Request of a process engine or service bus endpoint: the names and interaction ids are those of the
 * invocation info, the body is the XML text the handler read from the host's message.
 */
public class BpelRequestMessage extends BasicRequestMessage {

    public BpelRequestMessage(EndpointGenre genre, InvocationInfo info, AgentConfigurationBase config,
                              CallerDependencyInfo caller, DetectionMode mode, String requestPath,
                              String clientAddress, String protocol, String applicationProtocol,
                              boolean oneWay, String body) {
        super(genre, config.getNextMessageId(mode));
        this.mode = mode;
        operationName = info.operationName;
        operationNamespace = info.operationNamespace;
        serviceName = info.serviceName;
        serviceNamespace = info.serviceNamespace;
        interactionId = info.interactionId;
        clientInteractionId = info.clientInteractionId;
        setRequestPath(requestPath);
        requestUri = requestPath;
        this.clientAddress = clientAddress;
        this.protocol = protocol;
        this.applicationProtocol = applicationProtocol;
        method = WebMethod.POST;
        contentType = "text/xml";
        if (oneWay) {
            setOneway();
        }
        // reads the mode, genre and request path set above
        setShouldCollectMessages(config, caller);
        if (shouldCollectMessages() && body != null) {
            content = new MessageContentBase(ByteUtils.getBytesFromString(body, "UTF-8"), "UTF-8");
        }
    }
}
