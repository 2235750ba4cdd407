package com.raldevik.nanoagent.bw.bootstrap;

import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.tibco.bw.poa.core.runtime.impl.AspectProcessContextImpl;
import com.tibco.bw.poa.runtime.AspectProcessContext;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The engine's advice around each activity: begin before it runs, end when it has its output, error
 * when it fails. An entry activity (a process starter, or the Start of a process that has none) opens
 * the process invocation, which the End closes, or else the listener when the instance finishes.
 * Every other activity's invocation is kept under its activity URI until its end or error.
 */
public class BWAdvice {

    private static final String PROCESS = "process";

    private static Logger logger = Trace.getLogger(Trace.FunctionalArea.ACTION, "BW");

    /**
     * props is the activity's configuration, under the BWConsts keys.
     */
    public static <I, U, N extends I, A extends I, S, T, X> void begin(InvocationHandler handler, N input,
            AspectProcessContext<I, U, N, A, S, T, X> context, Map<String, Object> props, boolean entry) {
        try {
            InvocationInfo info = new InvocationInfo(null, null, null, null, null);
            BWUtils.fillInvocationInfo(info, input, context, handler);
            put(info, props);
            BWAspectContext aspectContext = (BWAspectContext) info.get(BWConsts.ASPECT_PROCESS_CONTEXT);
            BWContext bwContext = BWUtils.getContext(aspectContext.getProcessInstanceID());
            if (entry) {
                bwContext.putInvocationInfo(PROCESS, info);
                BWProcessContextListener listener = new BWProcessContextListener();
                BWUtils.putAspectContext(listener, aspectContext);
                ((AspectProcessContextImpl<I, U, N, A, S, T, X>) context).addListener(listener);
            } else {
                bwContext.putInvocationInfo(aspectContext.getActivityUri(), info);
            }
            handler.handleRequest(info);
        } catch (Exception e) {
            logger.log(Level.WARNING, null, e);
        }
    }

    /**
     * props is the configuration of the activity that gives the output, e.g. a reply that is a fault.
     */
    public static <I, U, N extends I, A extends I, S, T, X> void end(N output,
            AspectProcessContext<I, U, N, A, S, T, X> context, Map<String, Object> props, boolean processEnd) {
        try {
            InvocationInfo info = take(context, processEnd);
            if (info != null) {
                put(info, props);
                InvocationHandler handler = (InvocationHandler) info.remove(BWConsts.INVOCATION_HANDLER);
                handler.handleResponse(info, new BWInput<I, U, N, A, S, T, X>(output,
                        context.getCurrentRunningAdviceContext()));
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, null, e);
        }
    }

    public static <I, U, N extends I, A extends I, S, T, X> void error(Throwable fault,
            AspectProcessContext<I, U, N, A, S, T, X> context, boolean processEnd) {
        try {
            InvocationInfo info = take(context, processEnd);
            if (info != null) {
                InvocationHandler handler = (InvocationHandler) info.remove(BWConsts.INVOCATION_HANDLER);
                handler.handleFault(info, fault);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, null, e);
        }
    }

    /**
     * The process invocation stays in the instance's context, for the listener; an activity's is
     * removed.
     */
    private static <I, U, N extends I, A extends I, S, T, X> InvocationInfo take(
            AspectProcessContext<I, U, N, A, S, T, X> context, boolean processEnd) {
        BWAspectContext aspectContext = BWUtils.getAspectContext(context);
        BWContext bwContext = BWUtils.getContext(aspectContext.getProcessInstanceID());
        return (InvocationInfo) (processEnd ? bwContext.getInvocationInfo(PROCESS)
                : bwContext.removeInvocationInfo(aspectContext.getActivityUri()));
    }

    private static void put(InvocationInfo info, Map<String, Object> props) {
        for (Map.Entry<String, Object> prop : props.entrySet()) {
            info.put(prop.getKey(), prop.getValue());
        }
    }
}
