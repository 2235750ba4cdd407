/*
 * Carries what is recorded about a response: end time, fault flag, status text, and request path,
 * target URL and protocols kept in its own private fields. Unlike the request class it exposes
 * setters for the service, operation, interaction ids and detection mode held in BasicMessage, so
 * callers fill these in after construction. The end time is stamped once in the constructor.
 */
package com.raldevik.nanoagent.messaging.messages;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.util.ObjectUtil;
import com.raldevik.util.nanoagent.EndpointGenre;

public class BasicResponseMessage extends BasicMessage implements IResponseMessage {

    protected long endTime;
    private boolean isFault;

    public BasicResponseMessage(EndpointGenre genre){
        this(genre, null);
    }

    /**
     * End time is read at construction, so the object should be built when the response arrives;
     * the fault flag starts false.
     */
    public BasicResponseMessage(EndpointGenre genre, InvocationInfo info){
        super(genre, info);
        this.endTime = ObjectUtil.currentTimeMillis();
        this.isFault = false;
    }

    public void setMessageContent(IMessageContent content) {
        // Unlike the inherited setContent, which stores any value, this setter rejects null with
        // IllegalArgumentException.
        if(null == content) {
            throw new IllegalArgumentException(Utils.getTextNullParameter("Message Content"));
        }
        super.setContent(content);
    }

    public long getEndTime() {
        return endTime;
    }


    /**
     * No null check here, unlike the request constructor, so a response may carry no id.
     */
    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setServiceNamespace(String serviceNs) {
        this.serviceNamespace = serviceNs;
    }

    public void setOperation(String operation) {
        this.operationName = operation;
    }

    public void setOperationNamespace(String operationNs) {
        this.operationNamespace = operationNs;
    }

    public void setInteractionId(String id) {
        this.interactionId = id;
    }

    public void setClientInteractionId(String id) {
        this.clientInteractionId = id;
    }

    /**
     * Overwrites the SERVER default set by the BasicMessage constructor.
     */
    public void setDetectionMode(DetectionMode mode) {
        this.mode = mode;
    }
    /**
     * Empty rather than null until setResponseStatus is called.
     */
    private String responseStatus = "";
    private String requestPath;
    private String targetURL;
    private String targetProtocol;
    private String applicationProtocol;

    public void setResponseStatus(String respStatus) {
        this.responseStatus = respStatus;
    }

    public String getResponseStatus() {
        return responseStatus;
    }

    public void setRequestPath(String reqPath) {
        this.requestPath = reqPath;
    }

    public String getRequestPath() {
        return requestPath;
    }

    public void setTargetURL(String url) {
        this.targetURL = url;
    }

    public String getTargetURL() {
        return targetURL;
    }

    public void setTargetProtocol(String protocol) {
        this.targetProtocol = protocol;
    }

    public String getTargetProtocol() {
        return targetProtocol;
    }

    public void setIsFault(boolean faulty) {
        this.isFault = faulty;
    }

    public boolean getIsFault() {
        return isFault;
    }

    public void setApplicationProtocol(String applicationProtocol) {
        this.applicationProtocol = applicationProtocol;
    }

    public String getApplicationProtocol() {
        return applicationProtocol;
    }

    @Override
	public String toString() {
        // Only the fault flag is appended; status, path, target and protocol fields are left out
        // of the description.
        return super.toString()+" ,isFault: "+isFault;
    }
}
