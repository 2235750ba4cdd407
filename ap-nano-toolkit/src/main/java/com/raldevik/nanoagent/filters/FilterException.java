package com.raldevik.nanoagent.filters;

/**
 * Checked exception raised when a message filter cannot process a message.
 */
public class FilterException extends Exception
{
    public FilterException(String message) {
        super(message);
    }

    public FilterException(String message, Throwable cause){
        super(message, cause);
    }
}
