/*
 * Implements the static hooks that instrumented code calls into, together with factories for the
 * monitors and join points those hooks receive. Monitors are single-slot placeholders whose type
 * names an action class; the real class is loaded lazily on the first process or preProcess call,
 * through a WLDFClassLoader kept per application class loader and built over the action jars found
 * at class initialisation. The shared ExcludeFlowWithinAction acts as a suspension switch: each
 * hook suspends action executions while an action runs and resumes them afterwards, and a hook
 * that finds executions suspended does nothing. postProcess reuses the action loaded earlier and
 * the state object held in the monitor holder.
 */
package com.raldevik.nanoagent.bootstrap.wldfsupport;

import com.raldevik.nanoagent.bootstrap.BootstrapUrlClassLoader;
import com.raldevik.nanoagent.bootstrap.WLDFClassLoader;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.catchMonitoring.bootstrap.CatchMonitoringController;
import com.raldevik.nanoagent.internalRecords.bootstrap.EntryPoint;
import com.raldevik.nanoagent.plugins.AbstractFilterPreProcessor;
import com.oracle.btm.repackaged.instrumentor.instrumentation.DelegatingMonitor;
import com.oracle.btm.repackaged.instrumentor.instrumentation.DiagnosticAction;
import com.oracle.btm.repackaged.instrumentor.instrumentation.DiagnosticMonitor;
import com.oracle.btm.repackaged.instrumentor.instrumentation.DynamicJoinPoint;
import com.oracle.btm.repackaged.instrumentor.instrumentation.GatheredArgument;
import com.oracle.btm.repackaged.instrumentor.instrumentation.InstrumentationSupport;
import com.oracle.btm.repackaged.instrumentor.instrumentation.InstrumentationSupportBase;
import com.oracle.btm.repackaged.instrumentor.instrumentation.JoinPoint;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;
import com.oracle.btm.repackaged.instrumentor.instrumentation.MonitorLocalHolder;
import com.oracle.btm.repackaged.instrumentor.instrumentation.PointcutHandlingInfo;
import com.oracle.btm.repackaged.instrumentor.instrumentation.ValueHandlingInfo;
import com.oracle.btm.repackaged.instrumentor.repackaged.objectweb.asm.Type;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Instrumentation support used by the BTM instrumentor. Creates placeholder monitors and join points, and loads
 * and runs the WLDF action classes for each monitor.
 */
public final class BTMInstrumentationSupport extends InstrumentationSupportBase {

    /**
     * Source-class name passed to nearly every log call made by this class.
     */
    private static final String LOG_TAG = "BTMInstrumentationSupport";

    /**
     * URLs of the WLDF action jars.
     */
    private static URL[] _wldfJarURLs = null;
    /**
     * Maps a join point class's loader to the WLDFClassLoader created with that loader as parent.
     * It is filled lazily in loadActionClass under its own lock, and nothing shown removes
     * entries. A HashMap accepts a null key, so classes whose getClassLoader() returns null all
     * share one entry.
     */
    private static HashMap _agentClassLoaders = new HashMap(); //<joinpointclass-loader (such as app/middleware cl or system cl),ap class-loader>

    /**
     * Placeholder action set on new monitors until the real action class is loaded.
     */
    private static DiagnosticAction _dummyAction = new DummyAction();

    /**
     * Action used for monitors of type EXCLUDE_FLOW_WITHIN_ACTION_NAME; also suspends and resumes action executions.
     */
    private static ExcludeFlowWithinAction excludeCallAction = new ExcludeFlowWithinAction();

    /**
     * Last throwable recorded by catchThrowable.
     */
    public static Throwable ut_latestMonitoredThrowable = null;

    /**
     * Shares the logger of AbstractFilterPreProcessor, so this class's output goes wherever the
     * plugins log.
     */
    public static Logger LOGGER = AbstractFilterPreProcessor.logger;

    /**
     * Monitor type that is handled by the exclude-flow-within action.
     */
    private static final String EXCLUDE_FLOW_WITHIN_ACTION_NAME = "excludeFlowWithin";

    /**
     * Any value of the system property turns on the verbose INFO tracing in every hook. The
     * property is read once, at class initialisation.
     */
    public static boolean dumpWLDFSupportInfo = System.getProperty("ap.nano.dumpWLDFInfo") != null;
    /**
     * When set, failures in actions and in action loading are rethrown to the caller instead of
     * only being logged.
     */
    private static boolean UNIT_TEST = System.getProperty("ap.nano.unitTest") != null;

    // initialize the state variables.
    static {
        // Collect the URLs of the WLDF action jars under the nano lib/wldf directory (or lib if that is missing).
        try {
            // Runs once at class load. It must finish before loadActionClass, because every
            // WLDFClassLoader is built from _wldfJarURLs.
            File dirObj;
            String basedir = BootstrapUrlClassLoader.getNanoLibDir();
            String wldfDir = File.separator + "wldf";
            dirObj = new File(basedir + wldfDir);
            // Falls back to the lib directory itself when there is no wldf subdirectory.
            if (!dirObj.exists()) {
                dirObj = new File(basedir);
            }

            class WldfActionJarFilter implements FileFilter {
                public boolean accept(File pathname) {
                    // Matches by suffix, so a file whose name ends in either jar name is accepted,
                    // prefixed names included.
                    return pathname.getName().endsWith("ap-nano-wldf-actions.jar") || pathname.getName().endsWith("ap-nano-wldf-test-actions.jar");
                }
            }

            FileFilter fileFilter = new WldfActionJarFilter();

            // listFiles returns null if the directory can't be listed. The length access then
            // throws, the catch below logs it, and _wldfJarURLs stays null.
            File[] files = dirObj.listFiles(fileFilter);

            _wldfJarURLs = new URL[files.length];
            for (int i = 0; i < files.length; i++) {
                _wldfJarURLs[i] = files[i].toURL();
            }
        } catch (Throwable th) {
            LOGGER.logp(Level.SEVERE, LOG_TAG, "static init", "Failed to get list of WLDF Action URLs", th);
        }

        // The overhead-reporting thread is started only here, once per class load, and only when
        // EntryPoint asks for overhead records.
        if (EntryPoint.dumpOverheadRecords) {
            InternalRecordsDelegator.startOverheadReportingThread();
        }
    }

