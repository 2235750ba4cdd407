/*
 * A fixed-size circular array of entries, also available as a lazily created singleton, which
 * producers fill through logIt and a consumer drains through readNext. A null slot means free, so
 * a write only goes into an empty slot at writePointer and a read clears the slot it takes. By
 * default a full queue drops the new entry and counts it, and the next readNext returns a
 * lost-message report from the base class before any queued entry. With noLoss set, writers
 * instead block on theQueueLock until a reader frees a slot. The queue starts closed, so openLog
 * must run before logIt, and closeLog wakes blocked readers with InterruptedException.
 */
package com.raldevik.nanoagent.appenders;

import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.util.text.TextManager;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AppendQueue extends AppendQueueBase
{

	 /**
	  * Default capacity; the RALDEVIK.ASYNC_APPENDER_QUESIZE system property, read in the
	  * constructor, replaces it.
	  */
	 static int MAX_QUEUE_SIZE = 5000;
	 private int queSizeInt = MAX_QUEUE_SIZE;
    private Object[] theQueue;
    private Object theQueueLock;
    /**
     * readPointer is the oldest slot to read and writePointer the next slot to fill; both wrap to
     * 0 at queSizeInt.
     */
    private int readPointer;
    private int writePointer;
    /**
     * Threads currently blocked in wait: writers notify when readers wait, and readers notify when
     * writers wait.
     */
    private int waitingReaders = 0;
    private int waitingWriters = 0;
    /**
     * Set by interrupt so a reader woken from wait can tell a close from an ordinary notify; every
     * write clears it again.
     */
    private boolean interupted;
    private boolean closed;
    private boolean noLoss;

    /**
     * Entries dropped since the last read; readNextEntry turns a non-zero count into one report
     * and resets it.
     */
    private int lostRecords = 0;
    protected static final Logger logger =
            Trace.getLogger(Trace.FunctionalArea.CHANNEL);
    protected static final TextManager errors = com.raldevik.nanoagent.Package.errors;


    public AppendQueue()
    {
		  String queSize = System.getProperty("RALDEVIK.ASYNC_APPENDER_QUESIZE");
		  if (queSize != null) {
			  // A value that is not an integer makes the constructor throw NumberFormatException.
			  queSizeInt = new Integer(queSize);
		  } 
        theQueue = null;
        theQueueLock = new Object();
        readPointer = 0;
        writePointer = 0;
        interupted = false;
        // The array is allocated only in openLog, so until then logIt throws
        // IllegalStateException.
        closed = true;
    }

    private static AppendQueue _instance = null;

    public synchronized static AppendQueue instance()
    {
        if (null == _instance) {
            _instance = new AppendQueue();
        }
        return _instance;
    }

    public void closeLog()
    {
        // Dropping the array discards any unread entries, and readers blocked in wait are woken by
        // interrupt and see the close.
        synchronized (theQueueLock) {
            interrupt();
            closed = true;
            theQueue = null;
        }
    }

    public void openLog(int  qSize) {
        // On an open queue with a new size, the unread entries are copied in read order to the
        // front of a new array. Example: 3 unread entries and qSize 10 land in slots 0 to 2 and
        // writePointer becomes 3. At most qSize - 1 entries are copied; any beyond that are
        // dropped and not added to lostRecords. Otherwise the size is recorded and the queue is
        // opened if it is closed.
        if (!closed && queSizeInt != qSize) {
            logger.info("Setting Memory Logger queue size to " + qSize );
            synchronized (theQueueLock) {
                int count;
                Object[] tmpQ = new Object[qSize];
                // Copy the queue.
                for (count = 0; theQueue[readPointer] != null && count < qSize - 1; count++) {
                    tmpQ[count] = theQueue[readPointer];
                    readPointer = nextReadPosition();
                }
                readPointer = 0;
                writePointer = count;
                queSizeInt = qSize;
                theQueue = tmpQ;
            }
        } else {
            queSizeInt = qSize;
            openLog();
        }
    }

    public synchronized void openLog()
    {
        // Only a closed queue is reset; on an open queue this call keeps the contents and the
        // size.
        if (closed) {
            logger.info("Initializing Append Queue with a queue size of " +
                         queSizeInt);
            theQueue = new Object[queSizeInt];
            readPointer = 0;
            writePointer = 0;
            interupted = false;
            closed = false;
        }
    }

    public void interrupt()
    {
        synchronized (theQueueLock) {
            interupted = true;
            theQueueLock.notifyAll();
        }
    }

    public synchronized boolean checkClosed()
    {
        return closed;
    }

    public void setNoLoss(boolean noLoss) {
            this.noLoss = noLoss;
    }

    public void logIt(Object entry) throws InterruptedException
    {
        // The check is made once without the lock to fail fast and again under it, because
        // closeLog may run in between.
        if (closed) throw new IllegalStateException("Queue closed");
        // A null entry is ignored, since null marks a free slot.
        if (entry == null) return;

        if (noLoss) {
            logItWait(entry);
            return;
        }

        synchronized (theQueueLock) {
            if (closed) throw new IllegalStateException("Queue closed");
            interupted = false;
            // An occupied write slot means the ring is full, so the new entry is dropped and only
            // counted while the queued entries are kept.
            if (theQueue[writePointer] != null) {
                lostRecords++;
            } else {
                theQueue[writePointer] = entry;
                writePointer = nextWritePosition();
            }
            if (waitingReaders > 0)
                theQueueLock.notify();
        }
    }

    public void logItWait(Object entry) throws InterruptedException
    {
        if (closed) throw new IllegalStateException("Queue closed");
        if (entry == null) return;
        synchronized (theQueueLock) {
            if (closed) throw new IllegalStateException("Queue closed");
            interupted = false;
            // Waits while the target slot is full; a close during the wait ends the loop and the
            // check after it throws.
            while (!closed && theQueue[writePointer] != null) {
                try {
                    ++ waitingWriters;
                    if (logger.isLoggable(Level.FINER)) {
                        logger.finer("Added another waiting writer (" + Thread.currentThread() + ") " +
                                "Current number of waiting writers " + waitingWriters);
                    }
                    theQueueLock.wait();
                } finally {
                    -- waitingWriters;
                    if (logger.isLoggable(Level.FINER)) {
                        logger.finer("Released a waiting writer (" + Thread.currentThread() + "). " +
                                "Current number of waiting writers " + waitingWriters);
                    }
                }
            }
            if (closed) throw new IllegalStateException("Queue closed");
            theQueue[writePointer] = entry;
            writePointer = nextWritePosition();

            if (waitingReaders > 0) {
                theQueueLock.notify();
            }

        }
    }

    public Object readNext() throws InterruptedException {
        return readNext(true);
    }

    public Object readNext(boolean wait) throws InterruptedException {
        return readNextEntry(wait);
    }

    private Object readNextEntry(boolean wait)
                                 throws InterruptedException
    {
        synchronized(theQueueLock) {
            if (closed) throw new InterruptedException("Queue closed");

            Object readItem = null;
            // A pending loss count is reported first and that report is returned instead of an
            // entry; if the base class gives null, an entry is read as usual.
            if (lostRecords > 0) {
                readItem = reportLostMessage(lostRecords);
                lostRecords = 0;
            }

            if (readItem == null) {
                // With wait false the loop is skipped, and an empty slot yields null.
                while (theQueue[readPointer] == null && wait) {
                    try {
                        ++waitingReaders;
                        theQueueLock.wait();
                        // A wake-up caused by closeLog becomes InterruptedException so the reader
                        // stops; both exit paths decrement waitingReaders.
                        if (interupted)
                            throw new InterruptedException("Close called on Queue");
                    } catch (InterruptedException ex) {
                        --waitingReaders;
                        if (interupted)
                            throw new InterruptedException("Close called on Queue");
                        throw ex;
                    }
                    --waitingReaders;
                }
                readItem = theQueue[readPointer];
                theQueue[readPointer] = null;
                // The read pointer moves only when an entry was taken, so an empty read leaves it
                // in place.
                if (readItem != null) {
                    readPointer = nextReadPosition();
                }
            }
            if (waitingWriters > 0) {
                if (logger.isLoggable(Level.FINEST)) {
                    logger.finest("Notifying waiting writers now. " +
                            "Current number of waiting writers " + waitingWriters);
                }
                // Every waiter is woken, including a thread in flush, because flush counts itself
                // as a waiting writer.
                theQueueLock.notifyAll();
            }
            return readItem;
        }
    }

    private int nextWritePosition()
    {
        // With size 5000, position 4999 wraps to 0.
        if ((writePointer + 1) >= queSizeInt)
            return 0;
        else
            return writePointer + 1;
    }

    private int nextWritePosition(int nxtCount)
    {
        // Wraps writePointer + nxtCount once: for example 4998 + 5 with size 5000 gives 3.
        if ((writePointer + nxtCount) >= queSizeInt)
            return (writePointer + nxtCount) - queSizeInt;
        else
            return writePointer + nxtCount;
    }

    private int nextReadPosition()
    {
        if ((readPointer + 1) >= queSizeInt)
            return 0;
        else
            return readPointer + 1;
    }

    //=====================================================
    // Class to handle lost records

    public static class LostRecordMarker
    {
        /**
         * The lost count starts at 1, so a new marker already stands for one lost record, and each
         * incrLostCount adds one more.
         */
        public LostRecordMarker(int qSize) {
            queueSize = qSize;
        }
        private int lostCount = 1;
        private int queueSize;

        public int getLostCount() { return lostCount; };
        public void incrLostCount() { lostCount += 1; };
        public int getQueueSize() { return queueSize; }

    }

    public void flush()
    {
        // Waits until the slot at readPointer is empty, which in this ring means nothing is left
        // to read, or until the queue closes. Counting itself as a waiting writer makes
        // readNextEntry notifyAll after each read, so the condition is checked again. noLoss is
        // switched on meanwhile and restored afterwards, so logIt calls made during the wait take
        // the blocking path. An interrupt ends the wait early.
        synchronized (theQueueLock) {
            boolean origNoLoss = noLoss;
            try {
                noLoss = true;
                ++ waitingWriters;
                // Wait until the queue has been drained.
                while (!closed && theQueue[readPointer] != null) {
                    theQueueLock.wait();
                }
            } catch (InterruptedException e) {
                // We do not care..
            } finally {
                noLoss = origNoLoss;
                -- waitingWriters;
            }
        }
    }
}
