/*
 * Builds the request-side trace message for an invocation observed from outside. The constructor
 * copies operation, service, URI and protocol data from the observation's server info, takes the
 * start time from the request record and marks one-way calls. If a request record exists, it then
 * adds that record's fingerprint, its ECID header and, optionally, its payload. The
 * collectMessages flag is stored before the inherited shouldCollectMessages() check runs.
 */
package com.raldevik.nanoagent.sdk.messages;

import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.nanoagent.messaging.messages.BasicRequestMessage;
import com.raldevik.nanoagent.messaging.messages.IMessageContent;
import com.raldevik.nanoagent.messaging.messages.MessageContentBase;
import com.raldevik.nanoagent.messaging.messages.WebMethod;
import com.raldevik.nanoagent.sdk.MessageInfo;
import com.raldevik.nanoagent.sdk.Observation;
import com.raldevik.nanoagent.sdk.RequestBase;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ProbeType;

public class ExternalRequestMessage extends BasicRequestMessage {
    /**
     * Request record from the observation, which may be null; collectMessageContent reads it
     * without a check, so it is only called inside the non-null branch.
     */
    private MessageInfo request;
    /**
     * @param observation information about the invocation.
     * @param collectMessages indicates whether or not the content of the
     * messages should be included in the trace message.
     */
    public ExternalRequestMessage(EndpointGenre genre, 
                                  Observation observation,
                                  String clientAddress,
                                  String interactionId,
                                  String clientInteractionId,
                                  DetectionMode mode,
                                  String messageId, 
                                  boolean collectMessages) {
        super(genre, messageId);

        RequestBase req = observation.getBasicServerInfo();

        this.mode = mode;
        operationName = req.getOperationName();
        operationNamespace = req.getServiceNamespace();
        serviceName = req.getServiceName();
        serviceNamespace = req.getServiceNamespace();
        this.interactionId = interactionId;
        this.clientInteractionId = clientInteractionId;
        this.clientAddress = clientAddress;
        contentType = "text/xml";

        // The method is fixed to POST, and both the path and the URI take the same request URI.
        method = WebMethod.POST;
        requestPath = req.getRequestUri();
        requestUri = req.getRequestUri();
        protocol = observation.getBasicServerInfo().getProtocol();
        applicationProtocol = observation.getBasicServerInfo().getApplicationProtocol();
        
        request = observation.getRequest();
        if (request != null) {
            startTime = request.getTimeStamp();
        }
                
        // A one-way call that still produced a response is flagged so that the response is
        // processed as well.
        if (observation.getBasicServerInfo().isOneWay()) {
            setOneway();
            if (observation.getResponse() != null) {
                processOneWayResponse = true;
            }
        }
        
        this.collectMessages = collectMessages;

        if (request != null) {
            fingerprint = request.getFingerprint();

            String ecid = request.getEcid();
            if (ecid != null && ecid.length() > 0) {
                addECIDHeader(ecid);
            }

            if (shouldCollectMessages()) {
                content = collectMessageContent();
            }
        }
        
        // The DELEGATE probe type header is added whether or not a request record exists.
        addMessageHeader("ap:probeType", ProbeType.DELEGATE.getName()); 
    }
    
    /**
     * Overridable; turns the request payload into message content, and a null payload gives an
     * empty byte array.
     */
    protected IMessageContent collectMessageContent() {
        String payload = request.getPayload();
        byte[] bytes = payload != null ? payload.getBytes() : new byte[0];

        return new MessageContentBase(bytes, "UTF-8");
    }


}