    /**
     * Each call returns a new monitor whose type later serves as the action class name. Monitors
     * of the exclude-flow type get the shared excludeCallAction at once; isActionLoaded counts
     * that as loaded, so no class is ever loaded for them. Every other monitor gets _dummyAction,
     * which marks "not loaded yet".
     */
    public static DiagnosticMonitor getMonitor(Class clz, String type) {
        DelegatingMonitor monitor = new PlaceholderDelegatingMonitor(type);

        try {
            DiagnosticAction action;
            if (EXCLUDE_FLOW_WITHIN_ACTION_NAME.equals(type)) {
                action = excludeCallAction;
            } else {
                action = _dummyAction;
            }

            ((PlaceholderDelegatingMonitor) monitor).addAction(action);

        } catch (Throwable th) {
            // A failure here is only logged, and the monitor is returned anyway.
            LOGGER.logp(Level.WARNING, LOG_TAG, "getMonitor", " Failed to add action to monitor [" + monitor.getType() + "]", th);
        }

        return monitor;
    }

    /**
     * Each overload builds a PlaceholderJoinPoint. Its constructor resolves the reflective Method
     * or Constructor straight away, so creating a join point can load a class and walk its
     * hierarchy.
     */
    public static JoinPoint createJoinPoint(Class clz, String sourceFile, String className, String methodName,
                                            String methodDescriptor, int lineNumber, String callerClassName, String callerMethodName, String callerMethodDescriptor, Map<String, PointcutHandlingInfo> pointcutHandlingInfoMap,
                                            boolean isStatic) {
        return new PlaceholderJoinPoint(clz, sourceFile, className, methodName, methodDescriptor, lineNumber, callerClassName, callerMethodName, callerMethodDescriptor, pointcutHandlingInfoMap, isStatic);
    }

    public static JoinPoint createJoinPoint(Class clz, String sourceFile, String className, String methodName,
                                            String methodDescriptor, int lineNumber, Map pointcutHandlingInfoMap, boolean isStatic) {
        // Leaves the three caller fields null. In toString those print as "null", because only an
        // empty callerMethodName suppresses the caller part.
        return new PlaceholderJoinPoint(clz, sourceFile, className, methodName, methodDescriptor, lineNumber, null, null, null, pointcutHandlingInfoMap, isStatic);
    }

    public static JoinPoint createJoinPoint(Class clz, String sourceFile, String className, String methodName,
                                            String methodDescriptor, int lineNumber) {
        // Besides null caller data, there is no pointcut map, and isStatic is fixed to true.
        return new PlaceholderJoinPoint(clz, sourceFile, className, methodName, methodDescriptor, lineNumber, null, null, null, null, true);
    }

    public static void createDynamicJoinPoint(LocalHolder holder) {
    }

    /**
     * The wrapper copies jp's static data but resolves no reflective member of its own.
     */
    public static DynamicJoinPoint createDynamicJoinPoint(JoinPoint jp, Object[] args, Object retObj) {
        return new PlaceholderDynamicJoinPoint(jp, args, retObj);
    }

    public static void process(JoinPoint jp, DiagnosticMonitor mon, DiagnosticAction[] actions, Throwable th) {
    }

    private static String getStaticJPInfo(LocalHolder holder, MonitorLocalHolder monHolder) {
        // The monitor overload of getActionClassName returns the monitor type, so this yields the
        // join point text followed by "Action: " and that type.
        return holder.jp.toString() + " Action: " + getActionClassName(monHolder.monitor);
    }

    /**
     * Called when the application catches a throwable. The throwable is recorded only when catch monitoring is on
     * and the call does not come from within our own actions.
     */
    public static void catchThrowable(Throwable th) {
        // Both conditions must hold. A throwable caught while actions are suspended, inside our
        // own actions or in an excluded flow, is never recorded.
        boolean reportThrowable = CatchMonitoringController.catchMonitoringEnabled() && !excludeCallAction.actionExecutionsSuspended();

        if (dumpWLDFSupportInfo) {
            LOGGER.logp(Level.INFO, LOG_TAG, "catchThrowable", "application caught throwable: " + th + " ,reported by observer: " + reportThrowable);
        }

        if (reportThrowable) {
            try {
                // Suspends around the recording, as the process hooks do, so anything instrumented
                // that runs here is ignored. The finally resumes even if recording fails.
                excludeCallAction.suspendActionExecutions();
                // A single static slot shared by every caller, so each reported throwable
                // overwrites the previous one.
                ut_latestMonitoredThrowable = th;
            } catch (Throwable throwableProcessingProblem) {
                LOGGER.logp(Level.SEVERE, LOG_TAG, "catchThrowable", "Processing of throwable " + th + " failed", throwableProcessingProblem);
            } finally {
                excludeCallAction.resumeActionExecutions();
            }
        }
    }

