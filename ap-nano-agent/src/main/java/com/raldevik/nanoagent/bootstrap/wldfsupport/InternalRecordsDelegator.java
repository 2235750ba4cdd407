package com.raldevik.nanoagent.bootstrap.wldfsupport;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.bootstrap.handlers.IOverheadReportingThreadConductor;
import com.raldevik.nanoagent.bootstrap.handlers.IOverheadReportingThreadSetter;
import com.raldevik.nanoagent.internalRecords.bootstrap.EntryPoint;
import com.raldevik.nanoagent.internalRecords.bootstrap.IRecordsHandler;
import com.raldevik.nanoagent.internalRecords.bootstrap.LatencyRecord;
import com.oracle.btm.repackaged.instrumentor.instrumentation.DiagnosticAction;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class delegates certain invocations from existing wldf's support
 * code to internal records' static services declared in this class.
 */
public class InternalRecordsDelegator
{
    /**
     * This map is used to cache references to completed entry point instances
     * so they can be processed by IRecordsHandler
     */
    public static final ConcurrentHashMap<String, EntryPoint> entryPointMap = new ConcurrentHashMap<String, EntryPoint>();

    private static final String RECORDS_HANDLER_PACKAGE = "com.raldevik.nanoagent.internalRecords.handlers.";
    /**
     * Both handlers are looked up by class name once, during class initialization.
     */
    private static final IRecordsHandler BASE_HANDLER = (IRecordsHandler)ObserverImplAcquirer.getInvocationHandler(
          RECORDS_HANDLER_PACKAGE + "BaseRecordsHandler");

    private static final IRecordsHandler CSV_HANDLER = (IRecordsHandler)ObserverImplAcquirer.getInvocationHandler(
          RECORDS_HANDLER_PACKAGE + "CsvRecordsHandler");

    public static final String PRE_PROCESS_SUFFIX = ".preProcess()";
    public static final String POST_PROCESS_SUFFIX = ".postProcess()";
    public static final String PROCESS_SUFFIX = ".process()";

    /**
     * Declared before the static block, so the conductor already exists when it is handed to the
     * setter. If the setter is not found, the thread can only be started through
     * startOverheadReportingThread.
     */
    private static IOverheadReportingThreadConductor m_reportingThreadConductor = new OverheadReportingThreadConductorImpl();

    static
    {
        // Hand the conductor to the agent configurator so it can start/stop
        // the reporting thread.
        IOverheadReportingThreadSetter s = (IOverheadReportingThreadSetter)ObserverImplAcquirer.getObjectInstance(
              "com.raldevik.nanoagent.messaging.configuration.XmlAgentConfigurator$OverheadReportingSetter");
        if (s != null)
            s.setCallbackThread(m_reportingThreadConductor);
    }

    /**
     * Called at the pre process entry of a diagnostic action.
     * Returns a timestamp representing the time the action was started, if
     * EntryPoint.dumpOverheadRecords is true
     *
     * @param actionState The current action's state
     */
    public static long onPreProcessEntry(BTMActionState actionState)
    {
        // -1 means overhead timing was off at entry; the exit methods check this value rather than
        // re-reading the flag.
        long actionStartTime = -1l;

        if (EntryPoint.dumpOverheadRecords)
            actionStartTime = BASE_HANDLER.currentTimeMillis();

        // check if we have an EntryPoint period covering this execution of a diagnostic action.
        // if not, create one.
        if (EntryPoint.currentEntryPoint.get() == null)
        {
            // we need to create a new entry point and store it in the thread local variable
            EntryPoint.currentEntryPoint.set(new EntryPoint());

            // mark the action so we know it is an entry point
            actionState.isEntryPoint = true;

            // When timing is off, entryPointStartTime stays -1, so postProcess records no latency
            // for this entry point.
            if (EntryPoint.dumpOverheadRecords)
            {
                // this is an entry point, so record the start time since we'll need it
                // to calculate latency
                actionState.entryPointStartTime = actionStartTime;
            }
        }

        return actionStartTime;
    }

    /**
     * Exit method for the {@link #onPreProcessEntry(BTMActionState)} method. This method should
     * be called in a finally block at the exit of the preProcess method, so the
     * diagnostic action time is correctly traced during error scenarios
     *
     * @param actionStartTime The timestamp returned from the entry method, signalling the start time of this
     *                        diagnostic action.
     * @param holder          The holder object for this diagnostic action.
     */
    public static void onPreProcessExit(long actionStartTime, LocalHolder holder,
          DiagnosticAction action)
    {
        // This depends on the returned value, so turning timing on or off between entry and exit
        // cannot produce an action time without a start time.
        if (actionStartTime != -1)
        {
            // action start time was recorded, so we need to store the timing information
            long actionTime = BASE_HANDLER.currentTimeMillis() - actionStartTime;
            // Assumes onPreProcessEntry already set an entry point on this thread.
            EntryPoint entryPointRecord = (EntryPoint)EntryPoint.currentEntryPoint.get();
            if (entryPointRecord.entryPointName == null)
            {
                // our record doesn't yet have an entry point name. since this is
                // the first action with overhead recording, it should believe we're
                // an entry point period and should assign it a name
                entryPointRecord.entryPointName = getDefaultEntryPointName(holder);
            }

            // Times are keyed by action class plus suffix, e.g. "pkg.MyAction.preProcess()".
            entryPointRecord.addActionTime(action.getClass().getName() + PRE_PROCESS_SUFFIX,
                  actionTime);
        }
    }

