package com.raldevik.nanoagent.messaging.core;

import com.raldevik.cpop.types.ObserverStatusCode;
import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.messaging.configuration.PolicyAgentConfigurationHandler;
import com.raldevik.util.text.TextManager;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * A singleton class to report RaldeVik system alerts to the Observer.
 * <p>
 * The client calls reportAlert and we capture it, then report it to the Observer.
 * <p>
 * The Observer's ReportStatusThread calls us to get alerts, and these are likewise reported to the Observer.
 */
public class AlertReporting implements ObserverReportStatus.IReportStatusCallback
{
    /** The only instance of this class. */
    private static AlertReporting m_alertReporting = new AlertReporting();

    /** Logger instance for the processing functional area of logging. */
    private static final Logger logger = Trace.getLogger(Trace.FunctionalArea.PROCESSING);

    /** The alerts we have. */
    private final List m_alerts = new ArrayList();

    /** Our container address, pasted in front of any alerts that come in. */
    private String m_containerAddress = "";

    /**
     * Register ourselves for callbacks when the ReportStatusThread needs data.
     * Making this private ensures that only one instance of this class will ever exist.
     */
    private AlertReporting()
    {
        // Runs once, while the class initialises the single instance, so alert callbacks are
        // registered before any alert can be queued.
        PolicyAgentConfigurationHandler.registerForStatusCallback(ObserverStatusCode.ALERT, this);
    }

    /**
     * Get the next accumulated alert.
     * <p>
     * This is called by the ReportStatusThread; it removes and returns the oldest alert in our list,
     * or null if there is none.
     */
    public ObserverReportStatus.ReportStatus getReportStatus()
    {
        // Uses the same lock as reportAlert, so the queue can be drained while alerts are being
        // added.
        synchronized (m_alertReporting.m_alerts)
        {
            // remove(0) gives first-in, first-out order.
            return m_alertReporting.m_alerts.size()>0 ?
                (ObserverReportStatus.ReportStatus) m_alertReporting.m_alerts.remove(0) : null;
        }
    }

    /**
     * Determine if more alerts to be reported exist.
     * <p>
     * This is called by the ReportStatusThread.
     */
    public boolean hasMore()
    {
        // The lock is released on return, so getReportStatus may still return null after this
        // returns true.
        synchronized (m_alertReporting.m_alerts)
        {
            return m_alertReporting.m_alerts.size() > 0;
        }
    }

    /** Missing configuration ALERT key prefix, pass to reportAlert() to identify this alert. */
    public static final String ALERT_PREFIX_MISSING_CONFIG = "info:misscfg";

    /** No configuration ALERT key prefix, pass to reportAlert() to identify this alert. */
    public static final String ALERT_PREFIX_NO_CONFIG = "warning:nocfg";

    /** Configuration now available ALERT key prefix, pass to reportAlert() to identify this alert. */
    public static final String ALERT_PREFIX_AVAILABLE_CONFIG = "info:availcfg";

    // Our convenient access to the localized text warning strings.
    static final TextManager alerts = com.raldevik.nanoagent.Package.alerts;

    /**
     * Report a key'd and raw english alert text, pass parameters (if any) to fill into the English.
     */
    public static void reportAlert(String alertKeyPrefix, String alertTextKey, String[] params, boolean localWarning)
    {
        // Add the container address as first parameter.
        String[] alertParams = params == null ? new String[1] : new String[params.length+1];
        // The container address is always parameter 0, so alert texts must expect it first.
        // Example: params {"a","b"} become {address,"a","b"}.
        alertParams[0] = m_alertReporting.m_containerAddress;
        // A null params yields just the address.
        if (params != null)
            for (int ii = 0; ii < params.length; ii++ )
                alertParams[ii+1] = params[ii];

        // Report it locally.
        final String message = alerts.getText(alertTextKey, alertParams);
        // The alert is queued whether or not it is also logged here.
        if (localWarning)
            logger.warning(
                "Reporting SYSTEM ALERT to BTM:\n" + "    "  + message + "\n");

        // Queue it for reporting to the Observer.
        synchronized (m_alertReporting.m_alerts)
        {
            // The localized text and the raw key and parameters are stored together.
            m_alertReporting.m_alerts.add(
                new ObserverReportStatus.ReportAlertMessage(message, alertKeyPrefix, alertTextKey, alertParams));
        }
    }

    /**
     * Report a key'd and raw english alert text, pass parameters (if any) to fill into the English.
     */
    public static void reportAlert(String alertKeyPrefix, String alertTextKey, String[] params)
    {
        // Defaults to also logging the alert locally.
        reportAlert(alertKeyPrefix, alertTextKey, params, true);
    }

    /**
     * Report a key'd and raw english alert text without parameters.
     * @param alertKeyPrefix One of the predefined ALERT_PREFIX_X strings from this class.
     * @param alertTextKey The text-key we will use to store the ALERT and report it.
     */
    public static void reportAlert(String alertKeyPrefix, String alertTextKey)
    {
        reportAlert(alertKeyPrefix, alertTextKey, null);
    }

    public static void setContainerAddress(String containerAddress)
    {
        // The address is read when reportAlert is called, so only later alerts pick up a new
        // value.
        m_alertReporting.m_containerAddress = containerAddress;
    }
}