    // On each joint point entry, this call is made to
    // load and execute the action.
    //
    public static void process(LocalHolder holder) throws Throwable {
        // monitorIndex selects which of the join point's monitors this call serves. Its holder
        // supplies the monitor, and in postProcess the actions and states as well.
        MonitorLocalHolder monHolder = holder.monitorHolder[holder.monitorIndex];

        if (dumpWLDFSupportInfo) {
            LOGGER.logp(Level.INFO, LOG_TAG, "process", "BTMInstrumentationSupport process called for: " + getStaticJPInfo(holder, monHolder));
        }

        // If we are already executing our own actions, bail out, as this matches a joinpoint from ourself.
        // The same applies when the call is within a flow that was excluded from being monitored.
        //
        if (excludeCallAction.actionExecutionsSuspended()) {
            if (dumpWLDFSupportInfo) {
                LOGGER.logp(Level.INFO, LOG_TAG, "process",
                        "ignoring this execution of " + getStaticJPInfo(holder, monHolder) + " because it was either triggered from our actions, or from a " +
                                "method that was explicitly excluded via the 'excludeFlowWithin' property. Action class for this execution: " + getActionClassName(monHolder.monitor));
            }
            return;
        }

        // Load the action class for this monitor, or reuse the one already loaded.
        DiagnosticAction action = loadActionClass(holder, monHolder);

        // A null action means loading failed and the error was swallowed. The dummy stays in the
        // monitor, so the next call tries to load again.
        if (action != null) {
            // Stays -1 when the probe is disabled or an exception happens before onProcessEntry;
            // that value reaches onProcessExit unchanged.
            long actionStartTime = -1;
            try {
                // Suspend action executions on this thread while our own action runs.
                //
                excludeCallAction.suspendActionExecutions();

                // Only a BTMStatelessAction can run through this hook. Any other loaded type
                // raises ClassCastException, which the catch below logs.
                BTMStatelessAction statelessAction = (BTMStatelessAction) action;

                // Ask the invocation handler whether the service is on.
                // If there is no invocation handler, the action is enabled.
                InvocationHandler invocationHandler = statelessAction.getInvocationHandler();
                boolean isProbeEnabled = invocationHandler == null || invocationHandler.isServiceOn();

                if (dumpWLDFSupportInfo) {
                    ActionUtils.dumpRuntimeInfo(holder, LOGGER, "process", isProbeEnabled);
                }

                if (isProbeEnabled) {
                    actionStartTime = InternalRecordsDelegator.onProcessEntry();

                    // -------------------------------------------------------------------------------------------
                    // DO OUR REAL THING NOW...
                    // -------------------------------------------------------------------------------------------
                    statelessAction.process(holder);
                }
            } catch (Throwable th) {
                LOGGER.logp(Level.SEVERE, LOG_TAG, "process",
                        "Action [" + getActionClassName(action) + "] failed " + "for monitor [" + monHolder.monitor.getType() + "].", th);

                // Outside unit tests the failure is swallowed, so the instrumented application
                // method carries on as if no action had run.
                if (UNIT_TEST) {
                    throw th;
                }
            } finally {
                // Always resumes the suspension taken at the top of the try, so a failing action
                // can't leave later join points permanently ignored.
                excludeCallAction.resumeActionExecutions();
                InternalRecordsDelegator.onProcessExit(actionStartTime, holder, action);
            }
        } else {
            // Reached when loadActionClass returned null after logging its own failure.
            LOGGER.logp(Level.SEVERE, LOG_TAG, "process", "No action found for monitor [" + monHolder.monitor.getType() + "].");
        }
    }

    //
    // On each joint point entry, this call is made to
    // load and execute the action.
    //
    public static void preProcess(LocalHolder holder) throws Throwable {
        // Same gating and loading as process, but the action must be a BTMAroundAction. Its state
        // object is prepared here for the matching postProcess call.
        MonitorLocalHolder monHolder = holder.monitorHolder[holder.monitorIndex];

        if (dumpWLDFSupportInfo) {
            LOGGER.logp(Level.INFO, LOG_TAG, "preProcess", "BTMInstrumentationSupport preProcess called for: " + getStaticJPInfo(holder, monHolder));
        }

        // Loading and running happen only while executions are not suspended; otherwise only the
        // optional trace below is written.
        if (!excludeCallAction.actionExecutionsSuspended()) {
            // Load the action class for this monitor, or reuse the one already loaded.
            DiagnosticAction action = loadActionClass(holder, monHolder);

            if (action != null) {
                // Keeps -1 unless onPreProcessEntry runs; onPreProcessExit receives it in every
                // case, including a disabled probe.
                long actionStartTime = -1;
                try {
                    // Suspend action executions on this thread while our own action runs.
                    //
                    excludeCallAction.suspendActionExecutions();

                    // DummyAction also extends BTMAroundAction, but it never arrives here, since
                    // loadActionClass returns only a loaded action or null.
                    BTMAroundAction aroundAction = (BTMAroundAction) action;

                    // Ask the invocation handler whether the service is on.
                    // If there is no invocation handler, the action is enabled.
                    InvocationHandler invocationHandler = aroundAction.getInvocationHandler();
                    boolean isProbeEnabled = invocationHandler == null || invocationHandler.isServiceOn();

                    if (dumpWLDFSupportInfo) {
                        ActionUtils.dumpRuntimeInfo(holder, LOGGER, "preProcess", isProbeEnabled);
                    }

                    if (isProbeEnabled) {
                        // After applyActionStates, states[0] is read as a BTMActionState. That
                        // same slot is what postProcess later passes back to the action.
                        applyActionStates(holder);
                        BTMActionState actionState = (BTMActionState) monHolder.states[0];
                        // Hands the intercepted arguments to the action through the state, since
                        // the action receives them via the state object.
                        actionState.args = holder.args;

                        actionStartTime = InternalRecordsDelegator.onPreProcessEntry(actionState);

                        // -------------------------------------------------------------------------------------------
                        // DO OUR REAL THING NOW...
                        // -------------------------------------------------------------------------------------------
                        aroundAction.preProcess(holder, actionState);
                    }
                } catch (Throwable th) {
                    LOGGER.logp(Level.SEVERE, LOG_TAG, "preProcess",
                            "Action [" + getActionClassName(action) + "] failed " + "for monitor [" + monHolder.monitor.getType() + "].", th);

                    if (UNIT_TEST) {
                        throw th;
                    }
                } finally {
                    // An ExcludeFlowWithinAction leaves the suspension in place when preProcess
                    // returns. Every hook called inside the excluded method then sees
                    // actionExecutionsSuspended() and skips, and ending the suspension is left to
                    // that action.
                    if (!(action instanceof ExcludeFlowWithinAction)) { // If the action is ExcludeCall one, let that only resume the action.
                        excludeCallAction.resumeActionExecutions();
                    }
                    // Called even when the probe was disabled or the action failed, with
                    // actionStartTime still -1 in those cases.
                    InternalRecordsDelegator.onPreProcessExit(actionStartTime, holder, action);
                }
            } else {
                LOGGER.logp(Level.SEVERE, LOG_TAG, "preProcess", "No action found for monitor [" + monHolder.monitor.getType() + "].");
            }
        } else {
            if (dumpWLDFSupportInfo) {
                LOGGER.logp(Level.INFO, LOG_TAG, "preProcess",
                        "ignoring this execution of " + getStaticJPInfo(holder, monHolder) + " because it was either triggered from our actions, or from a " +
                                "method that was explicitly excluded via the 'excludeFlowWithin' property. Action class for this execution: " + getActionClassName(monHolder.monitor));
            }
        }
    }


