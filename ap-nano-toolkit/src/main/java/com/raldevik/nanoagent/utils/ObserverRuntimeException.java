package com.raldevik.nanoagent.utils;

import com.raldevik.util.tracelogging.APLogManager;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This object represents a RuntimeException observers raised.
 *
 */
public class ObserverRuntimeException extends RuntimeException {
    private static final String CLASS_NAME = "com.raldevik.nanoagent.ObserverRuntimeException";
    private static Logger logger = APLogManager.getLogger(CLASS_NAME);
    
    /**
     * Creates an ObserverRuntimeException with the specified message.
     * @param message the message .
     */
    public ObserverRuntimeException(String message) {
        super(message);
        // The stack traces are only built when FINEST is enabled, which avoids that cost on every
        // construction.
        if (logger.isLoggable(Level.FINEST)) {
            logger.finest("ObserverRuntimeException - msg: " + message);
            logger.finest("ObserverRuntimeException - raised from: \n" + Utils.getAStackTrace(this));
        }        
    }
   
    /** Creates an ObserverRuntimeException with the specified message, and an underlying 
     * cause that triggered the exception.
     *
     * @param message the detailed message.
     * @param throwable the throwable that caused this exception.
     */
    public ObserverRuntimeException(String message, Throwable throwable) {
        super(message, throwable);
        if (logger.isLoggable(Level.FINEST)) {
            // Both traces are captured so the log shows where this exception was raised and where
            // the cause came from.
            String thisStack = Utils.getAStackTrace(this);
            String throwableStack = Utils.getAStackTrace(throwable);
            logger.finest("ObserverRuntimeException - msg: " + message
                + " - cause: " + throwable.getMessage());
            logger.finest("ObserverRuntimeException - raised from: \n" + thisStack);
            logger.finest("ObserverRuntimeException - originate from: \n" + throwableStack);
        }
     }
}
