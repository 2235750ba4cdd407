package com.raldevik.nanoagent.java.aspects;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.util.Utils;
import com.raldevik.util.text.TextManager;
import com.raldevik.util.tracelogging.APLogManager;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.codehaus.aspectwerkz.joinpoint.JoinPoint;

/**
 * This class performs common AspectWerkz aspect handling.
 *
 */
public abstract class BaseJavaAspect {
    /**
   * class local name
   */
    protected static final String CLASS_LOCAL = "BaseJavaAspect";

    /**
   * class fully qualified name
   */
    protected static final String CLASS_NAME = "com.raldevik.nanoagent." + CLASS_LOCAL;
    /**
   * Issue in java command line as follows:<br/><pre>
   *    java -Djava.util.logging.config.file=pathToLoggingPropertiesFile
   * </pre>   *
   */
    protected static final Logger logger = APLogManager.getLogger(CLASS_NAME);

    /**
   * static text manager
   */
    protected static final TextManager errors = com.raldevik.nanoagent.Package.errors;

    /**
   * reference to the invocation handler
   */
    protected InvocationHandler handler;

    /**
     * Subclasses must set handler, or every call proceeds untracked.
     */
    protected BaseJavaAspect() {}

    /**
   * Perform invocation logging
   *
   * @param  joinPoint the join point being captured
   *
   * @return           the decorated method's result
   */
    public Object logInvocation(final JoinPoint joinPoint) throws Throwable {
        // Without a handler the call still proceeds, logged at SEVERE on every invocation.
        if (handler == null) {
            logger.severe("No handler configured for the aspect class "
                          + this.getClass().getName());
            return joinPoint.proceed();
        }

        if (logger.isLoggable(Level.FINEST)) {
            logger.finest("------------------\n");
            logger.finest("JoinPoint = " + joinPoint.getSignature());
            logger.finest("------------------\n");
        }

        InvocationInfo info = null;
        // Failures while building the info are logged and swallowed. The intercepted call then
        // runs untracked, as it does for a null info.
        try {
            info = populateInvocationInfo(joinPoint);
        } catch (Throwable t) {
            logThrowable(t);
        }

        if (info == null) {
            return joinPoint.proceed();
        }
        // This runs before proceed and outside any catch, so an exception here propagates and the
        // intercepted method is not invoked.
        handler.handleRequest(info);

        Object result;
        try {
            result = joinPoint.proceed();
        } catch (Throwable throwable) {
            // The fault is reported, then the same throwable is rethrown so the caller sees the
            // original exception. handleResponse is not called in that case.
            handler.handleFault(info, throwable);
            throw throwable;
        }

        handler.handleResponse(info, result);
        return result;
    }

    /**
   * Create invocation info for handler usage
   *
   * @param  jp the join point being captured
   *
   * @return the invocation info based on stuff from the join point object
   */
    protected abstract InvocationInfo populateInvocationInfo(final JoinPoint jp);

    /**
   * Logs a throwable.
   *
   * @param t the throwable
   */
    protected void logThrowable(final Throwable t) {
        logger.log(Level.WARNING, errors.getTextStrict("detail-error-message",
                                                 Utils.getDetailedErrorMessage(t)));
        logger.log(Level.WARNING, errors.getTextStrict("stackTrace") + Utils.getErrorStackTrace(t));
    }

}
