package com.raldevik.nanoagent.messaging.core.exception;

/**
 * Checked exception raised when an appender or container cannot be initialized.
 */
public class InitializationException extends Exception
{
    public InitializationException(String message) {
        super(message);
    }

    public InitializationException(String message, Throwable cause){
        super(message, cause);
    }
}
