package com.raldevik.nanoagent.messaging.configuration;

/**
 * Checked exception raised when an agent configuration cannot be read or built.
 */
public class ConfigurationException extends Exception
{
    public ConfigurationException(String message) {
        super(message);
    }

    public ConfigurationException(String message, Throwable cause){
        super(message, cause);
    }
}
