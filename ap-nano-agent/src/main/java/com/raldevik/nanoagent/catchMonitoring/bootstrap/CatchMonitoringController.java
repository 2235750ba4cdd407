/*
 * Per-thread on/off flag for catch monitoring, false until startCatchMonitoring sets it;
 * stopCatchMonitoring clears it for the calling thread.
 */
package com.raldevik.nanoagent.catchMonitoring.bootstrap;

public class CatchMonitoringController {

    /**
     * Inheritable, so a thread started while the flag is set begins with it set.
     */
    private static final ThreadLocal<Boolean> catchMonitoringEnabled =
            new InheritableThreadLocal<Boolean>() {
                protected Boolean initialValue() {
                    return Boolean.FALSE;
                }
            };

    public static void startCatchMonitoring() {
        catchMonitoringEnabled.set(Boolean.TRUE);
    }

    public static void stopCatchMonitoring() {
        catchMonitoringEnabled.set(Boolean.FALSE);
    }

    public static boolean catchMonitoringEnabled() {
        return catchMonitoringEnabled.get();
    }

}
