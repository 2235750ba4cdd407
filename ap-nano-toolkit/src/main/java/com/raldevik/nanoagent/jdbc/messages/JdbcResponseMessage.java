package com.raldevik.nanoagent.jdbc.messages;

import com.raldevik.nanoagent.bootstrap.handlers.DMSMetrics;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.summary.ISummaryMessages;
import com.raldevik.nanoagent.jdbc.bootstrap.JdbcInvocationInfoBase;
import com.raldevik.nanoagent.jdbc.bootstrap.JdbcSummaryInvocationInfo;
import com.raldevik.nanoagent.jdbc.utils.DatabaseUtils;
import com.raldevik.nanoagent.messaging.messages.BasicResponseMessage;
import com.raldevik.nanoagent.messaging.messages.MessageContentBase;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.util.nanoagent.EndpointGenre;

import java.util.Map;

/**
 * The JdbcResponseMessage class stores the content and diagnostic information for
 * a JDBC response.
 *
 */
public class JdbcResponseMessage extends BasicResponseMessage {

    /**
     * The constructor is invoked when a JDBC response has been intercepted
     * for monitoring. The constructor is given all of the information used
     * to generate diagnostic information and message content.
     *
     * @param text              the response text to be placed in the generated body
     * @param operationName     the name of the operation
     * @param namespace         the namespace of the operation
     * @param extensionProps    extension properties used to look up the size limit
     */
    public JdbcResponseMessage(String text, String operationName, String namespace,
                               EndpointGenre genre, Map extensionProps,
                               boolean summaryMode, JdbcInvocationInfoBase info, boolean collectMessage) {

        super(genre, info);

        // Only successful responses reach this class, so the status is fixed at 200.
        setResponseStatus("200");

        if (summaryMode) {
            JdbcSummaryInvocationInfo summaryInfo = (JdbcSummaryInvocationInfo) info;
            ISummaryMessages summaryMessages = summaryInfo.summaryMessages;
            // E.g. first arrival 1000 ms and total response time 250 ms give an end time of 1250
            // ms.
            endTime = summaryMessages.getFirstArriveTime() + summaryMessages.getTotalResponseTime();
        }

        if (collectMessage) {
            // For operation "executeQuery" the element is "executeQueryResponse" and the body tag
            // "executeQueryReturn".
            String content = DatabaseUtils.generateBody(text, operationName + "Response", namespace, operationName
                + "Return", extensionProps);
            content = Utils.resolveJdkBug(content);

            // Without collectMessage no content is set here.
            this.content = new MessageContentBase(content);
        }
    }

    protected DMSMetrics collectDMSMetricData(InvocationInfo info) {
        JdbcInvocationInfoBase jdbcInvocationInfoBase = (JdbcInvocationInfoBase) info;
        return jdbcInvocationInfoBase.dmsMetricData;
    }
}
