/*
 * Reports each publish of a BusinessEvent with a priority through a Java EDN client as a CLIENT
 * request and response named "publish". While such a call is in progress the SOA_EDN_CLIENT
 * exclusion is marked, and postProcess unmarks it. Both methods first check the JAVA_EDN_CLIENT
 * exclusion and do nothing when it applies.
 */
package com.raldevik.nanoagent.fabric.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.raldevik.nanoagent.fabric.bootstrap.EDNPublisherCommonClientInfo;
import com.raldevik.nanoagent.fabric.bootstrap.EDNPublisherJavaClientInfo;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.fabric.common.BusinessEvent;

public class EDNPublisherJavaClientAction {
    /**
     * Checked by shortCircuit in both preProcess and postProcess. When it applies, neither the
     * mark nor the unmark runs, which keeps the two paired.
     */
    static final String EXCLUSION_NAME = "JAVA_EDN_CLIENT";

    public static class OnPublish extends BTMAroundAction implements EDNPublisherJavaClientInfo {

        public InvocationHandler getHandler() {
            return HANDLER;
        }

        public Logger getLogger() {
            return LOGGER;
        }

        public void preProcess(LocalHolder holder, BTMActionState actionState) {

            if( super.shortCircuit(EXCLUSION_NAME) )
                return;

            // exclude SOA EDN client monitoring while this call is handled
            BTMAroundAction.markExclusion("SOA_EDN_CLIENT");

            InvocationHandler handler = getHandler();
            Logger logger = getLogger();

            try {
                // The join point must pass exactly two arguments, the event and the priority. Any
                // other count is rethrown wrapped in a RuntimeException.
                if( getParamCount(holder, actionState) != 2)
                    throw new RuntimeException("Incorrect number of arguments [expected=2][actual="+ getParamCount(holder, actionState) + "]");

                if (logger.isLoggable(Level.FINE))
                    logger.log(Level.FINE, "Action processing [class=" + this.getClass().getName() +"]");

                if (logger.isLoggable(Level.FINEST))
                    logger.log(Level.FINEST, "Thread being used [name="+ Thread.currentThread().getName() +"][id="+ Thread.currentThread().getId()+"]");

                BusinessEvent businessEvent = (BusinessEvent) getParam(holder, actionState, 0);
                // The priority is unboxed from an Integer. A null value would throw and be
                // rethrown wrapped in a RuntimeException.
                int priority = (Integer) getParam(holder, actionState, 1);

                // Only the event and the priority are stored, with no service or operation QNames.
                InvocationInfo info = new InvocationInfo("publish", null, null, null, "CLIENT");

                info.put(EDNPublisherCommonClientInfo.ARGS.BusinessEvent, businessEvent);
                info.put(EDNPublisherCommonClientInfo.ARGS.Priority, priority);

                logger.log(Level.FINE,"Start handling request");
                handler.handleRequest(info);
                logger.log(Level.FINE,"Finish handling request");
                // The context is set only after handleRequest returns, so a failing handleRequest
                // leaves it null for postProcess.
                actionState.context = info;

            } catch (Exception ex) {
                logger.log(Level.WARNING, "Action preProcess exception [class=" + this.getClass().getName() + "]", ex);
                throw new RuntimeException(ex);
            }
        }

        public void postProcess(LocalHolder holder, BTMActionState actionState, Throwable thrown) {

            if( super.shortCircuit(EXCLUSION_NAME) )
                return;

            // The unmark happens before the context check, so the exclusion is cleared even when
            // preProcess failed after marking it.
            BTMAroundAction.unmarkExclusion("SOA_EDN_CLIENT");
            InvocationHandler handler = getHandler();
            Logger logger = getLogger();

            InvocationInfo info = (InvocationInfo) actionState.context;
            if (info == null) {
                logger.log(Level.WARNING, "Post-process stop because there is no invocation info available. Most possible reason is that the pre-process failed to finish properly [class" + this.getClass().getName() + "]");
                return;
            }

            try {
                // An application exception is only logged at FINEST. handleFault is never called,
                // and the return value is reported as the response.
                if (thrown != null && logger.isLoggable(Level.FINEST))
                    logger.log(Level.FINEST, "Exception is thrown from application. THIS IS NOT AN OBSERVER EXCEPTION. CONTINUE ONE WAY POST-PROCESS.");

                handler.handleResponse(info, holder.ret);
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Action postProcess exception [class=" + this.getClass().getName() + "]", ex);
                throw new RuntimeException(ex);
            }
        }
    }
}
