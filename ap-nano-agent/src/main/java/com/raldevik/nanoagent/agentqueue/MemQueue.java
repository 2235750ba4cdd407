package com.raldevik.nanoagent.agentqueue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Circular buffer where readPointer == writePointer means empty, so one slot always stays unused
 * and at most queSizeInt-1 entries are held.
 */
public class MemQueue {

	static int MAX_QUEUE_SIZE = 5001;

	private int queSizeInt = MAX_QUEUE_SIZE;
	private Object[] theQueue;
	private final Object theQueueLock;
	private int readPointer;
	private int writePointer;
	private boolean waitingReader;
	private boolean interupted;
	private boolean closed;
	private boolean noLoss;
	private String name="SINGLETON";

	public MemQueue() {
		// Overrides the default size of 5001; a non-numeric value makes parseInt throw and the
		// queue cannot be built.
		String queSize  = System.getProperty("RALDEVIK.MTO_LOGGING_QUESIZE");
		if( queSize != null ){
			this.queSizeInt = Integer.parseInt(queSize);
		}
		theQueue        = null;
        theQueueLock    = new Object();
        readPointer     = 0;
        writePointer    = 0;
        interupted      = false;
        // Starts closed with no buffer, so openLog must run before any logIt or read call.
        closed          = true;
	}

	public MemQueue(String name){
		this();
		this.name=name;
	}
	public String toString(){
		return this.name;
	}
	/**
	 * Lazily created shared queue, guarded by the class lock.
	 */
	private static MemQueue _instance = null;
    public static synchronized MemQueue instance(){
		if(null==_instance) _instance = new MemQueue();
		return _instance;
	}

	/**
	 * Wakes blocked readers first, then drops the buffer; later log calls throw "Queue closed".
	 */
	public void closeLog() {
		synchronized(theQueueLock) {
			interrupt();
			closed = true;
            theQueue = null;
		}
    }

    public int getCount() {
		int curCount;
		// Read without the lock. Example: size 5001, write 3, read 4998 gives -4995 + 5001 = 6.
		curCount = writePointer - readPointer;
		if(curCount < 0){
			curCount += queSizeInt;
		}

		return curCount;
    }

    public String getName() {
		return name;
    }

    public int getQueueSize() {
		return queSizeInt;
    }

    public void openLog(int qSize) {
		if (!closed && queSizeInt != qSize) {
			int count;
			int curCount = getCount();
			String msg = "Changing Memory Logger queue size to " + qSize
					+ " (was " + queSizeInt + "). Queue " + getName() + " currently has " + curCount + " items.";
			// Only qSize-1 items fit after resizing, because one slot stays empty.
			if (curCount > qSize-1)
			{
				msg += " Some items were dropped.";
			}
			System.out.println(msg);
			synchronized(theQueueLock) {
				Object[] tmpQ = new Object[qSize];
				// Copies oldest first and rebases the contents to index 0.
				for (count = 0; readPointer != writePointer && count < qSize-1; count++)
				{
					tmpQ[count] = theQueue[readPointer];
					readPointer=nextReadPosition();
				}
				readPointer = 0;
				writePointer = count;
				queSizeInt = qSize;
				theQueue = tmpQ;
			}
		} else {
			// When closed, only the size is stored and openLog allocates. When open with the same
			// size, openLog does nothing.
			queSizeInt = qSize;
			openLog();
		}
    }

    /**
     * Resets the pointers and the interrupt flag only when reopening a closed queue.
     */
    public synchronized void openLog() {
		if(closed) {
			theQueue = new Object[queSizeInt];
			readPointer = 0;
			writePointer = 0;
			interupted = false;
			closed = false;
		}
    }

    public void interrupt() {
		synchronized(theQueueLock) {
			interupted = true;
			theQueueLock.notifyAll();
		}
    }

    public synchronized boolean checkClosed() {
		return closed;
    }

