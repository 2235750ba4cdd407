/*
 * A bounded hand-off between AsyncAppender.append, which calls logIt, and its worker threads,
 * which take messages with readNext.
 */
package com.raldevik.nanoagent.appenders;

public interface IAppendQueue {   
	public void setNoLoss(boolean noloss);
    
    public void logIt(Object data) throws InterruptedException;
    
    public Object readNext(boolean acknowledge) throws InterruptedException;
    
    /**
     * Flush the append queue.
     */
    public void flush();
}
