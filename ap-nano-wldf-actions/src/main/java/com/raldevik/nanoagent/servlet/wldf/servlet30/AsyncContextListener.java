/*
 * Reports the end of a servlet async request to an invocation handler once, when the container
 * signals completion, an error or a timeout. The constructor captures the invocation info, handler
 * and logger. onComplete reports success, onError and onTimeout report failure, and onStartAsync
 * ignores the event. handleAsyncEvent takes the request and response from the event's async
 * context, stores them in the invocation info with an async-mode flag, then calls handleResponse.
 * handleResponse marks a fault when needed, hands the info to the handler and afterwards removes
 * the caller.
 */
package com.raldevik.nanoagent.servlet.wldf.servlet30;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.AsyncContext;
import javax.servlet.AsyncEvent;
import javax.servlet.AsyncListener;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class AsyncContextListener implements AsyncListener {
    private InvocationInfo invocationInfo;
    private InvocationHandler invocationHandler;
    private Logger invocationLogger;
    /**
     * Set only after the whole report path finishes without an exception, so a timeout followed by
     * onComplete reports just the timeout. An early return on a null context, request or response
     * leaves it false, so a later event can still try.
     */
    private boolean isHandled;


    public AsyncContextListener(InvocationInfo invocationInfo,
                                InvocationHandler invocationHandler,
                                Logger invocationLogger) {
        this.invocationInfo = invocationInfo;
        this.invocationHandler = invocationHandler;
        this.invocationLogger = invocationLogger;
        this.isHandled = false;
    }

    @Override
    public void onComplete(AsyncEvent event) throws IOException {
        handleAsyncEvent(event, false);
    }

    @Override
    public void onError(AsyncEvent event) throws IOException {
        handleAsyncEvent(event, true);
    }

    @Override
    public void onStartAsync(AsyncEvent event) throws IOException {
        // do nothing
    }

    @Override
    public void onTimeout(AsyncEvent event) throws IOException {
        handleAsyncEvent(event, true);
    }

    /**
     * isFailed is true for error and timeout and false for completion. Once isHandled is set, any
     * further call returns at once.
     */
    public void handleAsyncEvent(AsyncEvent event, boolean isFailed) {
        if (this.isHandled) {
            return;
        }

        try {
            AsyncContext context = event.getAsyncContext();
            if (context == null) {
                // The context is not available.
                this.invocationLogger.log(Level.WARNING, "Servlet Async - Cannot get async context");
                return;
            }

            ServletRequest servletRequest = context.getRequest();
            ServletResponse servletResponse = context.getResponse();
            // Fetched before the null checks but only used once both request and response exist;
            // for a plain completion it may be null.
            Throwable exception = event.getThrowable();
            if (servletRequest == null || servletResponse == null) {
                // Cannot get async request and response object in async context.
                this.invocationLogger.log(Level.WARNING, "Servlet Async - Cannot get async request and response");
                return;
            }
            // The request, response and async-mode flag are stored in the shared invocation info
            // so the handler can read them when handleResponse passes it on.
            invocationInfo.put("SERVLET_REQUEST", servletRequest);
            invocationInfo.put("SERVLET_RESPONSE", servletResponse);
            invocationInfo.put("SERVLET_RESPONSE_ASYNC_MODE", Boolean.TRUE);
            handleResponse(invocationHandler, invocationInfo, invocationLogger, exception, isFailed);
            this.isHandled = true;
        } catch (Exception e) {
            invocationHandler.logThrowable(this.invocationLogger, Level.WARNING,
                    "Servlet Async - hanle async event failed", e);
        }
    }

    /**
     * Takes the handler, info and logger as parameters rather than reading the fields, and
     * swallows every Throwable so handleAsyncEvent's flag is still set after a failed report.
     */
    public void handleResponse(InvocationHandler handler, InvocationInfo invocationInfo, Logger logger, Throwable exception, boolean isFailed) {
        try {
            if (null == handler || null == invocationInfo) {
                return;
            }

            // Nothing is reported unless an earlier step stored this entry; its Boolean value then
            // decides only whether the caller is removed afterwards. A non-Boolean value fails the
            // cast and falls to the outer catch.
            Boolean removeCaller = (Boolean) invocationInfo.get("SERVLET_REMOVE_CALLER");
            if (null != removeCaller) {
                if (null != exception || isFailed) {
                    // The thrown exception is stored if there is one; otherwise Boolean.TRUE marks
                    // the fault. For example, a timeout with no throwable records TRUE.
                    invocationInfo.put("SERVLET_FAULT_DETECTED", null != exception ? exception : Boolean.TRUE);
                }
                try {
                    handler.handleResponse(invocationInfo, null);
                } catch (Throwable tExt) {
                    logger.log(Level.WARNING, "Servlet app observer has detected a problem in processing the request post servlet execution. " + handler.getTextStrict("stackTrace") + handler.getErrorStackTrace(tExt));
                } finally {
                    // Runs even when the handler throws. removeCaller is known to be non-null
                    // here, so unboxing it is sound.
                    if (handler.callerExists() && removeCaller) {
                        handler.removeTheCaller();
                    }
                }
            }
        } catch (Throwable th) {
            logger.log(Level.WARNING, "Servlet Async - Servlet app observer has detected a problem in async thread handle response " + handler.getTextStrict("stackTrace") + handler.getErrorStackTrace(th));
        }
    }
}
