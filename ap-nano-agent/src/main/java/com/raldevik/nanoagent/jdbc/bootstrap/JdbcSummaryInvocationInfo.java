/*
 * Builds one record that stands for a group of aggregated JDBC calls. setMessageContent copies the
 * identifying fields from the first summary target, and getSummaryMessage later renders the
 * summary text from the stored messages. setMessageContent must succeed before getSummaryMessage
 * is called, otherwise the message is empty.
 */
package com.raldevik.nanoagent.jdbc.bootstrap;

import com.raldevik.nanoagent.bootstrap.summary.ISummaryMessages;
import com.raldevik.nanoagent.bootstrap.summary.ISummaryResult;

import java.util.logging.Level;

/**
 * <code>JdbcSummaryInvocationInfo</code> holds the invocation info of an
 * aggregated summary of JDBC calls.
 *
 */
public class JdbcSummaryInvocationInfo extends JdbcInvocationInfoBase
        implements ISummaryResult
{
    private String summaryMessage;

    public Object callerCDI = null;

    public ISummaryMessages summaryMessages = null;

    public JdbcSummaryInvocationInfo()
    {
        // Starts with an empty operation name under the summary interface; setMessageContent
        // supplies the real operation name later.
        super("", null, null, IJdbcSummaryOperations.class, "CLIENT_SERVER");
        summaryMessage = null;
        isSummaryMode = true;
    }

    /**
     * Each guard logs a warning and returns, leaving all fields unchanged. Only the first summary
     * target is read, and it must be a JdbcInvocationInfo or the cast fails.
     */
    public void setMessageContent(ISummaryMessages messages)
    {
        if (messages == null) {
            JdbcCommonInfo.HANDLER.getActionLogger().log(
                Level.WARNING,"The summary messages is empty, cannot construct aggregate invocation info.");
            return;
        }
        if (!messages.isValid()) {
            JdbcCommonInfo.HANDLER.getActionLogger().log(
                Level.WARNING,
                "The top n messages and fault messages is empty, cannot construct aggregate invocation info.");
            return;
        }

        JdbcInvocationInfo originalResult =
            (JdbcInvocationInfo) messages.getSummaryTargets()[0];
        if (originalResult == null) {
            JdbcCommonInfo.HANDLER.getActionLogger().log(
                Level.WARNING,
                "Cannot get original invocation info, cannot construct aggregate invocation info.");
            return;
        }

        this.summaryMessages = messages;
        this.setOperationName(messages.getSummaryOperationName());
        this.endpointLocation = originalResult.endpointLocation;
        this.requestUrl = originalResult.requestUrl;
        this.databaseName = originalResult.databaseName;
        this.operationNamespace = originalResult.operationNamespace;
        this.serviceName = originalResult.serviceName;
        this.serviceNamespace = originalResult.serviceNamespace;
    }

    public String getSummaryMessage(boolean flagFault)
    {
        // The first generated message is cached, so later calls return it even if flagFault
        // differs. While no messages are set, "" is returned and nothing is cached.
        if (summaryMessage == null) {
            if (this.summaryMessages == null) {
                return "";
            }
            else {
                summaryMessage = this.summaryMessages.generateMessage(flagFault);
            }
        }
        return summaryMessage;
    }
}
