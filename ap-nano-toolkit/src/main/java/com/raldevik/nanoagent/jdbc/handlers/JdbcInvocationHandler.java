package com.raldevik.nanoagent.jdbc.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.discovery.DiscoveryHelper;
import com.raldevik.nanoagent.filters.FilterException;
import com.raldevik.nanoagent.handlers.BaseInvocationHandler;
import com.raldevik.nanoagent.jdbc.bootstrap.JdbcInvocationInfo;
import com.raldevik.nanoagent.jdbc.bootstrap.JdbcInvocationInfoBase;
import com.raldevik.nanoagent.jdbc.filters.JdbcUrlParserFactory;
import com.raldevik.nanoagent.jdbc.handlers.summary.JdbcSummaryKey;
import com.raldevik.nanoagent.jdbc.handlers.summary.JdbcSummaryManager;
import com.raldevik.nanoagent.jdbc.handlers.summary.JdbcTimeoutMonitor;
import com.raldevik.nanoagent.jdbc.messages.JdbcFaultMessage;
import com.raldevik.nanoagent.jdbc.messages.JdbcRequestMessage;
import com.raldevik.nanoagent.jdbc.messages.JdbcResponseMessage;
import com.raldevik.nanoagent.jdbc.utils.DatabaseUtils;
import com.raldevik.nanoagent.jdbc.utils.parser.IJdbcUrlParser;
import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.configuration.summary.ISummaryConfiguration;
import com.raldevik.nanoagent.messaging.core.IMessageProcessor;
import com.raldevik.nanoagent.messaging.core.MessageServiceBase;
import com.raldevik.nanoagent.messaging.messages.IRequestMessage;
import com.raldevik.nanoagent.messaging.messages.IResponseMessage;
import com.raldevik.nanoagent.preprocessors.PreprocessorContext;
import com.raldevik.nanoagent.utils.HostPort;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.nanoagent.wsdl.AxisWsdlCreator;
import com.raldevik.nanoagent.wsdl.Mode;
import com.raldevik.util.ObjectUtil;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ServiceGenre;
import com.raldevik.util.xml.DocumentPrettyPrinter;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;

import org.w3c.dom.Document;

/**
 * This class handles JDBC interception and contains the logic for handling
 * requests and responses to the server.
 *
 * This class needs to abide by certain rules to be thread-safe.
 * <ul>
 * <li>Class level data must be immutable.</li>
 * <li>Method-level data is not accessed by multiple threads.</li>
 * </ul>
 * 
 */

public class JdbcInvocationHandler extends BaseInvocationHandler {

    /*
     * Properties that are sent to AXIS to modify how the WSDL for this service
     * is created.
     */
    public static final Properties serviceProperties = new Properties();
    
    static {
        // These properties are passed as service UDAs to the WSDL creator in doDiscovery.
        serviceProperties.setProperty("suppressClient",
                "true");
    }

    public JdbcInvocationHandler() {
        // The JDBC endpoint genre and the DATABASE service genre set here become the epGenre and
        // serviceGenre used when building URLs, namespaces and WSDL.
        init(EndpointGenre.JDBC,ServiceGenre.DATABASE);
    }

    /**
     * This handler registers no dependency listeners. This is
     * an empty method.
     * @param set the listeners offered to this handler
     */
    @Override
    protected void applyDependencyListeners(Set set){
    }

