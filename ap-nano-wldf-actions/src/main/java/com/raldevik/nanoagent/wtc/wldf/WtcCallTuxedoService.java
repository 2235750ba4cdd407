package com.raldevik.nanoagent.wtc.wldf;

/**
 * Type naming the outbound WTC operation; it declares no behaviour.
 */
public interface WtcCallTuxedoService {

    /**
     * Operation that represents an outbound call from WebLogic over WTC to Tuxedo.
     * It has no implementation.
     */
    void callTuxedo();
}
