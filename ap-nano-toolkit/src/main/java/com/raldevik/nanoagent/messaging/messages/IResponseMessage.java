package com.raldevik.nanoagent.messaging.messages;

import com.raldevik.nanoagent.messaging.DetectionMode;

/**
 * Response side of a message. In BasicResponseMessage the end time is fixed at construction, and
 * setMessageContent rejects null content.
 */
public interface IResponseMessage extends IMessage {

    /**
     * Set the specified client message content.
     *
     * @param content The AgentContent of this message.
     */
    void setMessageContent(IMessageContent content);
    

    long getEndTime();
    
    /**
     * Set the message Id for this response message
     */
    public void setMessageId(String msgId);
    
    /**
     * Set service name
     */
    public void setServiceName(String serviceName);
    
    /**
     * Set service name space
     */
    public void setServiceNamespace(String serviceNamespace);
    
    /**
     * Set operation
     */
    public void setOperation(String operation);
    
    /**
     * Set operation namespace
     */
    public void setOperationNamespace(String operationNamespace);
    
    /**
     * Set interactionId
     */
    public void setInteractionId(String id);
    
    /**
     * Set clientInteractionId
     */
    public void setClientInteractionId(String id);
    
    /**
     * set detection Mode
     */
    public void setDetectionMode(DetectionMode mode);



    // Response status, request path, target, fault and application protocol accessors
    public void setResponseStatus(String statusCode);
    /**
     * In BasicResponseMessage this is an empty string, not null, until a status is set.
     */
    public String getResponseStatus();
    public void setRequestPath(String requestPath);
    public String getRequestPath();
    public void setTargetURL(String targetURL);
    public String getTargetURL();
    public void setTargetProtocol(String targetProtocol);
    public String getTargetProtocol();
    public void setIsFault(boolean isFault);
    /**
     * False until setIsFault is called.
     */
    public boolean getIsFault();
    public void setApplicationProtocol(String applicationProtocol);
    public String getApplicationProtocol();

}
