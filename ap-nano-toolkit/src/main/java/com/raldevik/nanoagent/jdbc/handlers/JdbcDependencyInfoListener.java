/*
 * Turns finished JDBC summaries into outgoing messages and raises alerts for JDBC calls that run
 * past their summary timeout. The constructor registers the instance with the timeout monitor
 * singleton, so the monitor can call onTimeOut. When a caller dependency is removed, the summaries
 * gathered under its interaction id are emitted and each is replayed through one shared summary
 * handler as a request followed by a response. Failures in either path are logged as warnings and
 * never propagate to the caller.
 */
package com.raldevik.nanoagent.jdbc.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.DMSMetrics;
import com.raldevik.nanoagent.bootstrap.summary.ISummaryResult;
import com.raldevik.nanoagent.bootstrap.summary.timeout.ITimeoutListener;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.dependency.util.IDependencyInfoListener;
import com.raldevik.nanoagent.jdbc.bootstrap.JdbcInvocationInfo;
import com.raldevik.nanoagent.jdbc.bootstrap.JdbcSummaryInvocationInfo;
import com.raldevik.nanoagent.jdbc.handlers.summary.JdbcSummaryManager;
import com.raldevik.nanoagent.jdbc.handlers.summary.JdbcTimeoutMonitor;
import com.raldevik.nanoagent.messaging.core.AlertReporting;
import com.raldevik.util.StringUtil;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * a listener for timeout event and CDI removal.
 *
 */
public class JdbcDependencyInfoListener implements
        IDependencyInfoListener, ITimeoutListener<JdbcInvocationInfo> {

    /**
     * Shared by every listener instance; the logger comes from this handler's action logger.
     */
    private static final JdbcSummaryHandler handler = new JdbcSummaryHandler();
    private static final Logger LOGGER = handler.getActionLogger();

    private static final String ALERT_PREFIX = "JDBC_TIMEOUT";
    private static final String ALERT_KEY = "observer-timeout-messages";
    private static final String ALERT_KEY_ECID = "observer-timeout-messages-ecid";

    public JdbcDependencyInfoListener() {
        JdbcTimeoutMonitor.getInstance().registerListener(this);
    }

    /**
     * remove the CDI if needed.
     */
    @Override
    public void onRemoveCaller(CallerDependencyInfo dependencyInfo) {
        if (dependencyInfo == null) {
            if (LOGGER.isLoggable(Level.FINEST)) {
                LOGGER.log(Level.FINEST,
                        "the CDI which will be removed is null");
            }
            return;
        }

        try {
            // Nothing is emitted while the count is above zero.
            if (dependencyInfo.getWaveTopModeCount() > 0) {
                return;
            }

            List<ISummaryResult> summaryResults = JdbcSummaryManager
                    .getManager().emit(dependencyInfo.getInteractionId());
            for (ISummaryResult info : summaryResults) {
                // The cast assumes the manager returns only JDBC summary infos; a
                // ClassCastException would end the loop and be logged as a warning below.
                JdbcSummaryInvocationInfo summaryInfo = (JdbcSummaryInvocationInfo) info;

                // Must come before the request is handled, because the summary handler's getCDI
                // reads callerCDI to find the dependency.
                summaryInfo.callerCDI = dependencyInfo;
                handler.handleSummaryRequest(summaryInfo);

                // No result object exists for a summary; the handler sends a fault if every
                // summarised call failed, otherwise a success response.
                handler.handleSummaryResponse(summaryInfo, null);
            }
        } catch (Exception e) {
            handler.logThrowable(LOGGER, Level.WARNING,
                    "send summary message failed.", e);
        }
    }

    /**
     * do nothing.
     */
    @Override
    public void onSetCaller(CallerDependencyInfo dependencyInfo) {
        // nothing to do
    }

    /**
     * timeout callback.
     * 
     * @param target
     *            the JdbcInvocationInfo which timeout.
     */
    @Override
    public void onTimeOut(JdbcInvocationInfo target) {
        try {
            CallerDependencyInfo cdi = (CallerDependencyInfo) target
                    .getCallerCDI();
            DMSMetrics dmsMetrics = target.dmsMetricData;

            if (dmsMetrics != null) {
                String ecid = dmsMetrics.getECID();
                String rid = dmsMetrics.getRID();
                // Both IDs are required; for example, an ECID with an empty RID falls through to
                // the six-value alert below.
                if (!StringUtil.isEmpty(ecid) && !StringUtil.isEmpty(rid)) {
                    // Carries eight values: the secondary key, timeout, service, operation, caller
                    // class and method, then ECID and RID.
                    AlertReporting
                            .reportAlert(
                                    ALERT_PREFIX,
                                    ALERT_KEY_ECID,
                                    new String[] { target.getSecondaryKey(),
                                            String.valueOf(target.summaryTimeoutValue),
                                            cdi.getServiceName(),
                                            cdi.getOperationName(),
                                            target.callerClass,
                                            target.callerMethod, ecid, rid });
                    // Returning here prevents a second, ECID-less alert for the same timeout.
                    return;
                }

            }
            AlertReporting.reportAlert(ALERT_PREFIX, ALERT_KEY, new String[] {
                    target.getSecondaryKey(),
                    String.valueOf(target.summaryTimeoutValue),
                    cdi.getServiceName(), cdi.getOperationName(),
                    target.callerClass, target.callerMethod });
            if (LOGGER.isLoggable(Level.FINEST)) {
                LOGGER.log(Level.FINEST,
                        "No returnVals from DMSUtil.processExecutionContext().  Continuing without ECID.");
            }

        } catch (Exception e) {
            handler.logThrowable(LOGGER, Level.WARNING,
                    "send time out alert failed.", e);
        }
    }

}
