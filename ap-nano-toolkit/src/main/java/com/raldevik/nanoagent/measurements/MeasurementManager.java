package com.raldevik.nanoagent.measurements;

import com.raldevik.nanoagent.appenders.IAppenderContainer;
import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.configuration.Flow;
import com.raldevik.nanoagent.messaging.core.DataHolder;
import com.raldevik.nanoagent.messaging.core.MessageContextBase;
import com.raldevik.nanoagent.messaging.messages.IRequestMessage;
import com.raldevik.nanoagent.messaging.messages.MessageContentBase;
import com.raldevik.util.StackTrace;

import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Collects inbound and outbound measurements into one Recording per key and sends them
 * periodically as up to two messages per emission. getInstance gives a shared instance, but the
 * public constructor can still create independent ones.
 */
public class MeasurementManager {

    private static final Logger logger = Trace.getLogger(Trace.FunctionalArea.MEASUREMENT);

    // inboundMeasurements hash is for summarized inbounds
    private HashMap inboundMeasurements;

    // outboundMeasurements hash is for summarized out bounds
    private HashMap outboundMeasurements;

    // used to obtain the measurement appender
    private BaseMeasurement lastRec = null;

    // lock to synhronize metadata changes while processing measurements
    private final Object lock;

    /**
     * update_interval is in seconds and updateIntervalMs is the same value in milliseconds.
     * isAligned is true only for the intervals listed in setUpdateInterval.
     */
    private int update_interval;
    private long updateIntervalMs;
    private boolean isAligned;

    // keeps track of the last emitted measurement in milliseconds
    private long lastSentTime;

    /**
     * mr and mt are non-null only between configMeasurementThread starting the thread and
     * stopMeasurementThread clearing them.
     */
    private MeasurementRunnable mr;
    private Thread mt;

    private static MeasurementManager instance;

    // keep statistics
    private long m_measurementsSent;

    /**
     * Synchronized so that concurrent first callers all receive the same instance.
     */
    public static synchronized MeasurementManager getInstance() {
        if (instance == null) {
            instance = new MeasurementManager();
        }

        return instance;
    }

    public MeasurementManager() {
        inboundMeasurements = new HashMap();
        outboundMeasurements = new HashMap();
        lock = new Object();
        setUpdateInterval(60);
    }

    /**
     * Records an inbound measurement.
     * 
     * @param inboundMeasurement the inbound measurement to record.
     * @param ctx the message context for the request that is being recorded
     */
    public void recordInbound(InboundMeasurement inboundMeasurement, MessageContextBase ctx) {

        // Get the local endpoint so that we can make sure the incoming is really an inbound
        DataHolder reqDh = ctx.getDataHolder("request");
        // The request URL is the location that the config must be collecting inbound for.
        String loc = (String)reqDh.getPropertyValue("ap:requestURL");

        recordInbound(inboundMeasurement, loc);
    }

