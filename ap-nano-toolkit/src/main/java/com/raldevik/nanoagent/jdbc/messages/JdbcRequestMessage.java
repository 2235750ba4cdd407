/*
 * Builds the request message recorded for an intercepted JDBC call. The constructor first checks
 * the id, the operation name and the endpoint location. It then copies the invocation's naming and
 * addressing data into fixed SOAP-over-POST request fields. Next it decides whether to collect
 * content, and if so wraps either a summary aggregate or the logged SQL text in a generated body.
 * That decision reads mode and requestPath, so it must run after those fields are set; summary
 * mode uses a stricter decision that needs caller dependency info.
 */
package com.raldevik.nanoagent.jdbc.messages;

import com.raldevik.nanoagent.bootstrap.handlers.DMSMetrics;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.summary.ISummaryMessages;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.filters.HostMapperMessageFilter;
import com.raldevik.nanoagent.filters.IMessageFilter;
import com.raldevik.nanoagent.jdbc.bootstrap.JdbcInvocationInfoBase;
import com.raldevik.nanoagent.jdbc.bootstrap.JdbcSummaryInvocationInfo;
import com.raldevik.nanoagent.jdbc.utils.DatabaseUtils;
import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.configuration.Flow;
import com.raldevik.nanoagent.messaging.messages.BasicRequestMessage;
import com.raldevik.nanoagent.messaging.messages.MessageContentBase;
import com.raldevik.nanoagent.messaging.messages.WebMethod;
import com.raldevik.nanoagent.utils.HostPort;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.wsdl.SOAPBinding1_1;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The JdbcRequestMessage class is used to store the content and diagnostic information
 * for a jdbc request.
 *
 */
public class JdbcRequestMessage extends BasicRequestMessage {

    /**
     * The constructor is invoked with all of the request message
     * information.
     *
     * @param id                the ID of the request message. should not be null.
     * @param info              the details of the JDBC call
     *
     * @exception IllegalArgumentException Thrown if id, the operation name
     *       or the request path is null.
     */
    public JdbcRequestMessage(EndpointGenre genre, String id, String interactionId, String clientInteractionId,
                              DetectionMode detectionMode, Map extensionProps,
                              boolean summaryMode, JdbcInvocationInfoBase info,
                              AgentConfigurationBase agentConfig, CallerDependencyInfo cdi) {

        super(genre, id, info);
        if (null == id)
            throw new IllegalArgumentException("Argument passed is null, id");
        String opName = info.getOperationName();
        checkMandatoryAttribute("operationName", opName);
        String reqPath = info.endpointLocation;
        checkMandatoryAttribute("requestPath", reqPath);

        // Summary mode replaces the start time and counts with the summary's aggregates; info must
        // then be a JdbcSummaryInvocationInfo, or the cast throws ClassCastException.
        if (summaryMode) {
            JdbcSummaryInvocationInfo summaryInfo = (JdbcSummaryInvocationInfo) info;
            ISummaryMessages summaryMessages = summaryInfo.summaryMessages;

            startTime = summaryMessages.getFirstArriveTime();
            summaryCount = summaryMessages.getSummaryCount();
            summaryFaultCount = summaryMessages.getFaultCount();
        }

        // The client address is the local host's IP address as HostPort resolves it.
        clientAddress = HostPort.getLocalIPAddress();
        requestPath = reqPath;
        requestUri = info.requestUrl;
        soapAction = "";
        protocol = "RaldeVikObservedMessage";
        applicationProtocol = SOAPBinding1_1.SOAP_APP_PROTOCOL_NAME;
        method = WebMethod.POST;
        contentType = "text/xml";
        mode = detectionMode;
        this.interactionId = interactionId;
        this.clientInteractionId = clientInteractionId;

        operationName = info.operationName;
        serviceName = info.serviceName;
        operationNamespace = info.operationNamespace;
        serviceNamespace = info.serviceNamespace;
        addMessageHeader("ap:soapify", "true");

        // Both branches depend on mode and requestPath assigned above; the summary branch throws
        // IllegalArgumentException when cdi is null.
        if (summaryMode) {
            setSummaryShouldCollectMessages(cdi, agentConfig);
        } else {
            setShouldCollectMessages(agentConfig, cdi);
        }

        if (collectMessages) {
            String content;
            if (summaryMode) {
                JdbcSummaryInvocationInfo summaryInfo = (JdbcSummaryInvocationInfo) info;
                // isAllFault selects which summary text is used; generateAggregateBody inserts it
                // without the CDATA wrapper that generateBody adds on the non-summary path.
                String summaryMessage = summaryInfo.getSummaryMessage(summaryInfo.summaryMessages.isAllFault());
                content = DatabaseUtils.generateAggregateBody(summaryMessage, opName, operationNamespace, "in0", extensionProps);
            } else {
                String textToLog = info.textToLog;
                // Null text becomes empty; with showSqlParameter the parameter content is appended
                // directly with no separator.
                String responseText = (textToLog != null) ? textToLog : "";
                if (info.showSqlParameter) {
                    responseText += info.parameterContent;
                }
                // Both paths use the body tag in0, and both bodies become a "Snipped" placeholder
                // carrying the original length once the JDBC size limit is exceeded.
                content = DatabaseUtils.generateBody(responseText, opName, operationNamespace, "in0", extensionProps);
            }
            content = Utils.resolveJdkBug(content);
            this.content = new MessageContentBase(content);
        }
    }

