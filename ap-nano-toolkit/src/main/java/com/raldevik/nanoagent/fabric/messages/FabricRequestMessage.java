package com.raldevik.nanoagent.fabric.messages;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.messages.BasicRequestMessage;
import com.raldevik.nanoagent.messaging.messages.MessageContentBase;
import com.raldevik.nanoagent.messaging.messages.WebMethod;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.wsdl.SOAPBinding1_1;

/**
 * Request of a fabric message that is no SOAP envelope (a normalized message, a record, a business
 * event): names from the invocation info, the payload text as content when messages are collected.
 */
public class FabricRequestMessage extends BasicRequestMessage {

    public FabricRequestMessage(final InvocationInfo info,
                                final EndpointGenre genre,
                                final AgentConfigurationBase configuration,
                                final CallerDependencyInfo caller,
                                final String messageId,
                                final DetectionMode mode,
                                final String requestPath,
                                final String clientAddress,
                                final String ecid,
                                final String payload) {
        super(genre, messageId);

        this.mode = mode;
        this.requestPath = requestPath;
        this.requestUri = requestPath;
        this.clientAddress = clientAddress;
        protocol = "RaldeVikObservedMessage";
        applicationProtocol = SOAPBinding1_1.SOAP_APP_PROTOCOL_NAME;
        method = WebMethod.POST;
        contentType = "text/xml";
        soapAction = "";
        operationName = info.operationName;
        operationNamespace = info.operationNamespace;
        serviceName = info.serviceName;
        serviceNamespace = info.serviceNamespace;
        interactionId = info.interactionId;
        clientInteractionId = info.clientInteractionId;
        if (info.isOneWay) {
            setOneway();
        }
        if (ecid != null) {
            addECIDHeader(ecid);
        }
        // mode and requestPath must be set before this: they decide the collection
        setShouldCollectMessages(configuration, caller);
        if (shouldCollectMessages() && payload != null) {
            content = new MessageContentBase(payload);
        }
        addMessageHeader("ap:soapify", Boolean.TRUE.toString());
    }
}
