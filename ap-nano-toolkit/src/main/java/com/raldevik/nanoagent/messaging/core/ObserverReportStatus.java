package com.raldevik.nanoagent.messaging.core;

import com.raldevik.cpop.types.ObserverStatusCode;
import com.raldevik.cpop.types.impl.AlertInfo;
import com.raldevik.cpop.types.impl.LostMessageStatus;
import com.raldevik.cpop.types.impl.StringData;
import com.raldevik.util.TypedList;

/**
 * Class that serves up structures for a report's status in getReport.
 */
public final class ObserverReportStatus
{

    // 不需要实例
    private ObserverReportStatus() { }

    /**
     * Base class to represent one status message and is a grouping mechanism
     * only.
     */
    public abstract static class ReportStatus
    {
        /**
         * Status code from this one StatusMessage.
         */
        protected ObserverStatusCode code;
        // 仅在包中需要。
        ObserverStatusCode getCode() {
            // Each subclass constructor sets code. A subclass that does not set it returns null
            // here.
            return this.code;
        }
    }

    /**
     * Implmentation of ReportStatus class for Lost Messages exceptions.
     */
    public static class ReportLostMessage extends ReportStatus
    {
        private LostMessageStatus lms;

        /**
         * lostCount, totalLostCount and reportFrequencyInSeconds are stored as given, with no
         * range check.
         */
        public ReportLostMessage(int lostCount, int totalLostCount, int reportFrequencyInSeconds)
        {
            this.code = ObserverStatusCode.LOSTMESSAGES;

            this.lms = new LostMessageStatus();
            this.lms.setCountLost(lostCount);
            this.lms.setTotalCountLost(totalLostCount);
            this.lms.setReportFrequencyInSeconds(reportFrequencyInSeconds);
        }

        public LostMessageStatus getLostMessageStatus() { return this.lms; }
    }

    /**
     * 报表状态为警报消息的实现类。
     */
    public static class ReportAlertMessage extends ReportStatus
    {
        private AlertInfo ai;

        /**
         * args must not be null, since args.length throws; an empty array gives an empty parameter
         * list.
         */
        public ReportAlertMessage(String message, String prefix, String key, String[] args)
        {
            this.code = ObserverStatusCode.ALERT;

            this.ai = new AlertInfo();
            this.ai.setMessage(message);
            this.ai.setMessageKey(key);
            this.ai.setAlertPrefix(prefix);

            TypedList tl = new TypedList(StringData.class);
            // The parameters keep the order of args, so positional placeholders in the message
            // still line up.
            for (int ii = 0; ii < args.length; ii++)
            {
                StringData sd = new StringData();
                sd.setValue(args[ii]);
                tl.add(sd);
            }

            this.ai.setMessageParameter(tl);
        }

        public AlertInfo getAlertInfo() { return this.ai; }
    }

    /**
     * Implmentation of ReportMessage class for Metrics messages.
     */
    public static class ReportMetricsMessage extends ReportStatus
    {
        private String m_metrics;

        /**
         * The metrics text is stored as given, including null.
         */
        public ReportMetricsMessage(String metrics)
        {
            this.code = ObserverStatusCode.METRICS;
            m_metrics = metrics;
        }

        public String getMetricsMessage() { return m_metrics; }
    }

    /**
     * 回调接口。
     */
    public interface IReportStatusCallback
    {
        public boolean hasMore();
        public ReportStatus getReportStatus();
    }
}
