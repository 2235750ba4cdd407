package com.raldevik.nanoagent.messaging.messages;

import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.util.nanoagent.EndpointGenre;

import java.util.Map;

/**
 * Read side of every message. In BasicMessage the genre is never null, header values are non-null
 * Strings, and ECID and RID are plain entries of the header map. The summary counts apply only to
 * summary messages, and basic messages report -1 for both. getTargetServiceName returns null
 * unless a subclass sets it.
 */
public interface IMessage {

    /**
     * Get the AgentContent for this message.
     *
     * @return The AgentContent for this message
     */
    public IMessageContent getMessageContent();
    
    /**
     * Get the type of message contained. 
     *
     * @return The content type of the message.
     */
    public String getContentType();
    
    /**
     * Get the id of this message - both requests and responses may be
     * assigned an id.
     *
     * @return The message identifier
     */
    public String getMessageId();
    
    /**
     * Get the specified headers element or null if not in headers.
     *
     * @param name The name of the value to get.
     * @return The value for the name or null if not present.
     */
    String getMessageHeader(String name);

    /**
     * Adds the specified name/value to the headers.
     *
     * @param name The name of the element to add.
     * @param value The value of the element to add.
     */
    void addMessageHeader(String name, String value);

    /**
     * Get the headers for this Message.
     *
     * @return The Headers for this message.
     */
    Map getMessageHeaders();
    
    /**
     * Get the protocol associated with this message.
     * @return The protocol associated with this message
     */
    public String getProtocol();
    
    /**
     * Get the EndpointGenre associated with this message.
     *
     * @return The EndpointGenre associated with this message
     */
    public EndpointGenre getEndpointGenre();
    
    /**
     * Get service name
     */
    public String getServiceName();
    
    /**
     * Get service namespace
     */
    public String getServiceNamespace();
    
    /**
     * Get the operation of this message
     */
    public String getOperation();
    
    /**
     * Get the operation namespace for this message
     */
    public String getOperationNamespace();
    
    /**
     * Get interactionId
     */
    public String getInteractionId();
    
    /**
     * Get client interaction id
     */
    public String getClientInteractionId();
    
    /**
     * Get the detection mode of this message
     */
    public DetectionMode getDetectionMode();
    
    /**
     * Get target service name
     */
    public String getTargetServiceName();
    
    /**
     * Get fingerprint
     */
    public String getFingerprint();

    /**
     * Get ECID
     */
    public String getECIDHeader();

    /**
     * Get RID
     */
    public String getRIDHeader();

    /**
     * Get summary count
     */
    public int getSummaryCount();

    /**
     * Get summary fault count
     */
    public int getSummaryFaultCount();
}
