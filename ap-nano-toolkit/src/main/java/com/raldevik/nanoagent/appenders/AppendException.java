/*
 * Checked exception raised when an appender or container cannot accept a DataHolder.
 */
package com.raldevik.nanoagent.appenders;

public class AppendException extends Exception
{
    public AppendException(String message) {
        super(message);
    }

    public AppendException(Throwable cause) {
        super(cause);
    }

    public AppendException(String message, Throwable cause){
        super(message, cause);
    }
}