    /**
     * Called at the entry of the instrumented method. This method should be called only when
     * postProcess is going to be invoked.
     * Returns a timestamp representing the time the action was started, if dumpOverheadRecords is true
     */
    public static long onPostProcessEntry()
    {
        long actionStartTime = -1l;

        if (EntryPoint.dumpOverheadRecords)
            actionStartTime = BASE_HANDLER.currentTimeMillis();

        return actionStartTime;
    }

    /**
     * Exit method for the {@link #onPostProcessEntry()} method. This method
     * should be called in a finally block at the exit of the postProcess method on all
     * diagnostic actions for a given instrumentation, so the entry point time is
     * correctly traced in error scenarios. The current EntryPoint instance is
     * cleared if this action created it.
     *
     * @param actionStartTime The timestamp returned from the entry method, signalling the start time of this
     *                        diagnostic action.
     * @param action          The current action
     * @param actionState     The current action's state
     */
    public static void onPostProcessExit(long actionStartTime, DiagnosticAction action,
          BTMActionState actionState)
    {
        if (actionStartTime != -1)
        {
            long actionEndTime = BASE_HANDLER.currentTimeMillis();
            long actionTime = actionEndTime - actionStartTime;

            EntryPoint entryPoint = (EntryPoint)EntryPoint.currentEntryPoint.get();

            entryPoint.addActionTime(action.getClass().getName() + POST_PROCESS_SUFFIX, actionTime);

            // Only the action that opened the entry point records its latency. Example: start 1000
            // and end 1250 give LatencyRecord(250).
            if (actionState != null && actionState.entryPointStartTime != -1l)
            {
                // this is the postProcess for an action that started an EntryPoint period
                long entryPointTime = actionEndTime - actionState.entryPointStartTime;
                entryPoint.entryPointRecord = new LatencyRecord(entryPointTime);
                handleCompletedEntryPointInstance(entryPoint);
            }
        }

        // cleanup logic
        if (actionState != null && actionState.isEntryPoint)
            EntryPoint.currentEntryPoint.remove();
    }

    /**
     * Called at the process method of a stateless action.
     * Returns a timestamp representing the time the action was started, if dumpOverheadRecords is true
     */
    public static long onProcessEntry()
    {
        long actionStartTime = -1l;

        if (EntryPoint.dumpOverheadRecords)
            actionStartTime = BASE_HANDLER.currentTimeMillis();

        return actionStartTime;
    }

    /**
     * Exit method for the {@link #onProcessEntry()} method. This method
     * should be called in a finally block at the end of the process method of a stateless action,
     * so the diagnostic action time is correctly traced during error
     * scenarios
     *
     * @param actionStartTime The timestamp returned from the entry method, signalling the start time of this
     *                        diagnostic action.
     * @param holder          The holder object for this diagnostic action.
     * @param action          The current action
     */
    public static void onProcessExit(long actionStartTime, LocalHolder holder,
          DiagnosticAction action)
    {
        if (actionStartTime != -1)
        {
            long actionTime = BASE_HANDLER.currentTimeMillis() - actionStartTime;

            EntryPoint entryPoint = (EntryPoint)EntryPoint.currentEntryPoint.get();
            String actionName = action.getClass().getName() + PROCESS_SUFFIX;

            // With no open entry point, the stateless action is its own entry point. It is
            // completed immediately and never stored in the thread local.
            if (entryPoint == null)
            {
                // this is a stateless entry point
                // because we know it is an entry point, we can consider this instance
                // completed as soon as the first entry point completes
                entryPoint = new EntryPoint(getDefaultEntryPointName(holder));
                entryPoint.addActionTime(actionName, actionTime);
                handleCompletedEntryPointInstance(entryPoint);
            }
            else
                entryPoint.addActionTime(actionName, actionTime);
        }
    }

    /**
     * Add the current entry point to the list of completed entry points. This
     * list will be later dumped using the IRecordsHandler.
     */
    private static void handleCompletedEntryPointInstance(EntryPoint completedEntryPointInstance)
    {
        // keep a reference in the entryPointMap and let the overhead thread dump the records
        EntryPoint existingEntryPoint = entryPointMap.putIfAbsent(completedEntryPointInstance.entryPointName,
              completedEntryPointInstance);

        // The first completion under a name is stored; later completions with the same name are
        // folded into that stored instance.
        if (existingEntryPoint == null)
        {
            // already stored by putIfAbsent above
        }
        else
        {
            existingEntryPoint.addEntryPointInstance(completedEntryPointInstance);
        }
    }