    /**
     * Populate the invocation information with values calculated from the data
     * sent in the intercepted constructor.
     * 
     * We do not have async or sync methods so we will use same message type
     * JdbcInvocationInfo
     *
     * The caller must set the url and props from the constructor.
     *
     * @param info An invocation info object that will be populated
     */
    private void populateInfo(JdbcInvocationInfo info) {
        // If the URL cannot be parsed, databaseName stays null. The database, service and
        // namespace fields are then left unset, but the endpoint URL and request path below are
        // still built with a null name.
        String jdbcUrl = info.jdbcUrl;
        java.util.Map props = info.props;
        String databaseName = null;

        try {
            databaseName = getServiceNameForJdbc(jdbcUrl, props);
            info.databaseName = databaseName;
            info.serviceName = databaseName;
            info.operationNamespace = epGenre.getGenreId() + ":" + databaseName;
            info.serviceNamespace = info.operationNamespace;
        } catch (FilterException e) {
            if (handlerLogger.isLoggable(Level.FINER)) {
                handlerLogger.log(Level.FINER, "Could not parse database name for url "
                        + jdbcUrl);
            }
        }

        // A host/port already on the info is kept. One is computed only when it is missing.
        if (info.getHostPort() == null) {
            HostPort hp = getHostPort(info);
            info.put("HOST_PORT",hp);
        }

        // endpointLocation later serves as the summary primary key and as the WSDL key sent in
        // discovery.
        info.endpointLocation =
                Utils.constructEpUrl(epGenre,(HostPort)info.getHostPort(),databaseName);
        info.requestUrl = Utils.constructRequestPath(epGenre,databaseName);

        // This must run before the SQL step and before handleRequest checks isSummaryMode, because
        // it sets showSqlParameter and isSummaryMode.
        populateInfoWithConfig(info);

        if (info.isSQL) {
            String sql = info.textToLog;
            // The parsed SQL replaces the logged text only when it is non-null and non-empty.
            // Otherwise the raw SQL is kept.
            String result = DatabaseUtils.parsedSQL(sql);
            if (result != null && result.length() > 0) {
                info.textToLog = result;
            }

            if (!info.showSqlParameter) {
                // When parameters are hidden, the parameter content is blanked, not removed.
                info.parameterContent = "";
            }
        }

    }

    /**
     * Threaded discovery is always allowed for JDBC, whatever the arguments.
     */
    @Override
    protected boolean canDoThreadedDiscovery(InvocationInfo info, PreprocessorContext pContext, IRequestMessage requestMessage, MessageServiceBase service) {
        return true;
    }

    /**
     * First emit a wsdl from the jdbc call and then call sendDiscoveryMessage to send the
     * wsdl to the ir.
     * 
     * @param info this to access jdbcInfo
     * @param requestMessage used to get request text
     * @param service used to get the configuration
     */
    @Override
    protected void doDiscovery(InvocationInfo info, IRequestMessage requestMessage,
                                   MessageServiceBase service) throws Throwable {

        JdbcInvocationInfoBase jdbcInfo = (JdbcInvocationInfoBase) info;
        String databaseName = jdbcInfo.databaseName;
        String requestPath = jdbcInfo.endpointLocation;

        AxisWsdlCreator creator = new AxisWsdlCreator();
        creator.setTargetNamespace(info.serviceNamespace);
        // The WSDL names come from the database name. For example, "orders" gives ordersPortType,
        // ordersBinding and ordersPort.
        creator.setPortTypeName(databaseName + "PortType");
        creator.setBindingName(databaseName + "Binding");
        creator.setServiceElementName(info.serviceName);
        creator.setServicePortName(databaseName + "Port");
        creator.setLocationUrl(requestPath);
        creator.setServiceUDAs(serviceProperties);
        boolean addSoapAction = Utils.shallAddSoapAction(epGenre, service.getAgentConfiguration().getExtensionProps());
        creator.setAddSoapAction(addSoapAction);            

        Document document =
                            creator.emitWsdl(info.getWsdlInterface(),serviceGenre,epGenre,Mode.ALL,true);
        String wsdlString =
                            new DocumentPrettyPrinter(document.getDocumentElement()).toString();

        if (handlerLogger.isLoggable(Level.FINEST)) {
            handlerLogger.log(Level.FINEST,wsdlString);
        }

        boolean isManagementRequested =
                                          service.getAgentConfiguration().getManagementRequested();
        Map<String, String> props = new HashMap<String, String>();
        // The WSDL fragment is keyed by endpoint location, so it matches the key that populateInfo
        // built.
        props.put("ap:wsdlKey", requestPath);
        props.put("ap:wsdlFragment", "true");

        // send the wsdl as a fragment under the endpoint location key, with no message text
        DiscoveryHelper.sendDiscoveryMsg(service, epGenre.getProbeType(),serviceGenre,
                epGenre, wsdlString, null,true,isManagementRequested, props);
    }

