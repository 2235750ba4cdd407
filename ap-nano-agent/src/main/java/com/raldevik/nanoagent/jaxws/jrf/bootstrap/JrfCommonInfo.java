/*
 * Holds the shared JRF JAX-WS pieces: a handler looked up by class name, that handler's logger,
 * string keys for values passed between steps, fixed ESS callback identifiers, and a per-thread
 * InvocationInfo slot.
 */
package com.raldevik.nanoagent.jaxws.jrf.bootstrap;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;

import java.util.logging.Logger;

public interface JrfCommonInfo 
{
	public static final InvocationHandler HANDLER = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.jaxws.jrf.handlers.JrfHandler");
    public static final Logger LOGGER = HANDLER.getActionLogger();

    /**
     * These are plain lookup keys, each equal to its own constant name.
     */
    public static final String ENDPOINT_ADDRESS = "ENDPOINT_ADDRESS";
    public static final String SOAP_MESSAGE = "SOAP_MESSAGE";
    public static final String CHARSET = "CHARSET";
    public static final String IS_FAULT = "IS_FAULT";
    public static final String SOAP_MESSAGE_CONTEXT = "SOAP_MESSAGE_CONTEXT";
    public static final String IS_ESS_CALLBACK = "IS_ESS_CALLBACK";
    public static final String SERVLET_REQUEST = "SERVLET_REQUEST";
    public static final String MESSAGE_ID = "MESSAGE_ID";
    
    public static final String ATTACHMENT_STREAMING = "ATTACHMENT_STREAMING";

    /**
     * This path, operation, service name and namespace together describe the scheduler async
     * callback endpoint.
     */
    public static final String ESS_CALLBACK_STRING = "/ess-async/essasynccallback";
    public static final String ESS_CALLBACK_OPERATION = "invoke";
    public static final String ESS_CALLBACK_SERVICE_NAME = "EssAsyncCallbackService";
    public static final String ESS_CALLBACK_SERVICE_NAMESPACE = "http://xmlns.oracle.com/schedulercallback";
    
    /**
     * Has no initial value, so each thread sees null until it calls set.
     */
    public static final ThreadLocal<InvocationInfo> invocationInfoThreadLocal = new ThreadLocal<InvocationInfo>();
}
