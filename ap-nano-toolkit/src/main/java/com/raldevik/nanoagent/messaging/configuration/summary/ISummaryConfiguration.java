/*
 * Read-only view of summary settings: an enable flag, counts, a timeout and two display switches.
 */
package com.raldevik.nanoagent.messaging.configuration.summary;

public interface ISummaryConfiguration
{
    boolean isEnable();

    int getTopN();

    int getTopNTotal();

    int getTimeout();

    int getFaultMessageCount();

    boolean getShowSqlParameter();

    boolean getShowCallStack();
}
