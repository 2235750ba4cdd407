/*
 * Declares a monitor over targets of one type, with a due time, a start call, and listeners typed
 * to match.
 */
package com.raldevik.nanoagent.bootstrap.summary.timeout;

public interface ITimeoutMonitor<E extends ITimeoutTarget>
{
    void setDueTime(long time);

    void addMonitorTarget(E target);

    void removeMonitorTarget(E target);

    void startMonitor();

    void registerListener(ITimeoutListener<E> iTimeoutListener);

    void unRegisterListener(ITimeoutListener<E> iTimeoutListener);
}
