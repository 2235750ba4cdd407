package com.raldevik.nanoagent.appenders;

import com.raldevik.nanoagent.messaging.core.DataHolder;
import com.raldevik.nanoagent.messaging.core.ILifecycle;

import java.util.List;

public interface IAppenderContainer
	extends ILifecycle {
	/**
	 * Reports every failure to append through AppendException only.
	 */
	public void append(DataHolder data) throws AppendException;
	/**
	 * 
	 * @return List of IMessageAppender objects. If no appender, then 0 size. 
	 */
	public List getAppenders();
}