    //
    // When regular join point returns, this call is
    // made to retrieve the pre-process state and execute the
    // remaining operations of the after-advice.
    //
    public static void postProcess(LocalHolder holder) throws Throwable {
        // postProcess never loads a class itself. It only runs an action that an earlier
        // loadActionClass installed.
        MonitorLocalHolder monHolder = holder.monitorHolder[holder.monitorIndex];

        if (dumpWLDFSupportInfo) {
            LOGGER.logp(Level.INFO, LOG_TAG, "postProcess", "BTMInstrumentationSupport postProcess called for: " + getStaticJPInfo(holder, monHolder));
        }

        // The holder's own actions come first.
        DiagnosticAction[] actions = monHolder.actions;

        // If the holder has no loaded action, fall back to the actions of the joinpoint's monitor.
        if (!isActionLoaded(actions)) {
            // The fallback works because getActions returns the monitor's live array, which
            // loadActionClass fills when it replaces the dummy.
            actions = ((PlaceholderDelegatingMonitor) monHolder.monitor).getActions();
        }

        if (isActionLoaded(actions)) {
            // A monitor holds at most one action, so only the first slot matters.
            DiagnosticAction action = actions[0];

            // Without states there is no state object to hand over, so the action is skipped and
            // only the optional trace is written.
            if (monHolder.states != null) {
                long actionStartTime = -1;
                // Stays null if the failure happens before the state is read. That null is what
                // onPostProcessExit then receives.
                BTMActionState actionState = null;
                try {
                    // Suspend action executions on this thread while our own action runs.
                    //
                    excludeCallAction.suspendActionExecutions();

                    BTMAroundAction aroundAction = (BTMAroundAction) action;

                    // postProcess always runs the action, so the probe is treated as enabled here.
                    //
                    boolean isProbeEnabled = true;

                    if (dumpWLDFSupportInfo) {
                        ActionUtils.dumpRuntimeInfo(holder, LOGGER, "postProcess", isProbeEnabled);
                    }

                    // -------------------------------------------------------------------------------------------
                    // DO OUR REAL THING NOW... the action gets the pre-process state object.
                    // -------------------------------------------------------------------------------------------
                    actionState = (BTMActionState) monHolder.states[0];

                    actionStartTime = InternalRecordsDelegator.onPostProcessEntry();

                    // holder.th carries the throwable the holder recorded for this join point into
                    // the action.
                    aroundAction.postProcess(holder, actionState, holder.th);

                } catch (Throwable th) {
                    LOGGER.logp(Level.SEVERE, LOG_TAG, "postProcess",
                            "Action [" + getActionClassName(action) + "] failed " + "for monitor [" + monHolder.monitor.getType() + "].", th);

                    if (UNIT_TEST) {
                        throw th;
                    }
                } finally {
                    // Resumes the suspension taken at the top of the try, whatever the action did.
                    excludeCallAction.resumeActionExecutions();

                    InternalRecordsDelegator.onPostProcessExit(actionStartTime, action, actionState);
                }
            } else {
                if (dumpWLDFSupportInfo) {
                    LOGGER.logp(Level.INFO, LOG_TAG, "postProcess",
                            "ignoring this execution of " + getStaticJPInfo(holder, monHolder)
                                    + " because it was either triggered from our actions, or from a " + "method that was explicitly excluded via the 'excludeFlowWithin' "
                                    + "property, or this is an excludeFlowWith action and this is an inner exclude. " + "Action class for this execution: "
                                    + getActionClassName(action));
                }
            }
        } else {
            // don't report any errors if a user-excluded descendant of the user-excluded root call.
            if (!excludeCallAction.actionExecutionsSuspended()) {
                // Logged only while not suspended. Calls nested inside an excluded flow produce no
                // error when they have no action.
                LOGGER.logp(Level.SEVERE, LOG_TAG, "postProcess", "No action found for monitor [" + monHolder.monitor.getType() + "].");
            }
        }
    }

    /**
     * Null-safe. A null action yields null, which string concatenation in the log messages prints
     * as "null".
     */
    private static String getActionClassName(DiagnosticAction action) {
        String actionName = null;
        if (action != null) {
            actionName = action.getClass().getName();
        }

        return actionName;
    }

    /**
     * The monitor type doubles as the action class name that loadActionClass loads by name.
     */
    private static String getActionClassName(DiagnosticMonitor monitor) {
        return monitor.getType();
    }

