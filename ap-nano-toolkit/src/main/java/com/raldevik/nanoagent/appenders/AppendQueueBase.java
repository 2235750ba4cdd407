/*
 * Keeps loss counts shared by the append queues: subclasses pass the number of dropped entries to
 * reportLostMessage, and getReportStatus answers the LOSTMESSAGES status callback that the
 * constructor registers with the policy configuration handler. Every count is changed under
 * m_LossSync. A call to getReportStatus that finds new losses returns a ReportLostMessage and logs
 * a warning; after that, ten loss-free calls in a row log that processing is back to normal. When
 * the system property is set, reportLostMessage also builds a DataHolder describing the loss, for
 * the subclass to return from its read.
 */
package com.raldevik.nanoagent.appenders;

import com.raldevik.cpop.types.ObserverStatusCode;
import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.messaging.configuration.PolicyAgentConfigurationHandler;
import com.raldevik.nanoagent.messaging.core.DataHolder;
import com.raldevik.nanoagent.messaging.core.ObserverReportStatus;
import com.raldevik.nanoagent.messaging.messages.MessageContentBase;
import com.raldevik.util.RaldeVikBuild;
import com.raldevik.util.text.TextManager;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public abstract class AppendQueueBase implements IAppendQueue, ObserverReportStatus.IReportStatusCallback
{

    /**
     *  System property to report message being lost
     *
     */
    public static final String SYSPROP_REPORT_MESSAGE_LOSS_THROUGH_SOCKET =
                               "com.raldevik.nanoagent.ReportMessageLossThroughSocketQueue";
    /**
     * Read once when the class loads; Boolean.getBoolean is true only when the property's value is
     * "true", ignoring case.
     */
    private static boolean m_reportThroughQueue = Boolean.getBoolean(SYSPROP_REPORT_MESSAGE_LOSS_THROUGH_SOCKET);

    /**
     * The lock is a static constant, so every queue instance updates its counts under the same
     * monitor.
     */
    private static final String m_LossSync = "LS";

    /**
     * m_totalCount holds all losses since creation, m_count the losses since the last status call,
     * and m_backToNormalCount the loss-free calls still needed before the recovery message.
     */
    private int m_totalCount = 0;
    private int m_count = 0;
    private int m_backToNormalCount = 0;
    private long m_lastReportTime = System.currentTimeMillis();
    private long m_lastErrorTime;

    protected static final Logger logger =
            Trace.getLogger(Trace.FunctionalArea.CHANNEL);
    protected static final TextManager errors = com.raldevik.nanoagent.Package.errors;

    public AppendQueueBase() {
        PolicyAgentConfigurationHandler.registerForStatusCallback(ObserverStatusCode.LOSTMESSAGES, this);
    }

    public ObserverReportStatus.ReportStatus getReportStatus() {
        ObserverReportStatus.ReportStatus ret = null;
        synchronized (m_LossSync) {
            long curTime = System.currentTimeMillis();
            if (m_count > 0) {
                ret = new ObserverReportStatus.ReportLostMessage(m_count,
                                                                 m_totalCount,
                                                                 (int)(curTime - m_lastReportTime)/1000);
                logger.warning("AsyncAppender missed " + m_count +
                               " records due to queue overflow. The total number of missed messages" +
                               " since the creation of the queue is " +
                               m_totalCount + ". An alert has also been raised to signal this information.");
                m_count = 0;
                m_backToNormalCount = 10;
                m_lastErrorTime = curTime;
            } else {
                if (m_backToNormalCount > 0) {
                    m_backToNormalCount--;
                    if (m_backToNormalCount == 0) {
                        logger.info("Async Appender has now been processing" +
                                    " all records (no missing record signaled) " +
                                    "for the last "+
                                    ((curTime - m_lastErrorTime)/1000) +
                                    " seconds. If any new message is lost, " +
                                    "another warning will be logged and" +
                                    " an alert raised.");
                    }
                }
            }
            // Every call, with or without losses, restarts the interval measured by the next
            // report.
            m_lastReportTime = curTime;
        }
        return ret;
    }

    public boolean hasMore() {
        return false;
    }

    protected Object reportLostMessage(int count) {
        Object ret = null;

        synchronized (m_LossSync) {
            m_count += count;
            m_totalCount += count;
        }

        // Without the property the losses are still counted but null is returned, and both queue
        // subclasses then read a normal entry instead.
        if (m_reportThroughQueue) {
            Map m = new HashMap();
            m.put("ap:entryType", "OBSERVER_LOST_MESSAGES");
            m.put("ap:observerVersion", RaldeVikBuild.getBuildString());
            // Only this batch's count goes into the entry, not the running totals.
            m.put("ap:lostCount", String.valueOf(count));

            ret = new DataHolder(m, MessageContentBase.EMPTY_CONTENT);
        }
        return ret;
    }

}