	public void setNoLoss(boolean noLoss) {
		this.noLoss = noLoss;
	}

	public boolean getNoLoss() {
		return noLoss;
	}

	public boolean logAll(Collection entries, boolean wait) throws Exception{

		if(closed) throw new Exception("Queue closed");
        if(noLoss && !wait){
			// If there is not enough space for the whole collection then we want to insert none of it.
			// Otherwise, the only way this is returning false is if there was something un-anticipated
			// in the code, in which case we should throw an exception.

			synchronized(theQueueLock){

				// Checked under the lock so that either the whole collection goes in or none of it
				// does.
				if(getQueueSize() - getCount() < entries.size()) return false;

				boolean result=true;
				for(Iterator i=entries.iterator();i.hasNext();){
					result &= logIt(i.next(),wait);
				}

				if(!result ){
					System.err.println("Unexpected failure in adding collection");
					throw new Exception("Unexpected failure in adding collection");
				}
				else return true;
			}
        } else {

			boolean result=true;
			for(Iterator i=entries.iterator();i.hasNext();){
				result &= logIt(i.next(),wait);

			}

			return result;
		}

	}

    public boolean logIt(Object entry) throws Exception {
		return logIt(entry,true);
    }

    public boolean logIt(Object entry, boolean wait) throws Exception{
		if(closed) throw new Exception("Queue closed");
		if(entry == null) throw new IllegalArgumentException("entry must not be null");

		if(noLoss)
			return logItWait(entry,wait);

		synchronized(theQueueLock){
			interupted = false;

			// Two considerations if the queue is full:
			// 1. There may be consecutive lost record instances - this should only add a one.
			// 2. Lost record instances must always be added.
			// So to start with we check the next two elements ahead of the write pointer,
			// and if there is no room we record the loss at the write pointer instead.
			if ((nextWritePosition() != readPointer) && (nextWritePosition(2) != readPointer))
			{
				// well, we got somewhere to put our stuff.
				if (theQueue[writePointer] != null && theQueue[writePointer].getClass().isAssignableFrom(LostRecordMarker.class))
				{
	                // Steps past an existing loss marker so that it stays in sequence instead of
	                // being overwritten.
	                writePointer=nextWritePosition();

				}

				theQueue[writePointer] = entry;
				writePointer=nextWritePosition();
			}
			else
			{
				// With wait false, a full queue returns false and records no loss.
				if (!wait) return false;

				if (theQueue[writePointer] != null && theQueue[writePointer].getClass().isAssignableFrom(LostRecordMarker.class))
				{
					LostRecordMarker lrm = (LostRecordMarker)theQueue[writePointer];
					lrm.incrLostCount();
				}
				else
				{
					// writePointer is not advanced here, so further drops while full increment
					// this same marker.
					theQueue[writePointer] = new LostRecordMarker(queSizeInt);
				}
			}

			// Readers are notified only if one has registered as waiting.
			if( waitingReader ) theQueueLock.notifyAll();
			return true;
		}
	}

    public boolean logItWait(Object entry) throws Exception{
        return logItWait(entry,true);
    }

    public boolean logItWait(Object entry, boolean wait) throws Exception{
		if(closed) throw new Exception("Queue closed");
		if(entry == null) throw new IllegalArgumentException("entry must not be null");
		synchronized(theQueueLock){
			interupted = false;

			// In no-loss mode a writer blocks until a reader frees a slot; readers notifyAll in
			// this mode.
			while(nextWritePosition() == readPointer){
				if(!wait) return false;
				// interrupt() wakes this wait, but the loop keeps waiting while the queue is full.
				theQueueLock.wait();
			}

			theQueue[writePointer] = entry;
			writePointer=nextWritePosition();
			if( waitingReader ) theQueueLock.notifyAll();
			return true;
		}
    }

    public Object readNext() throws InterruptedException {
		return readNext(true);
    }

