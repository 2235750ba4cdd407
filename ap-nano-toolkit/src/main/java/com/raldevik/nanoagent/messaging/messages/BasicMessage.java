package com.raldevik.nanoagent.messaging.messages;

import com.raldevik.nanoagent.bootstrap.handlers.DMSMetrics;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.nanoagent.utils.DMSMetricUtility;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.text.TextManager;
import com.raldevik.util.tracelogging.APLogManager;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Common state for requests and responses: identity fields, a header map and DMS execution context
 * (ECID, RID, user and session id). The genre must be non-null. ECID and RID are captured once, in
 * the constructor, and only when DMS is supported.
 */
public class BasicMessage implements IMessage {
    protected static final Logger logger = APLogManager.getLogger(BasicMessage.class.getName());
    private static final TextManager errors = com.raldevik.nanoagent.Package.errors;

    /* This is the name of the ECID user defined soap header element */
    private static final String ECID_HEADER_NAME = "oracleHeader:Oracle_ECID";

    /* This is the name of the RID user defined soap header element */
    private static final String RID_HEADER_NAME = "oracleHeader:Oracle_RID";

    // used to cache user and session id from DMSMetricElement
    private String userId = null;
    private String sessionId = null;

    protected IMessageContent content;
    protected String contentType;
    protected String messageId;

    public void setContent(IMessageContent content) {
        this.content = content;
    }
    
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Keys and values are always non-null Strings, because addMessageHeader rejects null.
     * getMessageHeaders hands out this map itself, so changes made through it show up in every
     * header getter.
     */
    private Map headers = new HashMap(32);

    protected String protocol;
    protected EndpointGenre genre;
    protected String serviceName;
    protected String serviceNamespace;
    protected String operationName;
    protected String operationNamespace;
    protected String interactionId;
    protected String clientInteractionId;
    protected DetectionMode mode;
    protected String fingerprint;
    protected String targetServiceName;

    // counts for BASIC messages are unused
    protected int summaryCount;
    protected int summaryFaultCount;

    public BasicMessage(EndpointGenre genre){
        this(genre, null);
    }

    /**
     * Defaults are assigned before the genre check, so a null genre throws with no further work
     * done. The info may be null; it is only passed on to collectDMSMetricData.
     */
    public BasicMessage(EndpointGenre genre, InvocationInfo info){
        this.interactionId = "";
        this.clientInteractionId = "";
        this.mode = DetectionMode.SERVER;
        this.fingerprint = null;

        if (genre == null) {
            throw new IllegalArgumentException(Utils.getTextNullParameter("genre"));
        }
        this.genre = genre;
        // -1 marks the counts as not applicable to basic messages.
        summaryCount = -1;
        summaryFaultCount = -1;

        //Capture ECID and RID
        if (DMSMetricUtility.supportDMS()) {
            // This runs inside the constructor. An override of collectDMSMetricData therefore
            // executes before the subclass constructor body, so it must not rely on subclass
            // fields. Failures never escape from here.
            processExecutionContext(info);
        }
    }

    // Unused for Basic Messages (only used by Summary Message)
    public int getSummaryCount() {
        return summaryCount;
    }

    // Unused for Basic Messages (only used by Summary Message)
    public int getSummaryFaultCount() {
        return summaryFaultCount;
    }
    
    public IMessageContent getMessageContent() {
        return content;
    }
    
    public String getContentType() {
        return contentType;
    }
    
    public String getMessageId() {
        return messageId;
    }

    public String getMessageHeader(String name) {
        return (String) headers.get(name);
    }
    
    public EndpointGenre getEndpointGenre() {
        return genre;
    }
    
    /**
     * Add a ECID value to the message header
     *
     * @param ecid the ECID value to be added into the message header;
     * ignored if null
     */
    public void addECIDHeader(String ecid) {
        if (ecid != null) {
            addMessageHeader(ECID_HEADER_NAME, ecid);
        }
    }
    public String getECIDHeader() {
        // This literal equals ECID_HEADER_NAME, so it returns what addECIDHeader stored, or null.
        return (String)headers.get("oracleHeader:Oracle_ECID");
    }

    /**
     * Add a Relate ID to the message header
     *
     * @param rid the RID value to be added into the message header;
     * ignored if null
     */
    public void addRIDHeader(String rid) {
        if (rid != null) {
            addMessageHeader(RID_HEADER_NAME, rid);
        }
    }

    public String getRIDHeader() {
        return (String)headers.get("oracleHeader:Oracle_RID");
    }


