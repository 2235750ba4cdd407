/*
 * Shared names, per-thread holders and handler references for the service bus instrumentation. The
 * string constants name context properties, marker headers, transport and content types, defaults
 * and JMS header keys. The map and thread-locals hold split-join and provider data across callers.
 * The handler fields are resolved once by class name when the interface is first initialised.
 */
package com.raldevik.nanoagent.esb.osb11g.bootstrap;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

public interface OsbCommonInfo {
    String PROP_MESSAGE_CONTEXT = "MessageContext";
    String PROP_TRANSPORT_SEND_LISTENER = "TransportSendListener";
    String PROP_REQUEST_META_DATA = "RequestMetaData";
    String PROP_MESSAGE = "Message";
    String PROP_ERROR_CODE = "ErrorCode";
    String PROP_ERROR_MESSAGE = "ErrorMessage";
    String PROP_BUSINESS_KEY = "BusinessKey";
    String PROP_PROCESS_INSTANCE_ID = "ProcessInstanceId";
    String PROP_REQUEST_INVOCATION = "RequestInvocation";
    String PROP_RESPONSE_INVOCATION = "ResponseInvocation";
    String PROP_SPLITJOIN_FLAG = "SplitJoinFlag";
    String PROP_NO_CONTENT_FLAG = "NoContentFlag";
    String PROP_TARGET_LOC = "TargetLoc";
    String PROP_OSB11GPS2_FLAG = "Osb11gPS2Flag";
    String PROP_JVMID_ADDR = "JVMID_ADDR";
    String PROP_JVMID_PORT = "JVMID_PORT";
    String PROP_JVMID_REQUESTPATH = "JVMID_REQUESTPATH";
    String PROP_REPLACE_TARGET_HOST = "replaceTargetHost";

    String PROP_THROWABLE = "Throwable";
    String PROP_CLEANUP_FLAG = "CleanUpFlag";
    String PROP_UNMARK_FLAG = "UnmarkFlag";
    String PROP_FROM_THREADLOCAL_FLAG = "fromThreadLocal";


    /**
     * Every marker header name below is this prefix plus a suffix, e.g. PROXY_SEEN_HEADER is
     * _ap_ProxySeen.
     */
    String AP_HEADER_PRE = "_ap_";
    String PROXY_SEEN_HEADER = AP_HEADER_PRE + "ProxySeen";
    String ROUTER_SEEN_HEADER = AP_HEADER_PRE + "RouterSeen";
    String CONTEXT_HEADER = AP_HEADER_PRE + "Context";
    String LOCAL_CONTEXT_HEADER = AP_HEADER_PRE + "BTMLocalContext";
    String SPLITJOIN_IID_HEADER = AP_HEADER_PRE + "SplitJoinIID";
    String ROUTER_IID_HEADER = AP_HEADER_PRE + "RouterIID";
    String AP_HEADER_SOURCE = AP_HEADER_PRE + "Source";


    /**
     * Transport URIs are formed from this prefix; TRANSPORT_PROTOCOL_FLOW appends flow.
     */
    String BEA_URI_PRE = "http://www.bea.com/transport/2007/05/";
    String TRANSPORT_PROTOCOL_FLOW = BEA_URI_PRE + "flow";
    String DYNAMIC_OPERATION = "$operationName";

    String UTF_8 = "utf-8";
    String TXT_XML = "text/xml";
    String SOAP_11 = "SOAP11";
    String SOAP_12 = "SOAP12";
    String SOAP_PROTOCOL = "SOAP";
    String SOAP_12_PROTOCOL = "SOAP1.2";
    String XML = "XML";
    String PROXY_CONEXT_PATH = "ALSB_ProxyService";
    String BIZ_CONEXT_PATH = "ALSB_BusinessService";

    String LOCAL_CONEXT_PATH = "ALSB_LocalProxy";
    String DEFAULT_OPERATION = "defaultOp";
    String DEFAULT_ONEWAY_OPERATION = "defaultOneWayOp";
    String DEFAULT_NAMESPACE = "http://namespace.example/alsb/service/";
    String SPLIT_JOIN_PREFIX = "flow:";
    String BUSINESS_CDI = "businessCDI";

    String OSB_JMS_ASYNC_RESPONSE_INFO = "OSB_JMS_ASYNC_RESPONSE_INFO";
    String OSB_JMS_ASYNC_RESPONSE_MESSAGE = "OSB_JMS_ASYNC_RESPONSE_MESSAGE";
    /**
     * Each JMS header key exists in two spellings, with and without the jmsHeader: prefix.
     */
    String OSB_SOAP_OVER_JMS_MIMEHDRCONTENT_JMSHEADER = "jmsHeader:_wls_mimehdrContent_Type";
    String OSB_SOAP_OVER_JMS_URI_JMSHEADER = "jmsHeader:URI";
    String OSB_SOAP_OVER_JMS_MIMEHDRCONTENT = "_wls_mimehdrContent_Type";
    String OSB_SOAP_OVER_JMS_URI = "URI";

    /**
     * Three numbered placeholders, filled in order and joined by slashes around the SOA_DIRECT
     * segment.
     */
    String SOA_CALLBACK_FORMAT = "{0}/{1}/SOA_DIRECT/{2}";

    /**
     * Raw ConcurrentHashMap shared by all users of the interface; it rejects null keys and values.
     */
    Map bizSplitJoinIdMap = new ConcurrentHashMap();

    /**
     * Per-thread holders, like jndiProviderInfo below; a value set on one thread is invisible to
     * others and stays until that thread clears or replaces it.
     */
    ThreadLocal splitJoinKey = new ThreadLocal();

    java.lang.ThreadLocal jndiProviderInfo = new java.lang.ThreadLocal();

    /**
     * Interface fields are static and initialised in textual order when a non-constant member is
     * first used; string constants are inlined and do not trigger that initialisation.
     */
    InvocationHandler PROXY_HANDLER =
            ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.esb.osb11g.handlers.ProxyServiceHandler");
    InvocationHandler BUSINESS_HANDLER =
            ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.esb.osb11g.handlers.BusinessServiceHandler");
    InvocationHandler SPLIT_JOIN_HANDLER =
            ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.esb.osb11g.handlers.SplitJoinHandler");
    InvocationHandler INNER_SERVICE_HANDLER =
            ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.esb.osb11g.handlers.InnerServiceHandler");
    InvocationHandler ROUTER_HANDLER =
            ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.esb.osb11g.handlers.RouterHandler");

    InvocationHandler JMS_POST_HANDLER =
            ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.esb.osb11g.handlers.JmsPostHandler");

    InvocationHandler OSB_JMS_ASYNC_RESPONSE_HANDLER = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.jms.weblogic.handlers.OsbJmsAsyncResponseHandler");

    /**
     * Must follow PROXY_HANDLER: declared earlier, it would read a null handler during
     * initialisation.
     */
    Logger LOGGER = PROXY_HANDLER.getLogger();

}