    public Object[] readNextGroup(int maxGroupCount) {
        // Slots past the number of items read stay null.
        Object[] returnedItems = new Object[maxGroupCount];
		synchronized(theQueueLock){
			if(closed) throw new RuntimeException("Queue closed");
			int i=0;
			while(!queueEmpty() && i<maxGroupCount){
				returnedItems[i] = theQueue[readPointer];
				i++;
				theQueue[readPointer] = null;  //cleanup
                // readPointer never moves past writePointer.
                if(readPointer != writePointer) readPointer = nextReadPosition();
			}
			if(noLoss) theQueueLock.notifyAll();
		}
		return returnedItems;
    }

	public Collection readNextGroupAsCollection(int maxGroupCount) {
        Collection returnedItems = new ArrayList();
		synchronized(theQueueLock){
			if(closed) throw new RuntimeException("Queue closed");
			int i=0;
			while(!queueEmpty() && i<maxGroupCount){
				returnedItems.add(theQueue[readPointer]);
				i++;
				theQueue[readPointer] = null;  //cleanup
                if(readPointer != writePointer) readPointer = nextReadPosition();
			}
			if(noLoss) theQueueLock.notifyAll();
		}
		return returnedItems;
    }

	public Object readNext(boolean wait) throws InterruptedException {
		Object readItem;
		synchronized(theQueueLock){
			if(closed) throw new InterruptedException("Queue closed");
			// With wait false and an empty queue, the empty slot is returned, which is null.
			while(queueEmpty() && wait ) {
                try {
					waitingReader = true;
                    theQueueLock.wait();
					// The flag set by interrupt() or closeLog ends the wait. waitingReader is
					// reset only on this throw path.
					if(interupted) throw new InterruptedException("Close called on Queue");

				}   // end of try

                catch( InterruptedException ex ) {
					waitingReader = false;
                    if(interupted) throw new InterruptedException("Close called on Queue");
				}

            }  // end of while

			readItem = theQueue[readPointer];
			theQueue[readPointer] = null;  //cleanup
            if(readPointer != writePointer) readPointer = nextReadPosition();
			if(noLoss) theQueueLock.notifyAll();
		}

		return readItem;
    }

    private int nextWritePosition(){
        if( (writePointer+1) >= queSizeInt ) { return 0; }
        else { return writePointer + 1; }
    }

	/**
	 * Example: size 5001, write 5000, nxtCount 2 gives 1.
	 */
	private int nextWritePosition(int nxtCount){
		if( writePointer+nxtCount >= queSizeInt )
			return writePointer+nxtCount - queSizeInt;
		else
			return writePointer+nxtCount;
	}

    private int nextReadPosition(){
        if( readPointer+1 >= queSizeInt ) return 0;
        else return readPointer + 1;
    }

    /**
     * Skips null slots and advances readPointer past them, so it must run under theQueueLock.
     */
    private boolean queueEmpty() {
		while(readPointer != writePointer) {
			if (theQueue[readPointer] != null) return false;
			readPointer = nextReadPosition();
		}
		return (theQueue[readPointer] == null);
    }

	/**
	 * Stands in for entries dropped while the queue was full; the count starts at 1 for the drop
	 * that created it.
	 */
	public static class LostRecordMarker
	{
		public LostRecordMarker(int qSize){
			queueSize = qSize;
		}

		private int lostCount=1;
		private int queueSize;

		public int getLostCount(){
			return lostCount;
		}

		public void incrLostCount(){
			lostCount++;
		}

		public int getQueueSize(){
			return queueSize;
		}
	}

	public static class IncompatibilityMarker
	{
		public IncompatibilityMarker(String aHost, int aPort){
			this.hostName = aHost;
			this.port = aPort;
		}

		private String hostName = "";
		private int port = -1;

		public String getHostName(){
			return hostName;
		}

		public int getPort(){
			return port;
		}

		public String toString(){
			return hostName + ":" +  Integer.toString(port);
		}
	}
}
