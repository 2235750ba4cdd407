/*
 * Holds the string and integer constants the messaging code shares. These are protocol names, the
 * standard JMS header names, and property keys in an ap: namespace for message, description,
 * management, routing and summary data. They also include header-prefix strings and paired numeric
 * and text codes for log entry types. Nothing is computed here; DataHolder, for one, reads the
 * entry-type and request-id keys from its property map. A constant's name and its key text do not
 * always agree, so code should refer to the constant rather than retype or guess the string.
 */
package com.raldevik.nanoagent.messaging.core;

/**
 * Constants for message
 *
 */
public final class MessageConstants {

    /**
     * Constants for protocols
     */
    public static final String PROTOCOL_HTTP        = "HTTP";
    /**
     * Protocol names are plain uppercase words, while most property keys below carry an ap:
     * prefix.
     */
    public static final String PROTOCOL_JMS         = "JMS";

    //Constants for message content
    public static final String DEFAULT_MEDIA_TYPE         = "text/xml";

    /**
     * Constants for set of JMS properties aka JMS headers
     */
    public static final String JMS_HEADER_CORRELATION_ID  = "JMSCorrelationID";
    /**
     * These match the standard JMS message header field names.
     */
    public static final String JMS_HEADER_DELIVERY_MODE   = "JMSDeliveryMode";
    public static final String JMS_HEADER_DESTINATION     = "JMSDestination";
    public static final String JMS_HEADER_EXPIRATION      = "JMSExpiration";
    public static final String JMS_HEADER_MESSAGE_ID      = "JMSMessageID";
    public static final String JMS_HEADER_PRIORITY        = "JMSPriority";
    public static final String JMS_HEADER_REDELIVERED     = "JMSRedelivered";
    public static final String JMS_HEADER_REPLY_TO        = "JMSReplyTo";
    public static final String JMS_HEADER_TIMESTAMP       = "JMSTimestamp";
    public static final String JMS_HEADER_TYPE            = "JMSType";

    /**
     * Constants for few observer properties of
     * the request and response message
     */
    public static final String MSG_ENTRY_TYPE              = "ap:entryType";
    public static final String MSG_PROP_CONTAINER_BASE_ADDR= "ap:containerBaseAddress";
    public static final String MSG_PROP_CONTAINER_DELEGATE = "ap:containerDelegate";
    public static final String MSG_PROP_CLIENT_ADDRESS     = "ap:clientAddress";
    public static final String MSG_PROP_DEBUG_SEQ_ID       = "ap:debugSeqID";
    /**
     * Compare with DEFAULT_MEDIA_TYPE above, which is a media-type value, not a property key.
     */
    public static final String MSG_PROP_MEDIA_TYPE         = "ap:mediaType";
    public static final String MSG_PROP_MESSAGE_TIME       = "ap:messageTime";
    public static final String MSG_PROP_METHOD             = "ap:method";
    public static final String MSG_PROP_PROTOCOL           = "ap:protocol";
    public static final String MSG_PROP_QUERY_STRING       = "ap:queryString";
    /**
     * DataHolder.getRequestResponse passes this property's value as the request id of the combined
     * log entry it unpacks.
     */
    public static final String MSG_PROP_REQUEST_ID         = "ap:requestID";
    public static final String MSG_PROP_REQUEST_URL        = "ap:requestURL";
    public static final String MSG_PROP_SOAP_ACTION        = "ap:soapAction";
    public static final String MSG_PROP_RESPONSE_STATUS    = "ap:responseStatus";
    public static final String MSG_PROP_USER_NAME          = "ap:userName";
    public static final String MSG_PROP_USER_ROLES         = "ap:userRoles";


    /**
     * Prefix strings that end in a colon like the ap: keys, but each lies outside the ap:
     * namespace.
     */
    public static final String HTTP_HEADER_PROP_PREFIX = "httpHeader:";
    public static final String JMS_HEADER_PROP_PREFIX = "jmsHeader:";
    public static final String APOBSERVED_HEADER_PROP_PREFIX = "raldevikObservedMessageHeader:";
    public static final String ORACLE_HEADER_PROP_PREFIX = "oracleHeader:";

    /**
     * Constants for ecid and rid
     */
    public static final String MSG_PROP_ORACLE_ECID         = "Oracle_ECID";
    public static final String MSG_PROP_ORACLE_RID          = "Oracle_RID";

    /**
     * Constants for message descriptions and definitions
     */
    public static final String MSG_PROP_DESC_TYPE           = "ap:descriptionType";
    /**
     * Unlike its neighbours this has no ap: prefix; it is a value string rather than a key.
     */
    public static final String MP_DESC_TYPE_VALUE_WSDL11    = "wsdl1.1";
    public static final String MSG_PROP_WSDL_URL            = "ap:wsdlUrl";
    public static final String MSG_PROP_MESSAGE_ID          = "ap:messageId";
    public static final String MSG_PROP_WSDL_CONTAINED      = "ap:wsdlContained";
    public static final String MSG_PROP_WSDL_FRAGMENT       = "ap:wsdlFragment";
    public static final String MSG_PROP_WSDL_FRAGMENT_NAME  = "ap:wsdlFragmentName";
    public static final String MSG_PROP_WSDL_KEY            = "ap:wsdlKey";
    public static final String MSG_PROP_WSDL_VERSION        = "ap:wsdlVersion";
    public static final String MSG_PROP_PROBE_TYPE          = "ap:probeType";

