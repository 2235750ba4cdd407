/*
 * Maps intercepted scheduler job execution onto BIPSchedulerJob under the fixed service name
 * "SchedulerJob". Calls go to a handler resolved once by class name through ObserverImplAcquirer.
 * The relative path, method name and arguments are left to BIBaseAction's defaults.
 */
package com.raldevik.nanoagent.bi.wldf;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

public class BIPSchedulerJobAction {

    public static final InvocationHandler HANDLER = ObserverImplAcquirer
            .getInvocationHandler("com.raldevik.nanoagent.bi.handlers.BIPSchedulerJobInvocationHandler");


    public static class LogExecute extends BIBaseAction {

        @Override
        protected Class getInterface(LocalHolder holder, BTMActionState state) {
            return BIPSchedulerJob.class;
        }

        @Override
        protected String getServiceName(LocalHolder holder,
                BTMActionState state) {
            return "SchedulerJob";
        }

        @Override
        public InvocationHandler getHandler(LocalHolder holder, BTMActionState state) {
            return BIPSchedulerJobAction.HANDLER;
        }
    }
}