    /**
     * Create a RequestMessage for the JDBC call.
     * 
     * @param info Invocation information.
     * @param requestPContext Injection information.
     * @return The newly created RequestMessage.
     */
    @Override
    protected IRequestMessage createRequestMessage(InvocationInfo info, 
            PreprocessorContext requestPContext) throws Throwable {
        JdbcInvocationInfoBase jdbcInfo = (JdbcInvocationInfoBase) info;
        MessageServiceBase service = (MessageServiceBase) info.getService();
        AgentConfigurationBase agentConfig = service.getAgentConfiguration();
        DetectionMode invocationDetectionMode = getDetectionMode(info);
        
        return new JdbcRequestMessage(EndpointGenre.JDBC, agentConfig
                .getNextMessageId(invocationDetectionMode), info.interactionId,
                info.clientInteractionId, invocationDetectionMode, agentConfig
                        .getExtensionPropMap(), jdbcInfo.isSummaryMode, jdbcInfo,agentConfig,getCaller());
    }

    /**
     * Create a ResponseMessage for the JDBC call.
     * 
     * @param info JDBC connection information
     * @param result returned by JDBC invocation
     */
    @Override
    protected IResponseMessage createResponseMessage(
            InvocationInfo info,
           Object result) 
          throws Throwable {
        JdbcInvocationInfoBase jdbcInfo = (JdbcInvocationInfoBase)info;
        MessageServiceBase service = (MessageServiceBase) info.getService();
        AgentConfigurationBase agentConfig = service.getAgentConfiguration();

        // The response text is the logged SQL text, not the JDBC result. The result argument is
        // not used.
        String textToLog = jdbcInfo.textToLog;

        // If the text to log is null, change it to be an empty string.
        String responseText = textToLog != null ? textToLog:"";

        String opNS = (String)info.get("OPERATION_NS");
        String opName = (String)info.get("OPERATION_NAME");

        Map extensionProps;
        // Without an agent configuration, an empty extension map is used instead.
        if (agentConfig == null) {
            extensionProps = new HashMap();
        } else {
            extensionProps = agentConfig.getExtensionPropMap();
        }

        // This expects a MESSAGE_PROCESSOR entry on the info. Its shouldCollectMessages flag is
        // passed to the message.
        IMessageProcessor processor =
                                      (IMessageProcessor)info.get("MESSAGE_PROCESSOR");
        
        // Add the response text to the response message.
        return new JdbcResponseMessage(responseText, opName, opNS,EndpointGenre.JDBC,
                extensionProps, jdbcInfo.isSummaryMode, jdbcInfo, processor.shouldCollectMessages());
    }

    /**
     * Create a ResponseMessage for the JDBC call fault.
     * 
     * @param info JDBC connection information
     * @param result throwable if there is an exception
     */
    @Override
    protected IResponseMessage createFaultMessage(
            InvocationInfo info,
            Object result) 
          throws Throwable {
        JdbcInvocationInfoBase jdbcInfo = (JdbcInvocationInfoBase) info;
        Throwable exception = (Throwable)result;

        String additionalResponseText = jdbcInfo.additionResponse;
        // With no exception and an addition of "x", the text is ": x". With message "m" and no
        // addition, it is just "m".
        String responseText = exception != null ? exception.getLocalizedMessage() : "";

        if (null != additionalResponseText && 0 != additionalResponseText.length()) {
            responseText += (": " + additionalResponseText);
        }

        IMessageProcessor processor =
                                      (IMessageProcessor)info.get("MESSAGE_PROCESSOR");
        String methodToLog = info.getOperationName();

        // In the case of we have exception, we need wrap it as a fault message workload.
        return new JdbcFaultMessage(methodToLog,exception,responseText, EndpointGenre.JDBC,
                jdbcInfo.isSummaryMode, jdbcInfo, processor.shouldCollectMessages());

    }