    /**
     * Loading is double-checked under the monitor's lock. If two threads hit a fresh monitor, the
     * first sees the dummy, loads the class and swaps it in. The second then waits on the lock,
     * finds a loaded action and reuses it, so each monitor gets at most one action instance.
     */
    private static DiagnosticAction loadActionClass(LocalHolder holder, MonitorLocalHolder monHolder) throws Throwable {
        DiagnosticAction action = null;
        DiagnosticMonitor monitor = monHolder.monitor;

        // Check and load under the monitor lock, so that only one thread loads the action for a monitor.
        synchronized (monitor) {
            DiagnosticAction[] actions = ((PlaceholderDelegatingMonitor) monitor).getActions();

            // Loaded means a real action already occupies the slot, so no class lookup is needed.
            if (isActionLoaded(actions)) {
                action = actions[0];
            } else {
                try {
                    WLDFClassLoader agentLoader;

                    // We know the joinpoint class, so proceed to check for the corresponding wldf actions class loader.
                    ClassLoader loader = ActionUtils.getJoinpointClass(holder).getClassLoader();

                    // Trace of the application loader that was chosen, and its parent.
                    if (dumpWLDFSupportInfo) {
                        LOGGER.logp(Level.INFO, LOG_TAG, "loadActionClass",
                                "application classloader for: " + ActionUtils.getJoinpointClass(holder).toString() + " is " + getClassloaderInfo(loader));
                    }

                    // Get or create the WLDF loader whose parent is the application loader.
                    String actionClassName = getActionClassName(monitor);
                    // The monitor lock is taken first and the map lock second. One WLDFClassLoader
                    // per application loader is shared by all of that loader's monitors, so their
                    // action classes come from a single loader.
                    synchronized (_agentClassLoaders) {
                        agentLoader = (WLDFClassLoader) _agentClassLoaders.get(loader);

                        if (agentLoader == null) {
                            // now we need to create one.
                            agentLoader = new WLDFClassLoader(_wldfJarURLs, loader);
                            _agentClassLoaders.put(loader, agentLoader);

                            if (dumpWLDFSupportInfo) {
                                LOGGER.logp(Level.INFO, LOG_TAG, "loadActionClass",
                                        "loading [" + actionClassName + "] using " + "(just created) WLDF loader " + getClassloaderInfo(agentLoader));
                            }
                        } else {
                            if (dumpWLDFSupportInfo) {
                                LOGGER.logp(Level.INFO, LOG_TAG, "loadActionClass",
                                        "loading [" + actionClassName + "] using " + "(previously created) WLDF loader " + getClassloaderInfo(agentLoader));
                            }
                        }
                    }

                    // forName initialises the class, and newInstance needs an accessible no-arg
                    // constructor. A missing class, a failing constructor or a wrong type all end
                    // in the catch below.
                    action = (DiagnosticAction) Class.forName(actionClassName, true, agentLoader).newInstance();
                    ((PlaceholderDelegatingMonitor) monitor).removeAction(_dummyAction);
                    ((PlaceholderDelegatingMonitor) monitor).addAction(action);
                } catch (Throwable th) {
                    // On failure the dummy remains in the monitor, so a later call retries the
                    // load.
                    LOGGER.logp(Level.SEVERE, LOG_TAG, "loadActionClass", "Failed to initialize action for monitor [" + monitor.getType() + "]. Make sure " +
                            "these action classes are in the ap-nano-wldf-actions.jar inside /lib/wldf directory", th);
                    // In unit tests the error propagates. Otherwise null is returned, and the
                    // caller logs that no action was found.
                    if (UNIT_TEST) {
                        throw th;
                    }
                }
            }
            // Returned while still holding the monitor lock, so the caller gets the action that is
            // installed in the monitor at that moment.
            return action;
        }
    }

    private static String getClassloaderInfo(ClassLoader loader) {
        // Handles a null loader and a null parent, printing "null" for either.
        ClassLoader parent = loader != null ? loader.getParent() : null;
        return (loader == null ? "null" : loader.toString()) + " parent = " + (parent == null ? "null" : parent.toString());
    }

    private static boolean isActionLoaded(DiagnosticAction[] actions) {
        // A null array, an empty array, a slot emptied by removeAction and the placeholder dummy
        // all count as "not loaded".
        return (actions != null && actions.length > 0 && actions[0] != _dummyAction);
    }

    public static PointcutHandlingInfo createPointcutHandlingInfo(ValueHandlingInfo classValueHandlingInfo, ValueHandlingInfo returnValueHandlingInfo,
                                                                  ValueHandlingInfo[] argumentValueHandlingInfo) {
        return null;
    }

    public static ValueHandlingInfo createValueHandlingInfo(String name, String rendererClassName, boolean sensitive, boolean gathered) {
        return null;
    }

    public static Map makeMap(String[] keys, PointcutHandlingInfo[] values) {
        return null;
    }

    public static Object[] toSensitive(Object[] array) {
        // Delegates to the library's InstrumentationSupport.
        return InstrumentationSupport.toSensitive(array);
    }

    public static Object[] toSensitive(int val) {
        // Same delegation for a single int value.
        return InstrumentationSupport.toSensitive(val);
    }

    /**
     * Tells whether the given array is one produced by toSensitive.
     */
    public static boolean isSensitiveArray(Object[] array) {
        // Delegates to the same library class as the toSensitive methods above.
        return InstrumentationSupport.isSensitiveArray(array);
    }

    /**
     * JoinPoint built from the instrumentor's static data. At construction it resolves the
     * reflective Method or Constructor, and the getters return that result.
     */
    public static class PlaceholderJoinPoint implements JoinPoint {
        /**
         * Default for every string field when the no-arg constructor is used.
         */
        private static final String UNKNOWN = "Unknown";
        private Class joinpointClass = null;
        private Class targetClass = null;
        private String source = UNKNOWN;
        private String className = UNKNOWN;
        private String methodName = UNKNOWN;
        private String methodDesc = UNKNOWN;
        private String callerClassName = UNKNOWN;
        private String callerMethodName = UNKNOWN;
        private String callerMethodDesc = UNKNOWN;
        private int lineNum = 0;
        private Map pointcutHandlingInfoMap = null;
        private boolean isStatic = true;