    /**
     * Use this method when an EntryPoint is detected at runtime. Since these
     * don't have a static name, this method generates a name using a similar
     * scheme to the method call string constants.
     */
    private static String getDefaultEntryPointName(LocalHolder holder)
    {
        // the default entry point name is a custom string composed of the target's
        // class name and the method intercepted by the action that started the
        // entry point being recorded.

        Class targetClass = ((BTMInstrumentationSupport.PlaceholderJoinPoint)holder.jp).getTargetClass();
        // A null target class gives a name beginning with ".", e.g. ".handle()"; otherwise it is
        // like "pkg.Svc.handle()".
        String className = "";

        if (targetClass != null)
            className = targetClass.getName();

        return className + "." + holder.jp.getMethodName() + "()";
    }

    /**
     * Start the overhead reporting thread, a request to do so by the monitor
     */
    public static void startOverheadReportingThread()
    {
        // Always starts the thread with reportToMonitor set to false.
        m_reportingThreadConductor.startOverheadReportingThread(false);
    }

    /**
     * Interface implementation used by agent to signal the interceptor to
     * start/stop the overhead reporting thread. The field where this variable
     * is stored is not thread safe, and access to it is synchronized. The
     * thread is started on a call to {@link #startOverheadReportingThread(boolean)},
     * and stopped on a call to {@link #stopOverheadReportingThread()}.
     */
    static class OverheadReportingThreadConductorImpl implements
          IOverheadReportingThreadConductor
    {
        private OverheadReportingRunnable m_reportingTask = null;

        /**
         * Synchronized with stop, so at most one reporting task is registered at a time.
         */
        public synchronized void startOverheadReportingThread(boolean reportToMonitor)
        {
            // we can only run at most one instance of this thread
            if (m_reportingTask == null)
            {
                m_reportingTask = new OverheadReportingRunnable(reportToMonitor);

                Thread overheadReportingThread = new Thread(m_reportingTask,
                      "ObserverOverheadReportingThread");

                // Daemon, so the reporting thread never keeps the JVM alive.
                overheadReportingThread.setDaemon(true);
                overheadReportingThread.start();

                // since we're on-line now, allow entry point records to start being produced
                EntryPoint.dumpOverheadRecords = true;
            }
        }

        /**
         * Stop only clears reportMetrics. The thread sees this after its current sleep, up to a
         * minute later. A new start may create a fresh task while the old thread is still
         * sleeping.
         */
        public synchronized void stopOverheadReportingThread()
        {
            if (m_reportingTask != null)
            {
                // we need to set everything to null so that when this thread starts
                // again, we'll create a new reporting task with the appropriate
                // parameter
                m_reportingTask.reportMetrics = false;
                m_reportingTask = null;

                // signal the pre and post process methods that they should stop capturing
                // each instrumented action's invocation times
                EntryPoint.dumpOverheadRecords = false;
            }
        }
    }

    /**
     * Runnable that periodically runs the reporting task
     */
    private static class OverheadReportingRunnable implements Runnable
    {

        private Logger logger;
        private IRecordsHandler overheadHandlerImpl;

        /**
         * Cleared by the conductor to end the loop.
         */
        volatile boolean reportMetrics = true;

        public OverheadReportingRunnable(boolean reportToMonitor)
        {
            logger = Trace.getBootstrapLogger();
            overheadHandlerImpl = CSV_HANDLER;
            // The options string is "true" or "false".
            overheadHandlerImpl.setOptions(Boolean.toString(reportToMonitor));
        }

        public void run()
        {
            while (reportMetrics)
            {
                try
                {
                    // outputs generated every minute
                    Thread.sleep(60000);
                }
                catch (InterruptedException ie)
                {
                    logger.log(Level.INFO,
                          "Overhead reporting thread has been interrupted and is being stopped.");

                    // restore the interrupted flag
                    Thread.currentThread().interrupt();
                    // An interrupted thread ends, but the conductor still holds the task, so start
                    // does nothing until stop is called.
                    return;
                }

                // Re-checked after the sleep, so a stop during the sleep skips the next output.
                if (reportMetrics)
                {
                    try
                    {
                        // Failures are logged and the loop continues with the next cycle.
                        overheadHandlerImpl.outputResults(entryPointMap);
                    }
                    catch (Throwable t)
                    {
                        logger.log(Level.WARNING,
                              "Outputting overhead results using " + overheadHandlerImpl +
                              " failed with exception", t);
                    }
                }
            }
        }
    }
}