    /**
     * A helper method for child classes to override in order to collect
     * DMS Metric data. The default action collects the default DMS metrics.
     */
    protected DMSMetrics collectDMSMetricData(InvocationInfo info) {
        return DMSMetricUtility.processExecutionContext();
    }

    /**
     * Collect ECID, RID, user id and session id
     */
    private void processExecutionContext(InvocationInfo info) {
        // Catches Throwable so that a DMS failure never fails message construction. Anything
        // assigned before the failure stays as it is.
        try {
            DMSMetrics returnVals = collectDMSMetricData(info);
            if (returnVals != null) {
                String ecid = returnVals.getECID();
                String rid = returnVals.getRID();
                // User and session ids are cached even when null. ECID and RID reach the headers
                // only when non-null, because the add methods skip null.
                userId = returnVals.getUSERID();
                sessionId = returnVals.getSESSIONID();

                // Add the ECID to the message header if present
                addECIDHeader(ecid);
                addRIDHeader(rid);
            } else {
                if (logger.isLoggable(Level.FINEST)) {
                    logger.log(Level.FINEST, "No returnVals from DMSUtil.processExecutionContext().  Continuing without ECID.");
                }
            }
        } catch (Throwable t) {
            if (logger.isLoggable(Level.FINEST)) {
                logger.log(Level.FINEST, errors.getTextStrict("stackTrace") + com.raldevik.util.Utils.getErrorStackTrace(t));
            } else if (logger.isLoggable(Level.FINE)) {   // show error message if FINE
                logger.log(Level.FINE, errors.getTextStrict("detail-error-message", com.raldevik.util.Utils.getDetailedErrorMessage(t)));
            }
        }
    }

    /**
     * The cached values are set before the DMS call, so they are kept even if pushing them to DMS
     * throws. The error is logged, not rethrown.
     */
    public void setUserSession(String userId, String sessionId) {
        try {
            this.userId = userId;
            this.sessionId = sessionId;
            if (DMSMetricUtility.supportDMS()) {
                DMSMetricUtility.setUserSessionId(userId, sessionId);
            }
        } catch (Throwable t) {
            logger.log(Level.FINE, errors.getTextStrict("detail-error-message", com.raldevik.util.Utils.getDetailedErrorMessage(t)));
            if (logger.isLoggable(Level.FINEST)) {
                logger.log(Level.FINEST, errors.getTextStrict("stackTrace") + com.raldevik.util.Utils.getErrorStackTrace(t));
            }
        }
    }

    /**
     * Pushes the ECID to DMS only. The ECID header of this message is not changed.
     */
    public void setECID(String ecid) {
        try {
            // set the ECID in DMS
            if (DMSMetricUtility.supportDMS()) {
                DMSMetricUtility.setECID(ecid);
            }
        } catch (Throwable t) {
            logger.log(Level.FINE, errors.getTextStrict("detail-error-message", com.raldevik.util.Utils.getDetailedErrorMessage(t)));
            if (logger.isLoggable(Level.FINEST)) {
                logger.log(Level.FINEST, errors.getTextStrict("stackTrace") + com.raldevik.util.Utils.getErrorStackTrace(t));
            }
        }
    }

    public String getUserId() {
        return userId;
    }

    public String getSessionId() {
        return sessionId;
    }


    /**
     * A second value for the same name replaces the first.
     */
    public void addMessageHeader(String name, String value) {
        if (null == name) {
            throw new IllegalArgumentException(Utils.getTextNullParameter("name"));
        }
        if (null == value) {
            throw new IllegalArgumentException(Utils.getTextNullParameter("value"));
        }
        headers.put(name, value);
    }
    
    public Map getMessageHeaders() {
        return headers;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getServiceNamespace() {
        return serviceNamespace;
    }

    public String getOperation() {
        return operationName;
    }

    public String getOperationNamespace() {
        return operationNamespace;
    }

    public String getInteractionId() {
        return interactionId;
    }

    public String getClientInteractionId() {
        return clientInteractionId;
    }

    public DetectionMode getDetectionMode() {
        return mode;
    }

    /**
     * returns null unless overriden - used to link message from client to server: server service name; client calls its ip and port
     */
    public String getTargetServiceName() {
        return targetServiceName;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    @Override
	public String toString() {
        return "serviceName: "+ serviceName
                +" ,serviceNamespace: "+ serviceNamespace
                +" ,operationName: "+ operationName
                +" ,operationNamespace: " + operationNamespace
                +" ,contentType: "+ contentType
                +" ,detectionMode: "+ mode
                +", genre: "+genre
                +" ,targetServiceName: "+targetServiceName;
    }

}
