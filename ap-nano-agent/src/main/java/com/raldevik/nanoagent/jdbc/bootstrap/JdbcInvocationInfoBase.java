/*
 * Holds the fields shared by single-call and summary JDBC invocation records. Nearly all of them
 * are public and are filled in directly by callers rather than through accessors.
 */
package com.raldevik.nanoagent.jdbc.bootstrap;

import com.raldevik.nanoagent.bootstrap.handlers.DMSMetrics;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;

import java.util.Map;

public class JdbcInvocationInfoBase extends InvocationInfo
{
    public String endpointLocation; // specific endpoint, used to discover the service name
    public String requestUrl; // URL for the endpoint
    public String databaseName;
    public boolean isSQL = true;
    public String callerClass;
    public String callerMethod;
    public String jdbcUrl;
    public String textToLog;
    public String additionResponse;
    public Map props;
    public long arriveTime;
    public boolean isSummaryMode;
    public boolean showSqlParameter;
    public String parameterContent="";
    public DMSMetrics dmsMetricData;
    public boolean showCallStack = false;
    public String callStack;

    public JdbcInvocationInfoBase(String operationName, Object[] params, Class[]classes, Class intf, String detectionMode){
        super(operationName, params, classes, intf,detectionMode);
    }

    /**
     * Overwrites textToLog with the fixed word "success", replacing any text set earlier.
     */
    public void success() { textToLog = "success"; }

    /**
     * Discovery is keyed on endpointLocation, so a record with a null endpoint gives a null
     * identifier.
     */
    public String getDiscoveryIdentifier(){ return endpointLocation; }
}