    /**
     * Populate the invocation information with the values from the agent
     * configuration.
     * 
     * @param jdbcInfo Jdbc information.
     */
    protected void populateInfoWithConfig(JdbcInvocationInfo jdbcInfo) {
        // When the info has no service, the handler's own service is used and stored on the info
        // under SERVICE_BASE.
        MessageServiceBase service = (MessageServiceBase)jdbcInfo.getService();
        if (service == null) {
            service = getService();
            jdbcInfo.put("SERVICE_BASE", service);
        }

        AgentConfigurationBase agentConfig = service.getAgentConfiguration();
        // Returning here leaves isSummaryMode, showSqlParameter and showCallStack at whatever
        // values the info already held.
        if (agentConfig == null || agentConfig.getJdbcSummaryConfiguration() == null) {
            if (handlerLogger.isLoggable(Level.FINEST)) {
                handlerLogger.log(Level.FINEST, "Can not get the configuration for " + service.toString());
            }
            return;
        }

        ISummaryConfiguration summaryConfig = agentConfig.getJdbcSummaryConfiguration();
        // The summary limits and isSummaryMode are copied only when summary is enabled. Nothing
        // here resets isSummaryMode to false.
        if (agentConfig.getJdbcSummaryConfiguration().isEnable()) {
            jdbcInfo.summaryTopN = summaryConfig.getTopN();
            jdbcInfo.summaryTonNTotal = summaryConfig.getTopNTotal();
            jdbcInfo.summaryTimeoutValue = summaryConfig.getTimeout();
            jdbcInfo.summaryFaultMessageCount = summaryConfig.getFaultMessageCount();
            jdbcInfo.isSummaryMode = true;
        }

        // These two flags apply whether or not summary mode is enabled.
        jdbcInfo.showSqlParameter = summaryConfig.getShowSqlParameter();
        jdbcInfo.showCallStack = summaryConfig.getShowCallStack();

        if (jdbcInfo.showCallStack) {
            jdbcInfo.callStack = getCallStack(jdbcInfo);
        } 
    }

    /**
     * This returns null only if getStackTrace throws, and an empty string if no frame qualifies.
     */
    private String getCallStack(JdbcInvocationInfo jdbcInfo) {
        StackTraceElement[] traces;

        try {
            traces = Thread.currentThread().getStackTrace();
        } catch (Exception e) {
            if (handlerLogger.isLoggable(Level.FINEST)) {   
                handlerLogger.log(Level.FINEST,"Get Call Stack Trace Failed \r\n" + e.getStackTrace());
            }
            return null;
        }

        boolean start = false;   
        StringBuilder sb = new StringBuilder();
        if (traces != null) {
            // start from 1, ignore "Thread.getStackTrace()"
            for (int i = 1; i < traces.length ; i ++) {
                StackTraceElement trace = traces[i];

                String traceStr = trace.toString();
                if (!start) {
                    // Frames are skipped up to the first one outside com.raldevik.nanoagent.
                    // After that, every frame is kept, including later agent frames, each followed
                    // by CRLF.
                    start = !traceStr.contains("com.raldevik.nanoagent");
                }

                if (start) {
                    sb.append(traceStr);
                    sb.append("\r\n");
                }
            }
        }

        return sb.toString();
    }

    /**
     * JDBC 2-hop case: filter out the inner JDBC call under
     * the case <A,JDBC> <JDBC,B>
     * 
     * @param info JDBC invocation info
     */
    @Override
    public void handleRequest(InvocationInfo info) {
        // A JDBC call made under a JDBC caller returns before populateInfo, so none of its fields
        // are filled in.
        CallerDependencyInfo fromCaller = getCaller();
        if (fromCaller != null && 
                fromCaller.getGenreId().compareTo(EndpointGenre.JDBC.toString()) == 0) {
            if (handlerLogger.isLoggable(Level.FINEST)) {  
                handlerLogger.log(Level.FINEST,"Do not handle JDBC-call-JDBC");
            }
            return;
        }

        JdbcInvocationInfo jdbcInfo = (JdbcInvocationInfo) info;

        // populateInfo must run first because it decides isSummaryMode.
        populateInfo(jdbcInfo);
        
        if(jdbcInfo.isSummaryMode) {
        	summaryRequest(info);
        }
        else {
          handleRequestCommon(info);
        }
    }

