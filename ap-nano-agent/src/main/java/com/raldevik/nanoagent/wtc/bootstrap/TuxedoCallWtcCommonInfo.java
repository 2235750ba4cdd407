/*
 * Gives the TuxedoCallWtc hooks a shared handler and logger, two string keys and a per-thread slot
 * for invocation info, on top of the inherited WTC constants.
 */
package com.raldevik.nanoagent.wtc.bootstrap;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;

import java.util.logging.Logger;

/**
 * Holds constants to pass information from TuxedoCallWtcHandler.
 *
 */
public interface TuxedoCallWtcCommonInfo extends WtcCommonInfo {
    String LOCAL_DOMAIN_PORT = "LOCAL_DOMAIN_PORT";
    String ECID = "ECID";

    /**
     * Each thread sees only its own value, which is null until that thread sets it.
     */
    public static ThreadLocal<InvocationInfo> INVOCATION_INFO_LOCAL = new ThreadLocal<InvocationInfo>();

    InvocationHandler HANDLER = ObserverImplAcquirer.getInvocationHandler(
            "com.raldevik.nanoagent.wtc.handlers.TuxedoCallWtcHandler");

    Logger LOGGER = HANDLER.getActionLogger();
}
