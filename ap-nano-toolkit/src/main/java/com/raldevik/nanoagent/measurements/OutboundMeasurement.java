/*
 * Represents one measured call from a calling dependency to a target dependency and hands it to
 * the shared MeasurementManager. The manager uses it as a map key. Because equals and hashCode
 * compare the caller, the target and the fault code, outbounds that match on all three are summed
 * into one Recording. getKey renders the same three values as the text that Recording stores.
 */
package com.raldevik.nanoagent.measurements;

import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.messaging.core.MessageContextBase;
import com.raldevik.nanoagent.messaging.messages.IRequestMessage;
import com.raldevik.util.ObjectUtil;
import com.raldevik.util.StringUtil;

import java.text.MessageFormat;
import java.util.logging.Level;

public class OutboundMeasurement extends BaseMeasurement {

    /**
     * Caller side of the call; the target is the inherited toInfo. getKey calls toString on it, so
     * it must be non-null before a Recording is built from this measurement.
     */
    private CallerDependencyInfo fromInfo;

    public OutboundMeasurement(CallerDependencyInfo fromDepInfo, CallerDependencyInfo toDepInfo,
            IRequestMessage request) {
        this(fromDepInfo, toDepInfo, request.getStartTime());
    }

    public OutboundMeasurement (CallerDependencyInfo fromDepInfo, CallerDependencyInfo toDepInfo,
            long startTime) {
        super(toDepInfo, startTime);
        fromInfo = fromDepInfo;
    }


    /**
     * Records the Outbound measurement.
     * 
     * @param ctx
     *            the MessageContext of the outbound message
     */
    public void record(MessageContextBase ctx) {
        MeasurementManager mm = MeasurementManager.getInstance();
        if (mm != null) {
            mm.recordOutbound(this, ctx);
        } else {
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("Not recording OutboundMeasurement because MeasurementManager was null. Outbound Measurement details: "
                        + this);
            }
        }
    }


    public CallerDependencyInfo getFromDepInfo() {
        return fromInfo;
    }

    /**
     * Changing the caller after the measurement is stored as a map key changes its hash, so an
     * equal measurement would no longer find that entry.
     */
    public void setFromDepInfo(CallerDependencyInfo from) {
        fromInfo = from;
    }

    /**
     * Example: caller text A, target text B and fault code 500 produce A|B|500.
     */
    private static String keyFmt = "{0}|{1}|{2}";

    protected String getKey() {
        return MessageFormat.format(keyFmt, fromInfo.toString(), toInfo.toString(), getFaultCode());
    }

    public int hashCode() {
        int rval = ObjectUtil.hashCode(fromInfo, 0);
        rval = ObjectUtil.hashCode(toInfo, rval);
        rval = ObjectUtil.hashCode(getFaultCode(), rval);

        return rval;
    }


    public boolean equals(Object obj) {
        if (!(obj instanceof OutboundMeasurement)) {
            return false;
        }

        OutboundMeasurement other = (OutboundMeasurement)obj;
        return ObjectUtil.equals2(fromInfo, other.fromInfo)
                && ObjectUtil.equals2(toInfo, other.toInfo)
                && StringUtil.compareStrings(getFaultCode(), other.getFaultCode());
    }


    public String toString() {
        return "fromCDI: " + this.fromInfo + super.toString();
    }

}
