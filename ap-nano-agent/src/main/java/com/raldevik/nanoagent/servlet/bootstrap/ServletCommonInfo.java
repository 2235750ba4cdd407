/*
 * Shared constants and per-thread state for servlet instrumentation. Because this is an interface,
 * every field is implicitly public, static and final, and all are set up when the interface is
 * first initialized. Two handlers are looked up by class name, and the logger comes from the first
 * of them. The remaining fields are string keys, class and package names, the UserActivityInfo
 * short-name table, a client-id regex and two thread-local holders that implementing or
 * referencing classes share per thread.
 */
package com.raldevik.nanoagent.servlet.bootstrap;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public interface ServletCommonInfo {

    /**
     * Resolved once, at interface initialization. If the returned object does not implement
     * IServletInvocationHandler, the cast throws and initialization fails.
     */
    public final static IServletInvocationHandler HANDLER =
            (IServletInvocationHandler) ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.servlet.handlers.ServletHandlerBase");
    public final static IServletInvocationHandler Servlet3HANDLER =
            (IServletInvocationHandler) ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.servlet.handlers.servlet30.Servlet3Handler");
    /**
     * Field initializers run in textual order, so HANDLER must stay declared above this line. If
     * HANDLER were null, this call would throw and the interface would fail to initialize.
     */
    public static final Logger LOGGER = HANDLER.getActionLogger();

    public static final String SERVLET_REQUEST = "SERVLET_REQUEST";

    public static final String SERVLET_RESPONSE = "SERVLET_RESPONSE";

    public static final String SERVLET_MESSAGE_CONTEXT = "SERVLET_MESSAGE_CONTEXT";

    public static final String SERVLET_FAULT_DETECTED = "SERVLET_FAULT_DETECTED";

    public static final String SERVLET_REMOVE_CALLER = "SERVLET_REMOVE_CALLER";

    public static final String ORA_UCM_INFO = "ORA_UCM_INFO";
    public static final String JSESSIONID = "JSESSIONID";

    public static final String PROBE_TYPE = "SERVLET";

    public static final String SHORT_CIRCUIT = "SHORT_CIRCUIT";

    /**
     * Fully qualified servlet class names kept as plain strings, so no class loading is needed to
     * refer to them.
     */
    public static final String ORA_WS_SERVLET =
            "oracle.j2ee.ws.server.provider.ProviderServlet";

    public static final String BI_SERVLET =
            "com.siebel.analytics.web.SAWBridge";

    public static final String GET_HANDLER_SERVLET =
            "oracle.webcenter.content.http.GetHandlerServlet";

    public static final String JAX_RS_JERSEY_SERVLET =
            "com.sun.jersey.spi.container.servlet.ServletContainer";

    public static final String JAX_RS_JERSEY_1_8_CLASS = "com.sun.jersey.server.impl.monitoring.MonitoringProviderFactory";

    // JAX-RPC, JAX-WS, JAX-RS servlet package prefixes
    public static final String JAX_RPC_SERVLET_PACKAGE =
            "weblogic.wsee.server.servlet";
    public static final String JAX_WS_SERVLET_PACKAGE =
            "weblogic.wsee.jaxws";
    public static final String JAX_RS_WEBLOGIC_PACKAGE =
            "weblogic.jaxrs.server.portable.servlet";
    
    /**
     * A fixed-size list from Arrays.asList: add and remove throw UnsupportedOperationException,
     * although set still works. It mixes the three package constants above with literal package
     * prefixes.
     */
    List<String> excludedPackages = Arrays.asList(JAX_RPC_SERVLET_PACKAGE, "org.apache.axis.transport.http",
            "oracle.integration.platform.blocks.soap", "oracle.dms.wls", "oracle.security.jps.ee.http", "oracle.security.jps.wls",
            "oracle.jbo.server.svc", "oracle.j2ee.ws.server.provider", JAX_RS_WEBLOGIC_PACKAGE, JAX_WS_SERVLET_PACKAGE, "org.jboss.wsf.stack.cxf",
            "org.jboss.wsf.stack.jbws", "org.apache.cxf.transport.servlet", "org.apache.axis.transport.http", "org.apache.axis2.transport.http");

    // ADFUI
    public static final String ADFUI_FAULT_OCCURRED =
            "ADFUI_FAULT_OCCURRED";
    public static final String ADFUI_UNHANDLED_EXCEPTION =
            "ADFUI_UNHANDLED_EXCEPTION";
    public static final String ADFUI_EXCEPTIONS =
            "ADFUI_EXCEPTIONS";
    public static final String USER_ACTIVITY_INFO =
            "USER_ACTIVITY_INFO";
    public static final String GET_USER_ACTIVITY_INFO =
            "GET_USER_ACTIVITY_INFO";
    public static final String USER_ACTIVITY_INFO_PARAMETER =
            "USER_ACTIVITY_INFO_PARAMETER";
    public static final String USER_ACTIVITY_INFO_PROPERTIES =
            "USER_ACTIVITY_INFO_PROPERTIES";
    // UserActivityInfo parameter name, properties and short forms
    public static final String UAI_PARAM_NAME = "oracle.adf.view.rich.monitoring.UserActivityInfo";
    public static final String UAI_PRIMARY = "primary";
    public static final String UAI_PRIMARY_SHORT = "prm";
    public static final String UAI_EVENT_INFO = "_eventInfo";
    public static final String UAI_EVENT_INFO_SHORT = "eif";
    public static final String UAI_REGION_VIEW_ID = "regionViewId";
    public static final String UAI_REGION_VIEW_ID_SHORT = "rvd";
    public static final String UAI_EVENT_TYPE = "eventType";
    public static final String UAI_EVENT_TYPE_SHORT = "ety";
    public static final String UAI_COMPONENT_CLIENT_ID = "componentClientId";
    public static final String UAI_COMPONENT_CLIENT_ID_SHORT = "cld";
    /**
     * An anonymous HashMap subclass filled by an instance initializer. It maps 17 short forms, the
     * five UAI_*_SHORT pairs above plus twelve more. The map stays mutable even though the field
     * is final. Its entries are literals rather than references to the constants, so changing a
     * constant does not change the map.
     */
    public static final Map<String, String> uaiShortToLong = new HashMap<String, String>()
    {
        {
            put("prm", "primary");
            put("eif", "_eventInfo");
            put("rvd", "regionViewId");
            put("ety", "eventType");
            put("cld", "componentClientId");
            put("sec", "secondary");
            put("pr0", "previous");
            put("pr1", "previous1");
            put("cid", "_contextId");
            put("pid", "_parentContextId");
            put("cst", "_clientStartTime");
            put("cet", "_clientEndTime");
            put("ppr", "pprTargets");
            put("cty", "componentType");
            put("cdn", "componentDisplayName");
            put("rvn", "regionViewName");
            put("rrt", "_responseReceivedTime");
        }
    };

    public static final String APPL_SESSION_MAP =
            "APPL_SESSION_MAP";
    public static final String APPL_USERNAME = "ApplSession_Username";
    public static final String APPL_USER_DISPLAY_NAME = "ApplSession_User_Display_Name";
    public static final String APPL_PRODUCT = "ApplSession_Product";
    public static final String APPL_PRODUCT_FAMILY = "ApplSession_Product_Family";
    public static final String APPL_SESSION_ID = "ApplSession_ID";
    // Component client id regex objects
    public static final Pattern COMPONENT_CLIENT_ID_REGEX = Pattern.compile("(:\\d+)+:");
    public static final String COMPONENT_CLIENT_ID_REPLACE_VALUE = ":";

    /**
     * A raw Map per thread. The field is public and final, so any class can read or set the
     * current thread's value.
     */
    static ThreadLocal<Map> adfuiMap = new ThreadLocal<>();

    public static final String MESSAGE_COLLECTION_ENABLED =
            "MESSAGE_COLLECTION_ENABLED";
    
    public static final String SERVLET_SUPPORT_ASYNC_MODE =
            "SERVLET_SUPPORT_ASYNC_MODE";
    
    public static final String SERVLET_ENTER_ASYNC_MODE =
            "SERVLET_ENTER_ASYNC_MODE";
    
    public static final String SERVLET_RESPONSE_ASYNC_MODE =
            "SERVLET_RESPONSE_ASYNC_MODE";

    /**
     * Holds the current thread's InvocationInfo, shared with all code that references this
     * interface.
     */
    static ThreadLocal<InvocationInfo> invocationInfoLocal = new ThreadLocal<InvocationInfo>();


}
