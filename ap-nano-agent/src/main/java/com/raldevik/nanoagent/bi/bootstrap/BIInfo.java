/*
 * Holds shared state and names for the BI instrumentation: a handler created by class name, a
 * logger taken from it, one thread-local slot and a set of string keys. HANDLER is created through
 * ObserverImplAcquirer, which loads the class through the bootstrap class loader, so the class
 * does not have to be visible to code that reads these fields. Because LOGGER depends on HANDLER,
 * both are set together when the interface is initialized.
 */
package com.raldevik.nanoagent.bi.bootstrap;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;

import java.util.logging.Logger;

public interface BIInfo {

	/**
	 * getInvocationHandler logs any failure and returns null, so code using HANDLER must allow for
	 * null.
	 */
	public final static InvocationHandler HANDLER = ObserverImplAcquirer.getInvocationHandler(
			"com.raldevik.nanoagent.bi.handlers.BIPInvocationHandler");
	/**
	 * Falls back to a logger named after this interface when getInvocationHandler returns null
	 * because the handler cannot be created.
	 */
	public final static Logger LOGGER = HANDLER != null ? HANDLER.getActionLogger()
			: Logger.getLogger(BIInfo.class.getName());

	// Holds a HashMap<String, Object> per thread; use the BIHelper APIs to access it.
	public final static ThreadLocal threadLocal = new ThreadLocal();

	/**
	 * These String fields are compile-time constants, so the compiler inlines their values into
	 * code that uses them; reading them does not initialize the interface, whereas touching
	 * HANDLER, LOGGER or threadLocal does.
	 */
	public final static String PROP_URL = "btm-url";
	public final static String PROP_METHOD = "btm-method";
	public final static String PROP_NVPAIRS = "btm-nvpairs";
	public final static String PROP_HOST = "btm-host";
	public final static String PROP_PORT = "btm-port";
	public final static String PROP_CDI = "btm-cdi";
	public final static String PROP_CDI_ACTION = "btm-cdi-action";
	public final static String PROP_MESSAGE_ID = "btm-message-id";
	public final static String OBSERVED_MSG_ID = "X-ORACLE-BTM-OBSERVED-MSG-ID";
	//property to get the track id
	public final static String PROP_TRACKID = "btm-track-id";

	public final static String CDI_ACTION_GET = "get";
	public final static String CDI_ACTION_SET = "set";
	public final static String CDI_ACTION_REMOVE = "remove";
	public final static String CDI_ACTION_GET_TRACK_ID = "get-track-id";

	public final static String RELATIVE_PATH = "RELATIVE_PATH";

	public final static String TARGET_CLASS = "TARGET_CLASS";
	public final static String REPORT_PATHS_ARRAY = "REPORT_PATHS_ARRAY";
	public final static String REPORT_PATH = "REPORT_PATH";
	public final static String REQUEST_PATH = "REQUEST_PATH";
	public final static String REQUEST_URI = "REQUEST_URI";

	public final static String DATASET_METHOD = "DATASET_METHOD";
	public final static String LOV_NAME = "LOV_NAME";
	public final static String DISPLAY_LABEL = "DISPLAY_LABEL";
	public final static String TL_DATA_SOURCE = "TL_DATA_SOURCE";
	public final static String TL_DATA_CONTEXT = "TL_DATA_CONTEXT";

	public final static String RECTIFY_WSDL = "RECTIFY_WSDL";

	}
