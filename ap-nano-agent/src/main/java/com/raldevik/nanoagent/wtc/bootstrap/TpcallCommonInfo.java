/*
 * Gives the tpcall hooks a shared handler and logger, two string keys and a weakly keyed map of
 * invocation info, on top of the inherited WTC constants.
 */
package com.raldevik.nanoagent.wtc.bootstrap;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.logging.Logger;

/**
 * Holds constants to pass information between tpcall handlers.
 *
 */
public interface TpcallCommonInfo extends WtcCommonInfo {
    String REMOTE_ACCESS_POINT_ID = "REMOTE_ACCESS_POINT_ID";
    String LOCAL_ACCESS_POINT_ID = "LOCAL_ACCESS_POINT_ID";

    /**
     * A WeakHashMap drops an entry once its key is otherwise unreachable. It is not synchronized,
     * so concurrent access needs outside locking.
     */
    public static Map<Object, InvocationInfo> TPACALL_INVOCATION_INFO_MAP = new WeakHashMap<Object, InvocationInfo>();


    InvocationHandler HANDLER = ObserverImplAcquirer.getInvocationHandler(
            "com.raldevik.nanoagent.wtc.handlers.TpcallHandler");

    Logger LOGGER = HANDLER.getActionLogger();
}
