/*
 * Collects string keys shared by the JMS handler interfaces that extend it. OPERATION_NAME equals
 * the one method name declared in IJmsOperations.
 */
package com.raldevik.nanoagent.jms.bootstrap;

/**
 * JMS shared constants data contract.
 */
public interface JmsCommonInfo
{
    public static final String MESSAGE_PROP = "message";

    public static final String RECEIVER_CLASS_NAME = "receiverClassName";

    public static final String RECEIVER_IS_MDB = "receiverIsMDB";

    public static final String OPERATION_NAME = "processOneway";

    public static final String RECEIVERCLASS = "receiverClass";

    public static final String JMS_RECEIVER_MARK = "mark";

    public static final String REQUEST_PATH = "requestPath";

    public static final String JMS_DESTINATION_NAME = "destinationName";

}