    /**
     * Rejects only null; an empty string passes.
     */
    private void checkMandatoryAttribute(String name, Object attribute) {
        if (null == attribute)
            throw new IllegalArgumentException("Argument passed is null, " + name);
    }

    /**
     * Metrics come from the JDBC invocation info's dmsMetricData field, so any other
     * InvocationInfo type throws ClassCastException.
     */
    protected DMSMetrics collectDMSMetricData(InvocationInfo info) {
        JdbcInvocationInfoBase jdbcInvocationInfoBase = (JdbcInvocationInfoBase) info;
        return jdbcInvocationInfoBase.dmsMetricData;
    }

    @Override
    protected void setShouldCollectMessages(AgentConfigurationBase agentConfig, CallerDependencyInfo cdi) {
        // In SERVER or CLIENT_SERVER mode the request path is mapped and checked against the local
        // configuration; a true result ends the method, and a false one still falls through to the
        // client rules below.
        if (mode == DetectionMode.SERVER || mode == DetectionMode.CLIENT_SERVER) {
            String loc = requestPath;

            List filters = agentConfig.getFilters(Flow.REQUEST);
            for (Iterator it = filters.iterator(); it.hasNext();) {
                IMessageFilter filter = (IMessageFilter) it.next();
                if (!(filter instanceof HostMapperMessageFilter))
                    continue;
                // Only the first HostMapperMessageFilter that maps without throwing applies; a
                // throwing one leaves loc unchanged and the loop tries the next.
                try {
                    HostMapperMessageFilter hmmf = (HostMapperMessageFilter) filter;
                    loc = hmmf.mapUrl(loc, genre);
                    break;
                } catch (Exception ignore) {
                }
            }
            collectMessages = agentConfig.collectingMessagesFor(loc);
            if (collectMessages)
                return;
        }

        // In CLIENT mode with caller info, the target endpoint's configuration decides; every
        // other case, including a false local result above, falls back to
        // alwaysCollectClientMessages.
        if (mode == DetectionMode.CLIENT && cdi != null) {
            String loc = cdi.getEndpointLocation();
            AgentConfigurationBase targetConfig = (AgentConfigurationBase) cdi.getConfig();
            collectMessages = targetConfig.collectingMessagesFor(loc);
        } else {
            collectMessages = alwaysCollectClientMessages;
        }
    }

    /**
     * Collection in summary mode needs the target configuration of the caller dependency to
     * collect for its endpoint. In SERVER or CLIENT_SERVER mode the mapped request path must also
     * be collected locally; in any other mode the first check alone decides.
     */
    protected void setSummaryShouldCollectMessages(CallerDependencyInfo cdi, AgentConfigurationBase agentConfig) {
        if (cdi == null) {
            throw new IllegalArgumentException("At summary mode, cdi cannot be null");
        }

        String loc = cdi.getEndpointLocation();
        AgentConfigurationBase targetConfig = (AgentConfigurationBase) cdi.getConfig();
        collectMessages = targetConfig.collectingMessagesFor(loc);
        if (!collectMessages) {
            return;
        }

        // Unlike the non-summary path, a false local result here overrides a true target result.
        if (mode == DetectionMode.SERVER || mode == DetectionMode.CLIENT_SERVER) {
            loc = requestPath;

            List filters = agentConfig.getFilters(Flow.REQUEST);
            for (Iterator it = filters.iterator(); it.hasNext();) {
                IMessageFilter filter = (IMessageFilter) it.next();
                if (!(filter instanceof HostMapperMessageFilter))
                    continue;
                try {
                    HostMapperMessageFilter hmmf = (HostMapperMessageFilter) filter;
                    loc = hmmf.mapUrl(loc, genre);
                    break;
                } catch (Exception ignore) {
                }
            }
            collectMessages = agentConfig.collectingMessagesFor(loc);
        }
    }
}
