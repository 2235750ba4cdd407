package com.raldevik.nanoagent.bi.messages;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.java.messages.JavaRequestMessage;
import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.util.nanoagent.EndpointGenre;

/**
 * Represents a BI Java request message sent by the agent to the observation
 * server. This is the base class of intercepted vanilla
 * (e.g. non-JMS, non-HTTP) Java calls.
 */
public class BIRequestMessage extends JavaRequestMessage {

    /**
     * Constructs the request message object.
     *
     * @param info          the InvocationInfo for the intercepted call
     * @param genre         the BIP java Service Genre
     * @param config        the AgentConfigurationBase
     * @param caller        the CallerDependencyInfo
     * @param clientAddress the identifier of the client
     * @param interactionId the interaction ID
     * @param clientInteractionId the client's interaction ID
     * @param mode          the detection mode
     * @param requestPath   the request path
     * @param requestUri    the request URI
     */
    public BIRequestMessage(InvocationInfo info, EndpointGenre genre,
                            AgentConfigurationBase config, CallerDependencyInfo caller,
                            String clientAddress, String interactionId, String clientInteractionId,
                            DetectionMode mode, String requestPath, String requestUri) {
        // The superclass builds the Java request from the InvocationInfo and the caller details.
        super(info, genre, config, caller, clientAddress, interactionId,
                clientInteractionId, mode, requestPath, requestUri);
        // The service name from the InvocationInfo replaces whatever the superclass derived, so
        // BIP calls report the intercepted service name.
        serviceName = info.serviceName;
    }

}