        /**
         * Set only for ordinary methods. Constructor join points fill the constructor field
         * instead, and both stay null when the target class can't be found.
         */
        private Method method = null;
        /**
         * The name bytecode uses for constructors; it selects constructor lookup instead of method
         * lookup.
         */
        private final static String INIT_NAME = "<init>";

        /**
         * Leaves all defaults and does no lookup, so targetClass, method and constructor stay
         * null.
         */
        public PlaceholderJoinPoint() {
        }

        public PlaceholderJoinPoint(Class clz, String sourceFile, String className, String methodName, String methodDescriptor,
                                    int lineNumber, String callerClassName, String callerMethodName, String callerMethodDescriptor,
                                    Map pointcutHandlingInfoMap, boolean isStatic) {
            this.joinpointClass = clz;
            this.source = sourceFile;
            this.className = className;
            this.methodName = methodName;
            this.methodDesc = methodDescriptor;
            this.lineNum = lineNumber;
            this.callerClassName = callerClassName;
            this.callerMethodName = callerMethodName;
            this.callerMethodDesc = callerMethodDescriptor;
            this.pointcutHandlingInfoMap = pointcutHandlingInfoMap;
            this.isStatic = isStatic;

            // Must run after all fields are assigned, because the lookup reads joinpointClass,
            // className, methodName and methodDesc.
            determineMethodOrConstructor();
        }

        public String getClassName() {
            return className;
        }

        public int getLineNumber() {
            return lineNum;
        }

        public String getMethodDescriptor() {
            return methodDesc;
        }

        public String getMethodName() {
            return methodName;
        }

        public String getCallerClassName() {
            return callerClassName;
        }

        public String getCallerMethodName() {
            return callerMethodName;
        }

        public String getCallerMethodDescriptor() {
            return callerMethodDesc;
        }

        public String getModuleName() {
            return UNKNOWN;
        }

        public String getSourceFile() {
            return source;
        }

        public boolean isReturnGathered(String str) {
            return false;
        }

        public GatheredArgument[] getGatheredArguments(String str) {
            return null;
        }

        public Map getPointcutHandlingInfoMap() {
            return pointcutHandlingInfoMap;
        }

        public boolean isStatic() {
            return isStatic;
        }

        public Class getJoinpointClass() {
            return joinpointClass;
        }

        public Class getTargetClass() {
            return targetClass;
        }

        public Method getMethod() {
            return method;
        }

        public String toString() {
            String callerInfo = "";
            // For a null callerMethodName, "".equals(null) is false, so the caller part is
            // appended with "null" values; only an empty name drops it.
            if (!"".equals(callerMethodName)) {
                callerInfo = " ,callerClass=" + callerClassName + " ,callerMethod=" + callerMethodName + " ,callerMethodDesc" + callerMethodDesc;
            }

            return "calleeClass=" + className + " ,calleeMethod=" + methodName + " ,calleeMethodDesc=" + methodDesc + " ,isStatic=" + isStatic + callerInfo;
        }

        /**
         * Set only when methodName is the constructor name.
         */
        private Constructor constructor = null;

        public Constructor getConstructor() {
            return constructor;
        }

        private void determineMethodOrConstructor() {
            // A null target class skips both lookups. Both branches compare hashes of the name and
            // parameter types, so the descriptor's return type plays no part.
            targetClass = determineTargetClass();

            if (targetClass != null) {
                if (INIT_NAME.equals(methodName)) {
                    constructor = lookupConstructor(targetClass,
                            calculateMethodHash(methodName, methodDesc));
                } else {
                    method = lookupMethod(targetClass,
                            calculateMethodHash(methodName, methodDesc));
                }
            }
        }

        private Class determineTargetClass() {
            // Start with the joinpoint class; if the class name differs, load the named class
            // through the joinpoint class's loader.
            Class targetClass = joinpointClass;
            // Covers the no-arg constructor and PlaceholderDynamicJoinPoint, which both leave
            // joinpointClass null.
            if (targetClass == null) {
                return null;
            }
            // When className names another class than the join point class, that class is loaded
            // through the join point class's loader. initialize is false, so its static
            // initialisers don't run here.
            if (!className.equals(joinpointClass.getName())) {
                // Different class names so lets try to find it
                try {
                    targetClass = Class.forName(className, false, joinpointClass.getClassLoader());
                } catch (Throwable th) {
                    // The failure is logged and null is returned, so neither a method nor a
                    // constructor is resolved.
                    LOGGER.logp(Level.WARNING, LOG_TAG, "getTargetClass",
                            " Failed to get Class for class name: " + className, th);
                    return null;
                }
            }
            return targetClass;
        }

        /**
         * Searches the declared methods first, then each interface recursively, then the
         * superclass. The first method whose hash equals joinPointHash wins, and a match is
         * decided by the hash alone.
         */
        private Method lookupMethod(Class clz, int joinPointHash) {
            // Check if any of the declared methods match
            Method foundMethod = null;
            Method[] methods = clz.getDeclaredMethods();

            for (int i = 0; i < methods.length; i++) {
                Method method = methods[i];
                if (calculateHash(method) == joinPointHash) {
                    return method;
                }
            }

            for (int i = 0; i < clz.getInterfaces().length; i++) {
                foundMethod = lookupMethod(clz.getInterfaces()[i], joinPointHash);
                if (foundMethod != null) {
                    return foundMethod;
                }
            }

            // Look in the super class
            if (clz.getSuperclass() != null)
                foundMethod = lookupMethod(clz.getSuperclass(), joinPointHash);
            return foundMethod;
        }

