package com.raldevik.nanoagent.measurements;

import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.messaging.messages.IRequestMessage;
import com.raldevik.nanoagent.messaging.messages.IResponseMessage;

/**
 * SummaryInboundMeasurement is an inbound measurement that has additional data
 * that it aggregates in order to summarize faults and requests.
 */
public class SummaryInboundMeasurement extends InboundMeasurement {

    /**
     * These fields and their getters override the base counts, so Recording reads these values for
     * summary measurements.
     */
    private int faultCount; // the number of faults
    private int requestCount; // the number of requests
    private long maxResponseTime; // the maximum response time

        /**
         * Copies the outbound's counts. If its faults were already split off, faultCount is 0
         * here.
         */
        public SummaryInboundMeasurement(OutboundMeasurement outbound,
                                        IRequestMessage request)
    {
        super(outbound, request);
        this.faultCount = outbound.getFaultCount();
        this.requestCount = outbound.getRequestCount();
        this.maxResponseTime = outbound.getMaxResponseTime();
    }
    
        /**
     * Constructors
     */
    public SummaryInboundMeasurement(CallerDependencyInfo to, long startTime) {
        // These constructors leave all three counts at 0 until the setters are called.
        super(to, startTime); 	
    }
    
    
    public SummaryInboundMeasurement(CallerDependencyInfo to, IRequestMessage request) {
        super (to, request);    
    }
    

    /**
     * Sets the faultCount for this measurement.
     * 
     * @param faultCount
     *              fault part of the measurement
     */
    public void setFaultCount(int faultCount) {
        this.faultCount = faultCount;
    }

    public int getFaultCount() {
        return faultCount;
    }

    /**
     * Creates a fault inbound measurement
     * 
     * @param outbound
     *              the outbound measurement that serves as the basis for this measurement
     * @param request
     *              the request message that had the fault
     * @param faultCount
     *              the number of times a fault occurred
     */
    public static SummaryInboundMeasurement createFaultInboundMeasurement(
        SummaryOutboundMeasurement outbound, IRequestMessage request, int faultCount)
    {


        // create an inbound that serves as the symetric measurement to
        // the outbound
        SummaryInboundMeasurement newInbound = new SummaryInboundMeasurement(outbound.getToInfo(),
            request);

        // Fault code "500" gives a separate key from the summary inbound, so faults are aggregated
        // apart from requests.
        newInbound.setFaultCode ("500");
        // The count is taken from the caller, because the outbound's own count may already be
        // reset to 0.
        newInbound.setFaultCount (faultCount);
        newInbound.setIsFaulty (true);
        // Request count 0 keeps the same requests from being counted twice. Being faulty also
        // means Recording ignores response times.
        newInbound.setRequestCount (0);

        return newInbound;
    }

    /**
     * Sets the requestCount for this measurement.
     * 
     * @param requestCount
     *              request part of the measurement
     */
    public void setRequestCount(int requestCount) {
        this.requestCount = requestCount;
    }

    public int getRequestCount() {
        return requestCount;
    }

    /**
     * Sets the maxResponseTime for this measurement.
     * 
     * @param maxResponseTime
     *              the maximum response time of the measurement
     */
    public void setMaxResponseTime(long maxResponseTime) {
        this.maxResponseTime = maxResponseTime;
    }

    public long getMaxResponseTime() {
        return maxResponseTime;
    }

    /**
     * A summary measurement does not worry about the response.
     * 
     * @param response
     *          the ResponseMessage for this Measurement
     */
    public void processResponse(IResponseMessage response) {
    }
}
