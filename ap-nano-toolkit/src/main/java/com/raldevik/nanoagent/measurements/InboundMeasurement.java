/*
 * Measures a call received by this process, identified by the target dependency, the URL it was
 * sent to, the client IP and the fault code. record hands the measurement to MeasurementManager.
 * equals, hashCode and getKey all use the same four fields, so equal measurements share a key. An
 * instance is built from a request, or from an outbound measurement whose outcome it copies.
 */
package com.raldevik.nanoagent.measurements;

import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.messaging.core.MessageContextBase;
import com.raldevik.nanoagent.messaging.messages.IRequestMessage;
import com.raldevik.nanoagent.utils.HostPort;
import com.raldevik.util.ObjectUtil;
import com.raldevik.util.StringUtil;
import com.raldevik.util.UriCanonicalizer;

import java.text.MessageFormat;
import java.util.logging.Level;

public class InboundMeasurement extends BaseMeasurement {
    private String clientIp;
    private String sentTo;
    public void record(MessageContextBase ctx) {
        MeasurementManager mm = MeasurementManager.getInstance();
        // Without a manager instance the measurement is dropped, and it is only logged at FINE.
        if ( mm != null )
            mm.recordInbound(this, ctx);
        else {
        	if (logger.isLoggable(Level.FINE))
         	    logger.fine(
                    "Not recording InboundMeasurement because MeasurementManager was null. Inbound Measurement was: " + this);
        }
    }
    public InboundMeasurement (OutboundMeasurement outbound, IRequestMessage request)
    {
        // Start time, client IP and sentTo come from the request; only the outcome fields below
        // are copied from the outbound measurement.
        this(outbound.getToInfo(), request);
        setResponseTime(outbound.getResponseTime());
        setIsFaulty(outbound.getIsFaulty());
        setOneWay(outbound.getOneWay());
        setFaultCode(outbound.getFaultCode());

        setSummary(outbound.isSummary());
    }

    /**
     * This constructor leaves clientIp and sentTo null until their setters are called.
     */
    public InboundMeasurement(CallerDependencyInfo to, long startTime) {
       super(to,startTime);
    }
        
    public InboundMeasurement(CallerDependencyInfo to, IRequestMessage request) {
        this(to,request.getStartTime());
 
        clientIp = request.getClientAddress();
        // A missing, loopback or "none" client address is replaced by this host's IP address.
        if ( clientIp == null || UriCanonicalizer.isLocalHost(clientIp) ||  clientIp.equals("none") )
        {
           clientIp = HostPort.getLocalIPAddress();
        }
        sentTo = request.getSentToURL();
        // A missing target URL is stored as "-".
        if ( sentTo == null )
        {
              sentTo = "-";
        }
    }

    private static String keyFmt = "{0}|{1}|{2}|{3}";
    public void setClientIp(String val) {
        if (val == null) 
          val = HostPort.getLocalIPAddress();
        clientIp = val;
    }
    public void setSentTo(String val) {
        // Unlike setClientIp, a null value is stored as is.
        this.sentTo = val;
    }

    protected String getKey() {
        return MessageFormat.format(keyFmt,toInfo.toString(),sentTo,clientIp,getFaultCode());
    }
    public int hashCode() {
        // The hash chains the same four fields that equals compares. Timing and the faulty flag
        // are left out, so measurements that differ only in those fields are equal.
        int result = ObjectUtil.hashCode(toInfo,0);
        result = ObjectUtil.hashCode(sentTo,result);
        result = ObjectUtil.hashCode(clientIp,result);
        result = ObjectUtil.hashCode(getFaultCode(),result);

        return result;
    }
    public boolean equals(Object obj) {
        if(obj instanceof InboundMeasurement) {
          InboundMeasurement other = (InboundMeasurement)obj;
          return ObjectUtil.equals2(this.toInfo,other.toInfo)
                && StringUtil.compareStrings(sentTo,other.sentTo)
                && StringUtil.compareStrings(clientIp,other.clientIp)
                && StringUtil.compareStrings(getFaultCode(),other.getFaultCode());
        }
        return false;
    }

    public String toString() {
        return "clientIp: " + clientIp + " ,sentTo: " + sentTo +  super.toString();
    }
}
