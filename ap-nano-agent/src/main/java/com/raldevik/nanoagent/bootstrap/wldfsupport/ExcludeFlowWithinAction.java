/*
 * Around action that raises a per-thread flag on preProcess and lowers it on postProcess, marking
 * calls made inside the wrapped method.
 */
package com.raldevik.nanoagent.bootstrap.wldfsupport;

import com.raldevik.nanoagent.plugins.WldfFilterPreProcessor;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.logging.Logger;

public class ExcludeFlowWithinAction extends BTMAroundAction
{
    /**
     * Inheritable, so a thread started while the flag is TRUE begins with TRUE as its own copy.
     */
    private static final ThreadLocal<Boolean> actionsSuspended = new InheritableThreadLocal<Boolean>()
    {
        protected Boolean initialValue()
        {
            return Boolean.FALSE;
        }
    };

    public Logger getLogger()
    {
        return WldfFilterPreProcessor.logger;
    }

    public void preProcess(LocalHolder holder, BTMActionState m)
    {
        if (!actionExecutionsSuspended())
            suspendActionExecutions();
    }

    public void postProcess(LocalHolder holder, BTMActionState m, Throwable t)
    {
        // Runs even when t is set; because the flag is a boolean rather than a count, a nested
        // exit clears it for the outer ones too.
        resumeActionExecutions();
    }

    protected boolean actionExecutionsSuspended()
    {
        return actionsSuspended.get();
    }

    protected void suspendActionExecutions()
    {
        actionsSuspended.set(Boolean.TRUE);
    }

    protected void resumeActionExecutions()
    {
        actionsSuspended.set(Boolean.FALSE);
    }
}
