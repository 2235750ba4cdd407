/*
 * Gives the WtcCallTuxedo hooks a shared handler and logger, a target address key, and two stores
 * of invocation info. One store is per thread for synchronous calls, and the other is a weak map
 * for asynchronous ones.
 */
package com.raldevik.nanoagent.wtc.bootstrap;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.logging.Logger;

/**
 * Holds constants to pass information from WtcCallTuxedoHandler.
 *
 */
public interface WtcCallTuxedoCommonInfo extends WtcCommonInfo {
    String TARGET_IP_ADDRESS = "TARGET_IP_ADDRESS";

    /**
     * The value is per thread and is null until set on the current thread.
     */
    public static ThreadLocal<InvocationInfo> INVOCATION_INFO_LOCAL = new ThreadLocal<InvocationInfo>();

    /**
     * Entries vanish once their key is otherwise unreachable. The map is unsynchronized, so
     * concurrent access needs outside locking.
     */
    public static Map<Object, InvocationInfo> ASYNC_INVOCATION_INFO_MAP = new WeakHashMap<Object, InvocationInfo>();

    InvocationHandler HANDLER = ObserverImplAcquirer.getInvocationHandler(
            "com.raldevik.nanoagent.wtc.handlers.WtcCallTuxedoHandler");

    Logger LOGGER = HANDLER.getActionLogger();
}
