package com.raldevik.nanoagent.bpel.bootstrap;

/**
 * Keys and/or constants common to the callback and process interfaces.
 */
public interface BpelCommonInfo {

    /**
     * Property: operation name
     */
    public static final String PROP_OPERATIONNAME = "btm-operationName";
    /** Property: old operation name */
    public static final String PROP_OPERATIONNAME_OLD = "btm-operationNameOld";
    /** Property: operation namespace */
    public static final String PROP_OPERATIONNAMESPACE = "btm-operationNamespace";
    /** Property: adapter service Name */
    public static final String PROP_ADAPTERSERVICENAME = "btm-adapterServiceName";
    /** Property: service name, without namespace */
    public static final String PROP_SERVICENAME = "btm-serviceName";
    /** Property: service namespace */
    public static final String PROP_SERVICENAMESPACE = "btm-serviceNamespace";

    /**
     * Property: WSDL for the process.
     * 
     * @see com.raldevik.nanoagent.bpel.bootstrap.BpelInvocationInfo.WsdlDelegate
     */
    public static final String PROP_WSDL = "btm-wsdl";
    /** Property: Partner WSDL for the process */
    public static final String PROP_PARTNER_WSDL = "btm-partnerWsdl";
    /** Property: Partner base URL for the process */
    public static final String PROP_PARTNER_BASEURL = "btm-partnerBaseUrl";
    /**
     * Property: Delegate to build the message.
     * 
     * @see com.raldevik.nanoagent.bpel.bootstrap.BpelInvocationInfo.MessageDelegate
     * 
     */
    public static final String PROP_MESSAGE = "btm-message";
    /** Property: Fault, when there is a fault */
    public static final String PROP_FAULT = "btm-fault";
    /** Property: request path */
    public static final String PROP_REQUESTPATH = "btm-requestPath";
    /** Property: protocol */
    public static final String PROP_PROTOCOL = "btm-protocol";
    /** Property: applicationProtocol */
    public static final String PROP_APPLICATIONPROTOCOL = "btm-applicationProtocol";
    /** Property: oneway */
    public static final String PROP_ONEWAY = "btm-oneway";
    /** Property: non-blocking */
    public static final String PROP_NONBLOCKING = "btm-nonBlocking";
    /** Property: calling adapter */
    public static final String PROP_CALLINGADAPTER = "btm-callingAdapter";
    /** Property: base URL */
    public static final String PROP_BASEURL = "btm-baseUrl";
    /** Property: client address */
    public static final String PROP_CLIENTADDRESS = "btm-clientAddress";
    /** Property: conversation id */
    public static final String PROP_CONVERSATIONID = "btm-conversationId";
    /** Property: endpoint genre */
    public static final String PROP_ENDPOINTGENRE = "btm-endpointGenre";

    /** Property: caller */
    public static final String PROP_CALLER = "__btm_caller";
    
    /** Property: request URL of the current HTTP request*/
    public static final String PROP_HTTP_REQUESTURL = "btm-httpRequestUrl";

    /** Property: request URI of the current HTTP request*/
    public static final String PROP_HTTP_REQUESTURI = "btm-httpRequestUri";
    
    /**
     * Property: remote host of the current HTTP request
     */
    public static final String PROP_HTTP_REMOTEHOST = "btm-httpRemoteHost";

    /** Property: indicates that this is an adapter call */
    public static final String PROP_ISADAPTERCALL = "btm-isAdapterCall";  
    
    /** ConfigContext key - the Adapter MESSAGE_SERVICE */
    public static final String CTX_MESSAGE_SERVICE = "MESSAGE_SERVICE";

    /** ConfigContext key - the MESSAGE_PROCESSOR */
    public static final String CTX_MESSAGE_PROCESSOR = "MESSAGE_PROCESSOR";

    /** ConfigContext key - the AGENT_CONFIG */
    public static final String CTX_AGENT_CONFIG_PROPERTY = "AGENT_CONFIG";    
}
