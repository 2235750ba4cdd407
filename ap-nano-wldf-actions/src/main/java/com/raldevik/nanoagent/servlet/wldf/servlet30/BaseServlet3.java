/*
 * Hooks the return of startAsync so a servlet invocation tracked on the current thread is carried
 * over to the new async context. preProcess does nothing. postProcess reads the invocation info
 * from the thread local. When startAsync returned a context without throwing, it flags the info as
 * having entered async mode and attaches an AsyncContextListener that reports the outcome later.
 */
package com.raldevik.nanoagent.servlet.wldf.servlet30;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.raldevik.nanoagent.servlet.bootstrap.ServletCommonInfo;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.AsyncContext;

public class BaseServlet3 {
    public static class StartAsyncAction extends BTMAroundAction implements ServletCommonInfo {
        protected InvocationHandler getInvocationHandler() {
            return Servlet3HANDLER;
        }

        @Override
        public Logger getLogger() {
            return LOGGER;
        }

        @Override
        public void preProcess(LocalHolder holder, BTMActionState diagMonActionState) {
            //do nothing
        }

        @Override
        public void postProcess(final LocalHolder holder, final BTMActionState diagMonActionState,
                                final Throwable t) {
            /* This is thread local */
            InvocationInfo invocationInfo = (InvocationInfo) invocationInfoLocal.get();
            // No servlet invocation is tracked on this thread, so there is nothing to hand over.
            if (invocationInfo == null) {
                if (LOGGER.isLoggable(Level.FINEST)) {
                    LOGGER.log(Level.FINEST, "Servlet Async - cannot find invocation info from thread local");
                }
                return;
            }
            // A listener is attached only when the call succeeded with a non-null return. On the
            // other path the thread local is left untouched.
            if ((t == null) && (holder.ret != null)) {
                try {
                    invocationInfo.put("SERVLET_ENTER_ASYNC_MODE", Boolean.TRUE);
                    // holder.ret is the value the intercepted call returned. A ClassCastException
                    // here, or a failure in addListener, lands in the catch below.
                    AsyncContext context = (AsyncContext) holder.ret;
                    AsyncContextListener listener = new AsyncContextListener(invocationInfo, Servlet3HANDLER, LOGGER);
                    context.addListener(listener);

                } catch (Exception e) {
                    // The thread local is still cleared in the finally block, so a failed attach
                    // also drops the invocation from this thread.
                    HANDLER.logThrowable(LOGGER, Level.WARNING,
                            "Servlet Async - Add listener to async context failed", e);
                } finally {
                    // the thread local is no longer needed once the listener holds the invocation info
                    invocationInfoLocal.remove();
                }
            } else {
                if (LOGGER.isLoggable(Level.FINEST)) {
                    LOGGER.log(Level.FINEST, "Servlet Async - call startAsync() failed ");
                }
            }
        }
    }
}
