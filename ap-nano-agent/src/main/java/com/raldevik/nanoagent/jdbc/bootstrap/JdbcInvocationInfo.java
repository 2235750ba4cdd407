/*
 * Carries the measurements of a single JDBC call and exposes them to the summary and timeout code.
 * Response time doubles as the top-N ranking value. The SQL text is the secondary key, under a
 * primary key that is set separately. setFault records whether the call failed, together with a
 * message built from the thrown exception. The public summary counters are plain fields written by
 * the aggregating code.
 */
package com.raldevik.nanoagent.jdbc.bootstrap;

import com.raldevik.nanoagent.bootstrap.summary.ISummaryAdvancedTarget;
import com.raldevik.nanoagent.bootstrap.summary.SummaryKey;
import com.raldevik.nanoagent.bootstrap.summary.TopNValueCount;
import com.raldevik.nanoagent.bootstrap.summary.timeout.ITimeoutTarget;

// Invocation info for a single JDBC call
public class JdbcInvocationInfo extends JdbcInvocationInfoBase
        implements ISummaryAdvancedTarget<String>, ITimeoutTarget
{
    private long responseTime;

    private TopNValueCount topNValueCount;

    private SummaryKey primaryKey;

    /* the SQL statement, used as the secondary key */
    private String sqlStatement;

    /* indicates whether fault or not */
    private boolean fault;

    private String faultContent;

    private Object callerCdi;

    /* record by aggregate */
    public int summaryTopN;
    /* record by aggregate */
    public int summaryTonNTotal;
    /* record by aggregate */
    public int summaryTimeoutValue;
    /* record by aggregate */
    public int summaryFaultMessageCount;

    public JdbcInvocationInfo(String operationName, Object[] params, Class[]classes, Class intf, String detectionMode){
        super(operationName, params, classes, intf,detectionMode);
    }

    public void setResponseTime(long responseTime){ this.responseTime = responseTime; };

    public long getResponseTime(){ return this.responseTime; }

    public void setSecondaryKey(String sqlStatement){
        this.sqlStatement = sqlStatement;
    }

    public String getSecondaryKey(){
        return sqlStatement;
    };

    /**
     * Calls are ranked by response time for the top-N summary.
     */
    public long getTopNValue(){ return responseTime; }

    public TopNValueCount getTopNValueCount(){ return topNValueCount; }

    public void setTopNValueCount(TopNValueCount topNValueCount){ this.topNValueCount = topNValueCount; }

    public SummaryKey getPrimaryKey(){ return primaryKey; }

    public void setPrimaryKey(SummaryKey primaryKey){ this.primaryKey = primaryKey; }

    public long getArriveTime(){ return arriveTime; }

    public boolean isFault(){ return fault; }

    public String getFaultContent() { return faultContent; }

    /**
     * When fault is true, result must be a Throwable or the cast throws ClassCastException. The
     * message is the exception's localized message, or empty if that is null, with
     * additionResponse appended. So "timeout" plus "retry" becomes "timeout: retry", and a null
     * Throwable with "retry" gives ": retry". When fault is false, the content is reset to empty.
     */
    public void setFault(boolean fault, Object result) {
        this.fault = fault;
        if (fault){
            Throwable th = (Throwable)result;
            String msg = null != th && null != th.getLocalizedMessage() ? th.getLocalizedMessage() : "";
            if (null != additionResponse && additionResponse.length() != 0){
                msg = msg + ": " + additionResponse;
            }
            this.faultContent = msg;
        }else {
            this.faultContent = "";
        }
    }

    public Object getCallerCDI() {
        return this.callerCdi;
    }

    public void setCallerCDI(Object callerCdi){
        this.callerCdi = callerCdi;
    }
}