        /**
         * Searches declared constructors, then superclasses. Interfaces can't declare
         * constructors, so they aren't visited.
         */
        private Constructor lookupConstructor(Class clz, int joinPointHash) {
            // Check if any of the declared constructors match
            for (int i = 0; i < clz.getDeclaredConstructors().length; i++) {
                Constructor c = clz.getDeclaredConstructors()[i];
                if (calculateHash(c) == joinPointHash) {
                    return c;
                }
            }

            // Look in the super class
            if (clz.getSuperclass() != null) {
                return lookupConstructor(clz.getSuperclass(), joinPointHash);
            }
            return null;
        }

        /**
         * Starts from 17, then folds in the method name and each parameter type's Class.getName().
         * For foo(int, String[]) the strings are "foo", "int" and "[Ljava.lang.String;", each
         * combined as 37 * hash + s.hashCode(). The declaring class and return type don't enter
         * the hash.
         */
        public static int calculateHash(Method method) {
            int hash = 17;
            hash = 37 * hash + method.getName().hashCode();
            for (int i = 0; i < method.getParameterTypes().length; i++) {
                Class type = method.getParameterTypes()[i];
                hash = 37 * hash + type.getName().hashCode();
            }
            return hash;
        }

        /**
         * Uses "<init>" because Constructor.getName() returns the declaring class name. That keeps
         * the result equal to calculateMethodHash("<init>", descriptor).
         */
        public static int calculateHash(Constructor constructor) {
            int hash = 17;
            hash = 37 * hash + INIT_NAME.hashCode();
            for (int i = 0; i < constructor.getParameterTypes().length; i++) {
                Class type = constructor.getParameterTypes()[i];
                hash = 37 * hash + type.getName().replace('/', '.').hashCode();
            }
            return hash;
        }

        /**
         * Builds the descriptor-side value that the calculateHash overloads are compared with. For
         * "(J[I)V" the argument types become "long" and "[I", which are the Class.getName()
         * strings of long and int[].
         */
        public static int calculateMethodHash(String methodName, String methodDescriptor) {
            int hash = 17;
            hash = 37 * hash + methodName.replace('/', '.').hashCode();

            // Type here is the ASM Type repackaged with the instrumentor; only the argument types
            // are taken, and the return type is dropped.
            Type[] argumentTypes = Type.getArgumentTypes(methodDescriptor);
            for (int i = 0; i < argumentTypes.length; i++) {
                hash = 37 * hash + convertTypeDescToReflectDesc(argumentTypes[i].getDescriptor()).hashCode();
            }

            return hash;
        }

        /**
         * Turns a field descriptor into Class.getName() form. Arrays keep descriptor syntax with
         * dots, for example "[Ljava/lang/String;" becomes "[Ljava.lang.String;". Object types lose
         * the leading L and trailing semicolon, for example "Ljava/util/Map;" becomes
         * "java.util.Map". The primitive letters map to keyword names.
         */
        public static String convertTypeDescToReflectDesc(String typeDesc) {
            if (typeDesc == null)
                return null;

            String result = null;
            if (typeDesc.startsWith("[")) { // It's an array
                result = typeDesc;
            } else if (typeDesc.startsWith("L") && typeDesc.endsWith(";")) { // Normal java class
                result = typeDesc.substring(1, typeDesc.length() - 1);
            } else if (typeDesc.equals("I")) { // Primitive types
                result = "int";
            } else if (typeDesc.equals("J")) {
                result = "long";
            } else if (typeDesc.equals("S")) {
                result = "short";
            } else if (typeDesc.equals("F")) {
                result = "float";
            } else if (typeDesc.equals("D")) {
                result = "double";
            } else if (typeDesc.equals("Z")) {
                result = "boolean";
            } else if (typeDesc.equals("C")) {
                result = "char";
            } else if (typeDesc.equals("B")) {
                result = "byte";
            } else {
                // Nothing on the PlaceholderJoinPoint construction path catches this, so an
                // unrecognised descriptor escapes from the join point constructor.
                throw new RuntimeException("unknown primitive type " + typeDesc);
            }
            // Dots replace slashes in every branch; the primitive names contain none.
            return result.replace('/', '.');
        }
    }

    /**
     * Plain holder that returns the three values it was built with.
     */
    private static class PlaceholderPointcutHandlingInfo implements PointcutHandlingInfo {
        private ValueHandlingInfo classValueHandlingInfo;
        private ValueHandlingInfo returnValueHandlingInfo;
        private ValueHandlingInfo[] argumentValueHandlingInfo;

        public PlaceholderPointcutHandlingInfo(ValueHandlingInfo classValueHandlingInfo, ValueHandlingInfo returnValueHandlingInfo,
                                               ValueHandlingInfo[] argumentValueHandlingInfo) {
            this.classValueHandlingInfo = classValueHandlingInfo;
            this.returnValueHandlingInfo = returnValueHandlingInfo;
            this.argumentValueHandlingInfo = argumentValueHandlingInfo;
        }

        public ValueHandlingInfo[] getArgumentValueHandlingInfo() {
            return argumentValueHandlingInfo;
        }

        public ValueHandlingInfo getClassValueHandlingInfo() {
            return classValueHandlingInfo;
        }

        public ValueHandlingInfo getReturnValueHandlingInfo() {
            return returnValueHandlingInfo;
        }
    }

    /**
     * Plain holder for one value's name, renderer class and two flags.
     */
    private static class PlaceholderValueHandlingInfo implements ValueHandlingInfo {
        private String name;
        private String rendererClassName;
        private boolean sensitive;
        private boolean gathered;

