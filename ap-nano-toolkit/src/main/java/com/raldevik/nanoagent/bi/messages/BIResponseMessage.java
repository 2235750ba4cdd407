package com.raldevik.nanoagent.bi.messages;

import com.raldevik.nanoagent.java.messages.JavaResponseMessage;
import com.raldevik.util.nanoagent.EndpointGenre;

import java.util.Map;

/**
 * Represents a BI response message sent by the agent to the observation
 * server.
 */
public class BIResponseMessage extends JavaResponseMessage {

    /**
     * Everything is passed through; getMsgContent decides whether the superclass captures the
     * result as content.
     */
    public BIResponseMessage(String operationName, String operationNamespace,
                             Object result, EndpointGenre genre, Map extensionProps,
                             boolean getMsgContent) {
        super(operationName, operationNamespace, result, genre,
                extensionProps, getMsgContent);
    }

}
