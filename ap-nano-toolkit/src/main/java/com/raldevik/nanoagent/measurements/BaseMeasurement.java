/*
 * Captures the outcome of one call to a dependency: the target info and start time are given at
 * construction, and processResponse later fills in the fault state and elapsed time. Subclasses
 * decide how a measurement is recorded and keyed. Each instance counts as exactly one sample, so
 * its request and fault counts and its max response time are all derived from its own fields.
 */
package com.raldevik.nanoagent.measurements;

import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.messaging.core.MessageContextBase;
import com.raldevik.nanoagent.messaging.messages.IResponseMessage;
import com.raldevik.util.StringUtil;
import com.raldevik.util.tracelogging.APLogManager;

import java.util.logging.Logger;

public abstract class BaseMeasurement {
    protected CallerDependencyInfo toInfo;
    /**
     * "0" means no fault until processResponse or setFaultCode changes it.
     */
    private String faultCode = "0";
    private boolean isFaulty = false;
    private boolean isOneWay = false;
    private long startTime = 0;
    private long responseTime = 0;

	private boolean bSummary = false;
	protected final static Logger logger = APLogManager.getLogger("BaseMeasurement");

    public BaseMeasurement(CallerDependencyInfo toDepInfo, long start) {
        toInfo = toDepInfo;
        startTime=start;
    }
    public void processResponse(IResponseMessage response) {
        // A null response leaves every default in place, including a response time of 0.
        if ( response != null ) {
            if ( response.getIsFault() ) {
                faultCode = response.getResponseStatus();
                if ( StringUtil.isEmpty(faultCode) ) {
                    // A fault with an empty status still gets a non-empty code, so keys built from
                    // it keep a visible fault field.
                    faultCode = "-";
                }
                isFaulty = true;
            }
            // Elapsed time is measured against the constructor's start, e.g. start 1000 and end
            // 1250 give 250; both values must come from the same clock.
            responseTime = response.getEndTime() - startTime;
        }
    }
    public CallerDependencyInfo getToInfo() {return toInfo;}
    public void setToInfo(CallerDependencyInfo v) { toInfo = v; }
    public abstract void record(MessageContextBase ctx);
    protected abstract String getKey();
    /**
     * Delegates to toInfo, so toInfo must be set before this is called.
     */
    public void setLocation(String loc) {
        toInfo.setEndpointLocation(loc);
    }
    public String getFaultCode() { return faultCode; }
    public void setFaultCode(String v) { faultCode = v; }
    public boolean getIsFaulty() { return isFaulty; }
    public void setIsFaulty(boolean v) { isFaulty = v; }
    public boolean getOneWay() {return isOneWay;}
    public void setOneWay(boolean v) {isOneWay=v;}
    public long getResponseTime() { return responseTime; }
    public void setResponseTime(long rt) { responseTime = rt; }
    public long getStartTime() { return startTime; }
    /**
     * Exactly one of getFaultCount and getRequestCount is 1: a faulty measurement gives fault 1
     * and request 0, and a successful one gives the reverse.
     */
    public int getFaultCount() { return ( isFaulty ? 1 : 0 ); }
    public int getRequestCount() { return ( isFaulty ? 0 : 1); }
    public long getMaxResponseTime() { return responseTime; }
    public boolean isSummary() {
        return bSummary;
    }
    public void setSummary( boolean bValue ) {
        bSummary = bValue;
    }

    public String toString() {
        return " ,toCDI: " + toInfo +
                " ,faultCode: " + faultCode +
                " ,isFaulty: " + isFaulty +
                ", isOneWay: " + isOneWay +
                ", isAggregate: " + bSummary;
    }

}
