package com.raldevik.nanoagent.messaging.messages;

/**
 * Checked exception raised when a message's content cannot be read or converted.
 */
public class MessageException extends Exception
{
    public MessageException(String message) {
        super(message);
    }

    public MessageException(String message, Throwable cause){
        super(message, cause);
    }
}
