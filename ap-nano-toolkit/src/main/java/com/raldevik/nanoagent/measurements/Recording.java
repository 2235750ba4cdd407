/*
 * Sums the totals for one measurement key over an interval and renders them as one pipe-separated
 * segment. Response times come only from measurements that are not faulty.
 */
package com.raldevik.nanoagent.measurements;

import java.text.MessageFormat;

public class Recording {

    protected long responseTime = 0;
    protected long maxResponseTime = 0;
    protected long requestCount = 0;
    protected long faultCount = 0;
    protected String key;

    public Recording(BaseMeasurement m) {
        key = m.getKey();
        requestCount = m.getRequestCount();
        faultCount = m.getFaultCount();

        // Faulty measurements add fault and request counts but no timing.
        if (!m.getIsFaulty()) {
            responseTime = m.getResponseTime();
            maxResponseTime = m.getMaxResponseTime();
        }
    }


    public void add(BaseMeasurement measurement) {
        faultCount += measurement.getFaultCount();
        requestCount += measurement.getRequestCount();

        if (!measurement.getIsFaulty()) {
            responseTime += measurement.getResponseTime();
            if (measurement.getMaxResponseTime() > maxResponseTime) {
                maxResponseTime = measurement.getMaxResponseTime();
            }
        }
    }

    private static String stringFmt = "{0}|{1}|{2}|{3}|{4}";

    /**
     * String.valueOf stops MessageFormat from grouping digits; key K, 1 fault, 3 requests, total
     * 40, max 25 gives K|1|3|40|25.
     */
    public String toString() {
        return MessageFormat.format (stringFmt,
            key,
            String.valueOf(faultCount),
            String.valueOf(requestCount),
            String.valueOf(responseTime),
            String.valueOf(maxResponseTime));
    }
}
