/*
 * Declares one callback taking a receiver class name, a destination type and a message.
 */
package com.raldevik.nanoagent.jms.bootstrap;

/**
 * JMS Validator Interface
 */
public interface IJmsOperations
{
    public abstract void processOneway(final String receiverClass, final String destinationType, final Object message);

}