        public PlaceholderValueHandlingInfo(String name, String rendererClassName, boolean sensitive, boolean gathered) {
            this.name = name;
            this.rendererClassName = rendererClassName;
            this.sensitive = sensitive;
            this.gathered = gathered;
        }

        public String getName() {
            return name;
        }

        public String getRendererClassName() {
            return rendererClassName;
        }

        public boolean isGathered() {
            return gathered;
        }

        public boolean isSensitive() {
            return sensitive;
        }
    }

    /**
     * Passes a null class to the superclass, so no target class or reflective member is resolved,
     * and getMethod and getConstructor return null. The original join point stays reachable
     * through getDelegate.
     */
    private static class PlaceholderDynamicJoinPoint extends PlaceholderJoinPoint implements DynamicJoinPoint {
        private JoinPoint jp;
        private Object[] placeHolderArgs;
        private Object placeHolderReturnValue;

        PlaceholderDynamicJoinPoint(JoinPoint jp, Object[] args, Object returnObj) {
            // jp must be non-null, because its getters are called before any field is set.
            super(null, jp.getSourceFile(), jp.getClassName(), jp.getMethodName(), jp.getMethodDescriptor(),
                    jp.getLineNumber(), jp.getCallerClassName(), jp.getCallerMethodName(), jp.getCallerMethodDescriptor(),
                    jp.getPointcutHandlingInfoMap(), jp.isStatic());
            this.jp = jp;
            placeHolderArgs = args;
            placeHolderReturnValue = returnObj;
        }

        public Object[] getArguments() {
            return placeHolderArgs;
        }

        public JoinPoint getDelegate() {
            return jp;
        }

        public Object getReturnValue() {
            return placeHolderReturnValue;
        }

        public boolean isReturnGathered() {
            return false;
        }

        public GatheredArgument[] getGatheredArguments() {
            return null;
        }

        public String toString() {
            // Prints the wrapped join point's text, or "null" if jp is null.
            return "" + jp;
        }
    }

    /**
     * Monitor with exactly one action slot. Most setters do nothing and the getters return fixed
     * values, so only type and the action slot carry state.
     */
    private static class PlaceholderDelegatingMonitor implements DelegatingMonitor {

        private String type;
        private DiagnosticAction[] diagnosticActions;

        PlaceholderDelegatingMonitor(String type) {
            // The single slot holds the dummy, the exclude-flow action or the loaded action.
            this.diagnosticActions = new DiagnosticAction[1];
            this.type = type;
        }

        public String getAttribute(String attributeName) {
            return null;
        }

        public String[] getAttributeNames() {
            return null;
        }

        public String getDescription() {
            return null;
        }

        /**
         * The name is the type, which is also the action class name.
         */
        public String getName() {
            return type;
        }

        public String getType() {
            return type;
        }

        public boolean isArgumentsCaptureNeeded() {
            return true;
        }

        public boolean isComponentScopeAllowed() {
            return true;
        }

        public boolean isEnabled() {
            return true;
        }

        public boolean isEnabledAndNotDyeFiltered() {
            return true;
        }

        public boolean isServerScopeAllowed() {
            return true;
        }

        public void setAttribute(String attributeName, String attributeValue) {
        }

        public void setDescription(String description) {
        }

        public void setEnabled(boolean enable) {
        }

        public void setName(String name) {
        }

        public long getDyeMask() {
            return 0;
        }

        public boolean isDyeFilteringEnabled() {
            return false;
        }

        public void setDyeFilteringEnabled(boolean enable) {
        }

        public void setDyeMask(long dyeMask) {
        }

        /**
         * Fills only an empty slot. A second action is logged and ignored, which is why
         * loadActionClass clears the dummy before adding the real action.
         */
        public void addAction(DiagnosticAction action) {
            if (diagnosticActions[0] == null) {
                diagnosticActions[0] = action;
            } else {
                LOGGER.logp(Level.SEVERE, "BTMInstrumentationSupport.PlaceholderDelegatingMonitor", "addAction",
                        "not expected to have more than one action per monitor. " +
                                "Existing action: " + diagnosticActions[0].getType() + " " +
                                "New action: " + action.getType() +
                                "New action will be ignored");
            }
        }

        /**
         * Returns the internal array itself, so callers see later changes made by removeAction and
         * addAction.
         */
        public DiagnosticAction[] getActions() {
            return diagnosticActions;
        }

        public String[] getCompatibleActionTypes() {
            return null;
        }

        /**
         * Clears the slot whatever action is passed.
         */
        public void removeAction(DiagnosticAction action) {
            diagnosticActions[0] = null;
        }

        public String[] getIncludes() {
            return null;
        }

        public void setIncludes(String[] includes) {
        }

        public String[] getExcludes() {
            return null;
        }

        public void setExcludes(String[] excludes) {
        }

        public boolean isServerManaged() {
            return false;
        }

        public void setServerManaged(boolean flag) {
        }

        /**
         * Fixed to "Off"; setDiagnosticVolume below changes nothing.
         */
        public String getDiagnosticVolume() {
            return "Off";
        }

        public void setDiagnosticVolume(String diagnosticVolume) {
        }

        public String getEventClassName() {
            return null;
        }

        public Class getEventClass() {
            return null;
        }

        public void setEventClassName(String eventClassName) {
        }
    }

    /**
     * Marker that isActionLoaded compares against by identity. Because that check treats it as not
     * loaded, the hooks never run its empty methods.
     */
    public static class DummyAction extends BTMAroundAction {

        public Logger getLogger() {
            // No logger is provided.
            return null;
        }

        public void preProcess(LocalHolder holder, BTMActionState diagnosticsActionState) {
        }

        public void postProcess(LocalHolder holder, BTMActionState diagnosticActionState, Throwable thr) {
        }

        protected InvocationHandler getInvocationHandler() {
            // A null handler would read as "enabled" in the hooks, but they never reach this
            // action.
            return null;
        }
    }


}
