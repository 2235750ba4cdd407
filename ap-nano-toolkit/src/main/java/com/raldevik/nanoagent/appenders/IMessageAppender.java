package com.raldevik.nanoagent.appenders;

import com.raldevik.nanoagent.messaging.core.DataHolder;
import com.raldevik.nanoagent.messaging.core.ILifecycle;

/**
 * Appends DataHolder objects to the persistence medium. This interface
 * only defines the most basic set of functionality.
 *
 * Steps of Invocation
 * 1. instantiate or create instance using IoC
 * 2. init()
 * 3. append() one or more
 * 4. destroy()
 *
 * Implementing this interface:
 * 1. If your appender connects to resource on init, then connect/open in initInternal().
 * 2. append or otherwise write logic in appendInternal
 * 3. close connection / release resource in destroyInternal().
 *
 * You should not implement this interface directly; extend
 * com.raldevik.nanoagent.appenders.MessageAppenderBase instead.
 * It allows you to focus on implementating business logic and doesn't
 * require you to implement the interface. It defaults
 * certain behaviours such as to not share message appenders, to store
 * request id etc.
 */
public interface IMessageAppender 
	extends ILifecycle {
    /**
     * Append message to persistence medium.
     *
     * @throws AppendException If append fails for any reason
     */
    public void append(DataHolder dataholder) throws AppendException;
    
	/**
	 * Set shared flag, default is false. A value of
	 * TRUE will cause the destroy method to be
	 * ignored. This may be the case where multiple
	 * appenders share a single instance of an appender
	 * and it is inappropriate to destroy each one as it
	 * is called.
	 *
	 * @param s
	 */
	public void setShared(boolean s);
    
    /**
     * Flush the appender. Concrete implementations that do
     * buffering should override this method and force writing
     * messages to the durable medium.
     */
    public void flush();    	
}
