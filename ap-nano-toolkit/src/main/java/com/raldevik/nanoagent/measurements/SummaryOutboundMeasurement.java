package com.raldevik.nanoagent.measurements;

import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.messaging.messages.IRequestMessage;
import com.raldevik.nanoagent.messaging.messages.IResponseMessage;

/**
 * SummaryOutboundMeasurement is an outbound measurement that has additional data
 * that it aggregates in order to summarize faults and requests.
 */
public class SummaryOutboundMeasurement extends OutboundMeasurement {

    /**
     * These fields and their getters override the base counts, so Recording reads these values for
     * summary measurements.
     */
    private int faultCount; // the number of faults
    private int requestCount; // the number of requests
    private long maxResponseTime; // the maximum response time

    public SummaryOutboundMeasurement (CallerDependencyInfo fromDepInfo, CallerDependencyInfo toDepInfo,
        IRequestMessage request)
    {
        super(fromDepInfo, toDepInfo, request);
        // Marking it as a summary is what makes MeasurementManager split faults and cast to this
        // type.
        setSummary (true);
    }

    /*
     * Constructors
     */
    public SummaryOutboundMeasurement (CallerDependencyInfo fromDepInfo,
        CallerDependencyInfo toDepInfo, long startTime) {
        super(fromDepInfo, toDepInfo, startTime);
        setSummary (true);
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
     * Creates a fault outbound measurement based on an existing
     * outbound measurement
     * 
     * @param outbound
     *              the outbound measurement that serves as the basis for this measurement
     */
    public static SummaryOutboundMeasurement createFaultOutboundMeasurement(
        SummaryOutboundMeasurement outbound)
    {

        SummaryOutboundMeasurement newOutbound;

        // create an outbound that serves as the asymetric measurement to
        // the original outbound
        newOutbound = new SummaryOutboundMeasurement(outbound.getFromDepInfo(),
            outbound.getToInfo(), outbound.getStartTime());

        // Fault code "500" gives a separate key from the original, so the faults get their own
        // Recording.
        newOutbound.setFaultCode ("500");
        // Must be read before the caller resets the original's fault count to 0.
        newOutbound.setFaultCount (outbound.getFaultCount());
        newOutbound.setIsFaulty (true);
        // Request count 0 keeps requests counted only on the original. Being faulty means
        // Recording skips response times.
        newOutbound.setRequestCount (0);

        return newOutbound;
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
