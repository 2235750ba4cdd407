/*
 * Holds the shared JAX-RS pieces: two handlers, a logger, string keys and header names, and one
 * per-thread invocation slot. The handlers are fetched by class name when the interface is first
 * initialized. The logger is taken from the main handler. Each thread's invocation record lives in
 * the thread-local, which JaxrsInvocationInfoMgr fills and clears.
 */
package com.raldevik.nanoagent.jaxrs.weblogic.bootstrap;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;

import java.util.logging.Logger;

public interface JaxrsCommonInfo 
{
	/**
	 * The cast requires the handler found for this class name to implement
	 * IJaxrsInvocationHandler; otherwise initializing this interface fails with a
	 * ClassCastException.
	 */
	public static final IJaxrsInvocationHandler HANDLER = (IJaxrsInvocationHandler)ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.jaxrs.weblogic.handlers.JaxrsInvocationHandler");
	public static final InvocationHandler SUB_HANDLER = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.jaxrs.weblogic.handlers.JaxrsSubInvocationHandler");
	/**
	 * Fields initialize in textual order, so HANDLER must stay above this line or the logger
	 * lookup would dereference null.
	 */
	public static final Logger LOGGER = HANDLER.getActionLogger();
	
	public static final String JAXRS_CLIENT_REQUEST_KEY = "JAXRS_CLIENT_REQUEST_KEY";
	public static final String JAXRS_CLIENT_FAULT_KEY = "JAXRS_CLIENT_FAULT_KEY";
	public static final String JAXRS_CLIENT_KEY = "JAXRS_CLIENT_KEY";
	public static final String JAXRS_SERVER_REQUEST_KEY = "JAXRS_SERVER_REQUEST_KEY";
	
	/**
	 * Each name starts with "X-", the usual form for a custom HTTP header.
	 */
	public static final String BTM_JAXRS_HEAD_OPERATION_NAME_KEY = "X-BTM-JAXRS-HEAD-OPERATION-NAME";
	public static final String BTM_JAXRS_HEAD_IS_SUB_OPERATION_KEY = "X-BTM-JAXRS-HEAD-IS-SUB-OPERATION-KEY";
	public static final String BTM_JAXRS_HEAD_OPERATION_NAMESPACE_KEY = "X-BTM-JAXRS-HEAD-OPERATION-NAMESPACE";
	public static final String BTM_JAXRS_HEAD_ENDPOINT_LOCATION_KEY = "X-BTM-JAXRS-HEAD-ENDPOINT-LOCATION";
	public static final String BTM_JAXRS_HEAD_SERVICE_NAME_KEY = "X-BTM-JAXRS-HEAD-SERVICE-NAME";
	public static final String BTM_JAXRS_HEAD_ENDPOINT_TEMPLATE_KEY = "X-BTM-JAXRS-HEAD-ENDPOINT-TEMPLATE";
	
	public static final String JAXRS_SUBRESOURCE_KEY = "JAXRS_SUBRESOURCE_KEY";
	public static final String JAXRS_SUBRESOURCE_INFO_KEY = "JAXRS_SUBRESOURCE_INFO_KEY";
	
	/**
	 * Each thread sees only its own record, and a record stays set until removeInvocationInfo
	 * clears it.
	 */
	public static final ThreadLocal<JaxrsInvocationInfo> invocationInfoLocal = new ThreadLocal<JaxrsInvocationInfo>();
}