    public void recordInbound(InboundMeasurement inboundMeasurement, String loc) {

        // The config comes from the measurement's target info. A null config drops the
        // measurement.
        AgentConfigurationBase config = (AgentConfigurationBase)inboundMeasurement.getToInfo()
                .getConfig();

        if (config == null) {
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE,
                        "Not recording inbound measurement because the config on the CDI was null. Inbound measurement "
                                + inboundMeasurement + " loc " + loc);
            }
            return;
        }

        // make sure we are configured for inbound at that location
        if (config.collectingInboundFor(loc)) {

            // lock guards both maps and lastRec. emitRecordings swaps the maps under the same
            // lock, so each add lands wholly in exactly one emission.
            synchronized (lock) {

                // record the inbound
                Recording rec = (Recording)inboundMeasurements.get(inboundMeasurement);
                // Measurements with equal keys (by equals and hashCode) merge into one Recording
                // instead of adding entries.
                if (rec != null) {
                    rec.add(inboundMeasurement);
                } else {
                    rec = new Recording(inboundMeasurement);
                    inboundMeasurements.put(inboundMeasurement, rec);
                }

                // The config of the most recently recorded measurement decides which appender the
                // next emission uses.
                lastRec = inboundMeasurement;
            }

            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "Recorded inbound measurement for location: " + loc
                        + " ,config: " + config.getName() + " ,measurement details: "
                        + inboundMeasurement);
            }
        }
    }

    /**
     * Records an outbound measurement.
     * 
     * @param outbound the outbound measurement to record
     * @param config the configuration for the flow that is being traversed
     * @param fromLoc the name of the dependency that is being accessed from
     */
    public void recordOutbound(OutboundMeasurement outbound, AgentConfigurationBase config,
            String fromLoc) {

        if (config == null) {
            return;
        }

        // record the current outbound measurement
        doOutbound(outbound, config, fromLoc);

    }

    /**
     * Records an outbound measurement.
     * 
     * @param outbound
     *            the outbound measurement to record
     * @param ctx
     *            the message context for the request that is being recorded
     */
    public void recordOutbound(OutboundMeasurement outbound, MessageContextBase ctx) {

        // get the dependency info for the calling endpoint
        CallerDependencyInfo di = outbound.getFromDepInfo();
        // A null config on the caller's dependency info drops the whole measurement, including any
        // derived inbounds.
        AgentConfigurationBase config = (AgentConfigurationBase)di.getConfig();

        if (config == null) {
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("Not recording outbound measurement because the from config was null. Measurement details: "
                        + outbound);
            }
            return;
        }

        String loc = di.getEndpointLocation();
        // Captured before recordAggregateFaultOutboundMeasurement zeroes the outbound's fault
        // count, because the fault inbound below still needs the original value.
        int faultCount = outbound.getFaultCount();

        // first check to see if we have faulting to handle
        // Note: for these we will also want to create inbounds for the same
        // endpoint, so we have one inbound that corresponds to the corresponding
        // fault outbound.
        if (outbound.isSummary() && faultCount > 0) {
            // record the aggregate fault
            recordAggregateFaultOutboundMeasurement(outbound, config, loc);
        }

        // For a summary with faults, this runs after the split, so this Recording gets fault count
        // 0 and the faults live only in the separate fault-code "500" record.
        doOutbound(outbound, config, loc);

        // create an inbound for the target of the outbound. The DetectionMode determines whether
        // this inbound will appear on the server side, end-to-end, or both.
        DetectionMode dm = ctx.getRequestMessage().getDetectionMode();
        // CLIENT_SERVER adds one inbound mirroring the outbound. CLIENT_SERVER_CLIENT and
        // CLIENT_SERVER_TWICE add a client inbound plus an outbound from the target to the target
        // URL, and TWICE also adds an inbound for that URL. Any other mode records only the
        // outbound.
        if (dm.equals(DetectionMode.CLIENT_SERVER)) {

            // The summary inbound copies its fault count from the outbound, which is already 0
            // here when faults were split off. This keeps faults from being counted twice.
            if (outbound.isSummary()) {

                // check to see if we have faulting to handle
                if (faultCount > 0) {
                    // record the aggregate fault
                    recordAggregateFaultInboundMeasurement(outbound, ctx, faultCount);
                }

                // record the aggregate inbound
                InboundMeasurement inboundMeasurement = new SummaryInboundMeasurement(outbound, ctx
                        .getRequestMessage());
                recordInbound(inboundMeasurement, ctx);
            } else {
                InboundMeasurement inboundMeasurement = new InboundMeasurement(outbound, ctx
                        .getRequestMessage());
                recordInbound(inboundMeasurement, ctx);
            }
        } else if (dm.equals(DetectionMode.CLIENT_SERVER_CLIENT)
                || dm.equals(DetectionMode.CLIENT_SERVER_TWICE)) {

            // Create the inbound measurement at the client
            InboundMeasurement inm = new InboundMeasurement(outbound, ctx.getRequestMessage());
            recordInbound(inm, ctx);

            // Record an inbound at the service
            DataHolder reqDh = ctx.getDataHolder("request");
            String targetLoc = (String)reqDh.getPropertyValue("ap:targetURL");
            IRequestMessage req = ctx.getRequestMessage();

            CallerDependencyInfo toDi = outbound.getToInfo();
            
            // True only when both JMS header properties are present. The application protocol is
            // then reported as "SOAP".
            boolean isSoapOverJms = false;
            // check for an OSB SOAP Over JMS request
            isSoapOverJms = reqDh.getPropertyValue(OSB_SOAP_OVER_JMS_MIMEHDRCONTENT_JMSHEADER) != null &&
                                 reqDh.getPropertyValue(OSB_SOAP_OVER_JMS_URI_JMSHEADER) != null;               

            // The target has no known service name, so it gets the fixed name
            // "MTO-UNKNOWN-SERVICE-NAME" and shares toDi's config.
            CallerDependencyInfo targetInfo = new CallerDependencyInfo(null, req.getOperation(), req
                    .getOperationNamespace(), "MTO-UNKNOWN-SERVICE-NAME",
                    "-", targetLoc, req
                            .getTargetProtocol(), isSoapOverJms ? "SOAP" : req.getApplicationProtocol(), req.getStartTime(),
                            req.getMessageId(), req.getEndpointGenre().getGenreId(), req
                                    .getECIDHeader(), req.getRIDHeader(), req.getUserId(), req
                                    .getSessionId(), toDi.getConfig());
            OutboundMeasurement om = new OutboundMeasurement(toDi, targetInfo, req);
            if (toDi.getConfig() != null) {
                doOutbound(om, (AgentConfigurationBase)toDi.getConfig(), toDi.getEndpointLocation());
            }

            // Only create that MTO inbound for CLIENT_SERVER_TWICE detection mode
            if (dm.equals(DetectionMode.CLIENT_SERVER_TWICE)) {
                recordInbound(new InboundMeasurement(targetInfo, ctx.getRequestMessage()), ctx);
            }
        }
    }

    /**
     * Creates an summary inbound that records the fact that faults occurred, and records it
     * 
     * @param outbound
     *            the summary outbound that contains the fault information
     * @param ctx
     *            the message context for the request that is being recorded
     * @param faultCount
     *            the number of faults to record
     */
    private void recordAggregateFaultInboundMeasurement(OutboundMeasurement outbound,
            MessageContextBase ctx, int faultCount) {

        // Only reached when isSummary() is true. Any other measurement type would fail this cast
        // with ClassCastException.
        SummaryOutboundMeasurement aggregateOutbound = (SummaryOutboundMeasurement)outbound;

        // create the fault inbound
        SummaryInboundMeasurement faultInbound = SummaryInboundMeasurement
                .createFaultInboundMeasurement(aggregateOutbound, ctx.getRequestMessage(),
                        faultCount);

        // record the inbound
        recordInbound(faultInbound, ctx);
    }

    /**
     * Creates an aggregate outbound with counts for recording faults
     * 
     * @param outbound
     *            the summary outbound that contains the fault information
     * @param config
     *            the configuration for this flow
     * @param loc
     *            the name of the dependency that is being accessed
     */
    private void recordAggregateFaultOutboundMeasurement(OutboundMeasurement outbound,
            AgentConfigurationBase config, String loc) {

        // Only reached for summary outbounds. The fault record copies the count first, and the
        // count is then reset to 0 so the summary record carries requests only.
        SummaryOutboundMeasurement aggregateOutbound = (SummaryOutboundMeasurement)outbound;

        // create the fault outbound
        SummaryOutboundMeasurement faultOutbound = SummaryOutboundMeasurement
                .createFaultOutboundMeasurement(aggregateOutbound);

        // record the outbound
        doOutbound(faultOutbound, config, loc);

        // reset the fault count now
        aggregateOutbound.setFaultCount(0);
    }

    /**
     * config must be non-null because it is dereferenced without a check. Measurements for
     * locations the config does not collect are dropped.
     */
    private void doOutbound(OutboundMeasurement outbound, AgentConfigurationBase config, String loc) {
        if (config.collectingOutboundFor(loc)) {
            synchronized (lock) {
                Recording rec = (Recording)outboundMeasurements.get(outbound);
                if (rec != null) {
                    rec.add(outbound);
                } else {
                    rec = new Recording(outbound);
                    outboundMeasurements.put(outbound, rec);
                }

                lastRec = outbound;
            }

            if (logger.isLoggable(Level.FINE)) {
                logger.fine("Recorded outbound measurement for location: " + loc + " ,config: "
                        + config.getName() + " ,measurement details: " + outbound);
            }
        }

        else if (logger.isLoggable(Level.FINE)) {
            logger.fine("Not recording outbound measurement because "
                    + "we are not configured to be collecting from this location: " + loc
                    + " ,Config: " + config.getName() + " ,outbound measurement details: " + outbound);
        }
    }

    /**
     * Create measurement entries. Used to generate messages that contain measurements.
     * 
     */

    protected synchronized void emitRecordings(boolean flushing) {

        // The maps are swapped under the lock and the messages are built and appended outside it,
        // so recording threads are not held up by the append.
        HashMap inMeasurements = null;
        HashMap outMeasurements = null;
        IAppenderContainer appender = null;

        synchronized (lock) {

            /* take the collected maps and start new ones */

            if (inboundMeasurements.size() > 0) {
                inMeasurements = inboundMeasurements;
                inboundMeasurements = new HashMap();
            }

            if (outboundMeasurements.size() > 0) {
                outMeasurements = outboundMeasurements;
                outboundMeasurements = new HashMap();
            }

            // lastRec is non-null exactly when something was recorded since the last swap.
            // Clearing it ties the appender choice to this batch.
            if (lastRec != null) {
                AgentConfigurationBase config = (AgentConfigurationBase)lastRec.getToInfo()
                        .getConfig();
                if (config == null && lastRec instanceof OutboundMeasurement) {
                    config = (AgentConfigurationBase)((OutboundMeasurement)lastRec).getFromDepInfo()
                            .getConfig();
                }
                if (config != null) {
                    appender = config.getAppenderContainer(Flow.REQUEST);
                }
                lastRec = null;
            }
        }

        // With nothing recorded, no message is sent and lastSentTime is left unchanged.
        if (inMeasurements == null && outMeasurements == null) {
            return;
        }

        // calculate the time that this measurement message is associated with		
        long lastMeasurementTime = getLastMeasurementTime();
        // Example with a 60 s aligned interval: a tick at 120000 ms stamps 119999, and a flush at
        // 125000 also yields 119999. The flush is stamped 179999, but lastSentTime stays at 119999
        // so the next tick is not pushed ahead.
        if (lastMeasurementTime == lastSentTime) {
            // in some circumstances we might end up sending two messages for the same clock time
            long delta = System.currentTimeMillis() - lastMeasurementTime;
            if (delta > updateIntervalMs - 20 || flushing) {
                // Force lastMeasurementTime to increase, but only record the forced increase
                // if not flushing (i.e. force recording results of the forced increase only for 
                // automatic 'tick' messages, do not record results for caller-forced 'flush' requested messages)
                lastMeasurementTime += updateIntervalMs;
                if (!flushing) {
                    lastSentTime = lastMeasurementTime;
                }
            } else {
                // report the unexpected duplicate send time and keep lastSentTime as it is
                System.err
                        .println("Measurements unexpectedly sent twice at same time, lastSent: "
                                + lastSentTime + " delta: " + delta + " interval: "
                                + updateIntervalMs + " Mgr:" + this.hashCode());
            }
        } else {
            // Record the fact that we sent a message with the lastMeasurementTime timestamp
            lastSentTime = lastMeasurementTime;
        }
        // Both messages of one emission carry the same timestamp.
        String lastMeasurementTimeStr = Long.toString(lastMeasurementTime);

        // Setup inbound measurement data holder
        DataHolder inboundDh = null;
        if (inMeasurements != null) {
            inboundDh = new DataHolder();
            inboundDh.addProperty("ap:messageTime", lastMeasurementTimeStr);
            inboundDh.addProperty("ap:entryType", "INBOUND_MEASUREMENT");
            // The interval is sent in seconds, not milliseconds.
            inboundDh.addProperty("MEASUREMENT_INTERVAL", Integer.toString(update_interval));
            // The body is empty. All data travels in the properties.
            inboundDh.setContent(new MessageContentBase(new byte[0],
                    "UTF-8"));

            // There is one property per Recording, named ap:segment0, ap:segment1, and so on.
            // Their order follows HashMap iteration and is unspecified.
            Iterator it = inMeasurements.values().iterator();
            int i = 0;
            while (it.hasNext()) {
                Recording r = (Recording)it.next();
                inboundDh.addProperty("ap:segment" + i++, r.toString());
            }
        }

        // setup outbound measurement data holder
        DataHolder outboundDh = null;
        if (outMeasurements != null) {
            outboundDh = new DataHolder();
            outboundDh.addProperty("ap:messageTime", lastMeasurementTimeStr);
            outboundDh.addProperty("ap:entryType", "OUTBOUND_MEASUREMENT");
            outboundDh.setContent(new MessageContentBase(new byte[0],
                    "UTF-8"));
            outboundDh.addProperty("MEASUREMENT_INTERVAL", Integer.toString(update_interval));

            Iterator it = outMeasurements.values().iterator();
            int i = 0;
            while (it.hasNext()) {
                Recording r = (Recording)it.next();
                outboundDh.addProperty("ap:segment" + i++, r.toString());
            }
        }

        // The swapped maps are not restored. If there is no appender, or an append throws, those
        // recordings are lost. A failed inbound append also skips the outbound one.
        if (appender != null) {
            try {
                if (inboundDh != null) {
                    appender.append(inboundDh);
                    // Counts messages appended, not recordings.
                    ++m_measurementsSent;
                }
                if (outboundDh != null) {
                    appender.append(outboundDh);
                    ++m_measurementsSent;
                }
            } catch (Exception e) {
                logger.warning("append call failed for measurement message: "
                        + StackTrace.getStackTrace(e));
            }
        } else {
            logger.severe("No appender was found to send neasurements - " +
                       "inboundMeasurements.size=" + ((inMeasurements != null) ? inMeasurements.size() : 0) +
                       " outboundMeasurements.size=" + ((outMeasurements != null) ? outMeasurements
                    .size() : 0));
        }

    }

    /**
     * Get the time that the current measurement should be associated with. Round down to nearest interval.
     * 
     * @return the time in milliseconds that the next measurement message should be associated with
     */
    private long getLastMeasurementTime() {

        long now = System.currentTimeMillis();

        if (!isAligned) {
            return now;
        }

        // When aligned, the result is the last millisecond of the previous interval. Example:
        // interval 60000, now 125000, excess 5000, result 119999.
        long excess = now % updateIntervalMs;

        // align the sleep time to the nearest quantum
        return now - excess - 1;
    }

    /**
     * Returns the number of measurements messages sent since the NanoAgent started running.
     */
    public long getMeasurementsSent() {
        return m_measurementsSent;
    }

    // ////////////// Interval Handling Methods ////////////////////

    /**
     * Returns the number of seconds between measurement messages.
     */
    public int getUpdateInterval() {
        return update_interval;
    }

    /**
     * The first call starts the daemon thread. Later calls only change the interval, which takes
     * effect at the thread's next sleep computation.
     */
    public void configMeasurementThread(int interval) {
        if (mt == null) {
            setUpdateInterval(interval);
            mr = new MeasurementRunnable();
            mt = new Thread(mr, "MeasurementThread");
            mt.setDaemon(true);
            mt.start();
        } else if (update_interval != interval) {
            setUpdateInterval(interval);
        }
    }

    /**
     * Sets the upate interval for recording update measurement messages.
     */
    private void setUpdateInterval(int interval) {
        this.update_interval = interval;
        this.updateIntervalMs = interval * 1000;

        // the implementation supports alignment of calendar clock at
        // these quantum values. Other values are not aligned.
        switch (update_interval) {
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 10:
        case 12:
        case 15:
        case 20:
        case 30:
        case 60:
        case 120:
        case 180:
        case 300:
        case 360:
        case 600:
        case 720:
        case 900:
        case 1200:
        case 1800:
        case 3600:
        case 240:
            isAligned = true;
            break;
        default:
            isAligned = false;
        }
    }

    /**
     * Stops the measurement thread, synchronously
     */
    public void stopMeasurementThread() {
        stopMeasurementThread(true);
    }

    public void stopMeasurementThread(boolean interrupt) {

        // Without interrupt, a sleeping thread finishes its sleep and emits once more before it
        // sees stopped. With interrupt, it exits without emitting.
        if (mt != null && mr != null) {
            // mark it as stopped
            mr.stopped = true;

            // stop it thread. Interrupt if requested.
            if (interrupt) {
                mt.interrupt();
            }

            // wait for thread to actually exit for up to 2 seconds past update
            // interval
            try {
                // Example: an interval of 60 waits at most 62000 ms.
                mt.join((update_interval + 2) * 1000);
            } catch (InterruptedException e) {
            }

            // Cleared even if the join timed out and the thread is still running.
            mt = null;
            mr = null;
        }
    }

    public void flushMeasurements() {
        emitRecordings(true);
    }

    // ////////////// Runnable for Metering ////////////////////

    private class MeasurementRunnable implements Runnable {

        /**
         * Set from the stopping thread and read by this thread at the top of each loop.
         */
        protected volatile boolean stopped = false;

        public void run() {
            try {
                while (!stopped) {
                    try {
                        // On interrupt, the loop goes back to the stopped check without emitting.
                        Thread.sleep(getNextSleepTime());
                    } catch (InterruptedException e) {
                        // recheck the stopped flag without emitting
                        continue;
                    }

                    emitRecordings(false);
                }
            } catch (Exception e) {
                System.out.println("\nMeasurementThread stopping with exception: " + e.getMessage());
            }
        }

        /**
         * Example: interval 60000, now 119990. The next boundary 120000 is only 10 ms away, so it
         * is skipped and the sleep is 60010. This is the same 20 ms margin that emitRecordings
         * allows.
         */
        private long getNextSleepTime() {

            if (!isAligned) {
                return updateIntervalMs;
            }

            long now = System.currentTimeMillis();

            long quantumNum = now / updateIntervalMs;
            long nextQuantum = (quantumNum + 1) * updateIntervalMs;

            if (nextQuantum - now < 20) {
                // if we would sleep less than 20ms, then skip this quantum
                // to avoid sending two measurements in the same interval
                nextQuantum += updateIntervalMs;
            }

            return nextQuantum - now;
        }

    }
    /**
     * These are request property names. Both must be present for a request to count as SOAP over
     * JMS.
     */
    private static String OSB_SOAP_OVER_JMS_MIMEHDRCONTENT_JMSHEADER="jmsHeader:_wls_mimehdrContent_Type";
    private static String OSB_SOAP_OVER_JMS_URI_JMSHEADER="jmsHeader:URI";
    

}
