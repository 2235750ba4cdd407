package com.raldevik.nanoagent.wtc.wldf;

/**
 * Only its type is used, as the service class of inbound invocations.
 */
public interface TuxedoCallWtcService {
    /**
     * Operation that represents an inbound call from Tuxedo over WTC.  It has no
     * implementation; the observed details are collected by {@link TuxedoCallWtcAction}.
     */
    void processTuxedoCall();
}
