/*
 * Monitored targets expose one long arrival time, read through getArriveTime.
 */
package com.raldevik.nanoagent.bootstrap.summary.timeout;

public interface ITimeoutTarget
{
    long getArriveTime();
}