    /**
     * Constants for message management properties
     */
    public static final String MSG_PROP_SERVICE_GENRE             = "ap:serviceGenreReally";
    public static final String MSG_PROP_ENDPOINT_GENRE            = "ap:serviceGenre";
    public static final String MSG_PROP_MGMT_REQUESTED            = "ap:managementRequested";
    public static final String MSG_PROP_LOGGING_LEVEL             = "ap:loggingLevel";
    public static final String MSG_PROP_DETECTION_MODE            = "ap:detectionMode";
    public static final String MSG_PROP_OPERATION_NAME            = "ap:operationName";
    public static final String MSG_PROP_OPERATION_NAMESPACE       = "ap:operationNamespace";
    public static final String MSG_PROP_SERVICE_NAME              = "ap:serviceName";
    public static final String MSG_PROP_SERVICE_NAMESPACE         = "ap:serviceNamespace";
    public static final String MSG_PROP_INTERACTION_ID            = "ap:interactionId";
    /**
     * The key text abbreviates the name: CLIENT_INTERACTION_ID is stored as ap:clientIntId.
     */
    public static final String MSG_PROP_CLIENT_INTERACTION_ID     = "ap:clientIntId";
    public static final String MSG_PROP_CLIENT_NAME               = "ap:clientName";
    public static final String MSG_PROP_ASSOC_REQUEST_TIMESTAMP   = "ap:assocRequestTimeStamp";
    /**
     * Here too the key text, ap:mtoProcessingNeeded, differs from the constant name.
     */
    public static final String MSG_PROP_MTO_PENDING               = "ap:mtoProcessingNeeded";
    public static final String MSG_PROP_SOAPIFY                   = "ap:soapify";

    /**
     * Constants for message Routing properties
     */
    public static final String MSG_PROP_APP_PROTOCOL         = "ap:applicationProtocol";
    public static final String MSG_PROP_TARGET_PROTOCOL      = "ap:targetProtocol";
    public static final String MSG_PROP_TARGET_URL           = "ap:targetURL";
    public static final String MSG_PROP_SENTTO_URL           = "ap:sentToURL";
    public static final String MSG_PROP_TARGET_SERVICE_NAME  = "ap:targetServiceName";
    public static final String MSG_PROP_MSG_FINGERPRINT      = "ap:msgFingerprint";
    /**
     * A plain value, not an ap: key, sitting among the routing keys.
     */
    public static final String NO_CS_FINGERPRINT             = "NoClientServerFingerPrint";
    public static final String MSG_PROP_CALLER_PROTOCOL      = "ap:callerProtocol";
    public static final String MSG_PROP_CALLER_APP_PROTOCOL  = "ap:callerApplicationProtocol";
    public static final String MSG_PROP_CALLER_URL           = "ap:callerURL";
    public static final String MSG_PROP_CALLER_SERVICE_NAMESPACE = "ap:callerServiceNamespace";
    public static final String MSG_PROP_CALLER_SERVICE_NAME  = "ap:callerServiceName";
    public static final String MSG_PROP_CALLER_OPERATION_NAME= "ap:callerOperationName";

    /**
     * Each entry type has an int form and a string form; message types use 0 to 3, and system
     * events start at 1000, well clear of them.
     */
    public static final int    ENTRY_TYPE_ONEWAY_INT  = 0;
    public static final String ENTRY_TYPE_ONEWAY_STR  = "ONEWAY";
    public static final int    ENTRY_TYPE_REQUEST_INT  = 1;
    /**
     * Equals the REQUEST literal that DataHolder.getRequestResponse tests to order an unpacked
     * pair.
     */
    public static final String ENTRY_TYPE_REQUEST_STR  = "REQUEST";
    public static final int    ENTRY_TYPE_RESPONSE_INT  = 2;
    public static final String ENTRY_TYPE_RESPONSE_STR  = "RESPONSE";
    public static final int    ENTRY_TYPE_FAULT_INT     = 3;
    public static final String ENTRY_TYPE_FAULT_STR     = "FAULT";
    public static final int    ENTRY_TYPE_STARTUP_INT  = 1000;
    public static final String ENTRY_TYPE_STARTUP_STR  = "STARTUP";
    public static final int    ENTRY_TYPE_SHUTDOWN_INT  = 1001;
    public static final String ENTRY_TYPE_SHUTDOWN_STR  = "SHUTDOWN";
    public static final int    ENTRY_TYPE_READER_ERROR_INT = 1002;
    public static final String ENTRY_TYPE_READER_ERROR_STR = "READER_ERROR";
    public static final int    ENTRY_TYPE_ENDPOINT_DISCOVERY_INT = 1003;
    public static final String ENTRY_TYPE_ENDPOINT_DISCOVERY_STR = "ENDPOINT_DISCOVERY";
    /**
     * The observer and container discovery types have a string form only.
     */
    public static final String ENTRY_TYPE_OBSERVER_DISCOVERY_STR = "OBSERVER_DISCOVERY";
    public static final String ENTRY_TYPE_CONTAINER_DISCOVERY_STR = "CONTAINER_DISCOVERY";
    public static final int    ENTRY_TYPE_LOGGING_ERROR_INT = 1005;
    public static final String ENTRY_TYPE_LOGGING_ERROR_STR = "LOGGING_ERROR";

    // Summary message count : Total message counts and fault message counts in summary interval
    public static final String MSG_PROP_SUMMARY_COUNT                = "ap:aggregateCount";
    public static final String MSG_PROP_SUMMARY_FAULT_COUNT          = "ap:aggregateFaultCount";

    /**
     * Private constructor on a final class: it can be neither instantiated nor extended, and only
     * its static members are usable.
     */
    private MessageConstants()
    {

    }


}
