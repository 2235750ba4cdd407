/*
 * Builds the response message recorded when a JDBC call fails. The message is flagged as a fault
 * with status 500. In summary mode its end time comes from the aggregated summary. When collection
 * is on, its content is a fault document built from the operation name and the exception. Its
 * metric data is read back from the same JDBC invocation info that the constructor receives.
 */
package com.raldevik.nanoagent.jdbc.messages;

import com.raldevik.nanoagent.bootstrap.handlers.DMSMetrics;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.summary.ISummaryMessages;
import com.raldevik.nanoagent.jdbc.bootstrap.JdbcInvocationInfoBase;
import com.raldevik.nanoagent.jdbc.bootstrap.JdbcSummaryInvocationInfo;
import com.raldevik.nanoagent.messaging.messages.BasicResponseMessage;
import com.raldevik.nanoagent.messaging.messages.MessageContentBase;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.util.nanoagent.EndpointGenre;

public class JdbcFaultMessage extends BasicResponseMessage {

    private static final String FAULT_SUFFIX = "Fault";

    public JdbcFaultMessage(String operation, Throwable t, String exceptionString, EndpointGenre genre, boolean summaryMode,
                            JdbcInvocationInfoBase info, boolean collectMessage) {

        super(genre, info);

        setIsFault(true);
        setResponseStatus("500");

        // The cast assumes summary mode comes only with a JdbcSummaryInvocationInfo; any other
        // info type throws ClassCastException.
        if (summaryMode) {
            JdbcSummaryInvocationInfo summaryInfo = (JdbcSummaryInvocationInfo) info;
            ISummaryMessages summaryMessages = summaryInfo.summaryMessages;
            // the end time of a summary is its first arrival plus the total response time
            endTime = summaryMessages.getFirstArriveTime() + summaryMessages.getTotalResponseTime();
        }

        if (collectMessage) {
            // An operation named executeQuery gives the fault name executeQueryFault.
            String content = Utils.createSOAPFault(operation + FAULT_SUFFIX, exceptionString, t, false);
            content = Utils.resolveJdkBug(content);

            this.content = new MessageContentBase(content);
        }
    }

    protected DMSMetrics collectDMSMetricData(InvocationInfo info){
        JdbcInvocationInfoBase jdbcInvocationInfoBase = (JdbcInvocationInfoBase)info;
        return jdbcInvocationInfoBase.dmsMetricData;
    }
}
