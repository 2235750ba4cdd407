package com.raldevik.nanoagent.discovery;

/**
 * Checked exception raised when an endpoint cannot be discovered.
 */
public class DiscoveryException extends Exception
{
    public DiscoveryException(String message) {
        super(message);
    }

    public DiscoveryException(String message, Throwable cause){
        super(message, cause);
    }
}
