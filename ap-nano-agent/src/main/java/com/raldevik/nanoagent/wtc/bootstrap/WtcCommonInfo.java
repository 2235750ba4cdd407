package com.raldevik.nanoagent.wtc.bootstrap;

/**
 * Holds constants to pass information between TuxedoCall- and WtcCall- overlapping handlers.
 *
 */
public interface WtcCommonInfo {
    String TUX_OPERATION_NAME = "processWTCCall";
    String TUX_SERVICE_NAMESPACE = "http://oracle.tuxedo";

    String TUX_CALL_WTC_OPERATION_NAME = "processTuxedoCall";

    String WTC_CALL_TUX_OPERATION_NAME = "callTuxedo";
    String WTC_SERVICE_NAMESPACE = "http://oracle.weblogic.wtc";

    /**
     * On a thread that never set it, get() returns null rather than false.
     */
    public ThreadLocal<Boolean> TPACALL_FLAG = new ThreadLocal<Boolean>();
}