    /**
     * Process the response message.
     * @param info The InvocationInfo
     * @param result The result from the operation.
     */
    @Override
    public void handleResponse(InvocationInfo info, Object result) {
    	// This relies on the isSummaryMode value that handleRequest's populateInfo set on the same
    	// info.
    	JdbcInvocationInfo jdbcInfo = (JdbcInvocationInfo) info;

        if(jdbcInfo.isSummaryMode) {
        	summaryResponse(info, result, false);
        }
        else {
        	handleResponseCommon(info, result);
        }
    }
    
    // record the request for summary mode.
    private void summaryRequest(InvocationInfo info) {
    	 CallerDependencyInfo fromCaller = getCaller();
         // A request with no caller is neither recorded nor monitored. Its callerCDI stays null,
         // so summaryResponse drops the response.
         if (fromCaller == null) {
         	if (handlerLogger.isLoggable(Level.FINEST)) {  
    			 handlerLogger.log(Level.FINEST,"Summary mode does not work if from caller is null");
    		}
         	return; 
         }
         JdbcInvocationInfo jdbcInfo = (JdbcInvocationInfo) info;
         jdbcInfo.setCallerCDI(fromCaller);
         // Summary entries use the endpoint location as primary key and the logged SQL text as
         // secondary key.
         JdbcSummaryKey key = new JdbcSummaryKey(jdbcInfo.endpointLocation);
         jdbcInfo.setPrimaryKey(key);
         jdbcInfo.setSecondaryKey(jdbcInfo.textToLog);
         
         //set due time and add to monitor queue
         JdbcTimeoutMonitor.getInstance().setDueTime(jdbcInfo.summaryTimeoutValue);
         // The target is added only after callerCDI, both keys and the monitor's due time have
         // been set.
         JdbcTimeoutMonitor.getInstance().addMonitorTarget(jdbcInfo);        
    }
    
    // record the response or exception for summary mode.
    private void summaryResponse(InvocationInfo info, Object result, boolean isFault) {
    	JdbcInvocationInfo jdbcInfo = (JdbcInvocationInfo) info;
        if (jdbcInfo.getCallerCDI() == null) {  // the request was not recorded
    		 return;
    	}
       
    	jdbcInfo.setFault(isFault, result);
        // For example, an arrival at 1000 ms and a completion at 1250 ms give 250 ms.
        jdbcInfo.setResponseTime(ObjectUtil.currentTimeMillis() - jdbcInfo.arriveTime);
        
        // A completed call is taken off the timeout monitor.
        JdbcTimeoutMonitor.getInstance().removeMonitorTarget(jdbcInfo);
    
        CallerDependencyInfo cdi = (CallerDependencyInfo)jdbcInfo.getCallerCDI();
        // The entry is recorded under the caller's interaction id. onRemoveCaller emits by that
        // same id.
        JdbcSummaryManager.getManager()
     	.record(cdi.getInteractionId(), jdbcInfo, 
     		jdbcInfo.summaryTopN, jdbcInfo.summaryTonNTotal, jdbcInfo.summaryFaultMessageCount, 
     				getService().getAgentConfiguration().getExtensionProps());       
    }

    /**
     * Process the response in case of an exception.
     * @param info The InvocationInfo
     * @param exception The result from the operation.
     */
    @Override
    public void handleFault(InvocationInfo info,Throwable exception) {
    	JdbcInvocationInfo jdbcInfo = (JdbcInvocationInfo) info;

        if(jdbcInfo.isSummaryMode) {
        	summaryResponse(info, exception, true);
        }
        else {
            handleFaultCommon(info, exception);
        }
    }

    protected String getServiceNameForJdbc(String path,java.util.Map props)
            throws FilterException {
        // The factory picks a parser from the URL and props. A FilterException propagates and is
        // caught in populateInfo.
        IJdbcUrlParser parser =
            JdbcUrlParserFactory.getInstance().createParser(path, props);
        return parser.getDatabaseName();
    }
    
}
