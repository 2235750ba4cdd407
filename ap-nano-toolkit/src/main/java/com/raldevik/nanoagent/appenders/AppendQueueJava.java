/*
 * A bounded LinkedBlockingQueue version of the append queue, with the same logIt, readNext and
 * flush calls. By default a full queue evicts its oldest entry to make room and counts each
 * eviction, whereas AppendQueue drops the new one; with noLoss set, logIt blocks until space frees
 * up. Before reading, a pending eviction count is passed to the base class, and its report, if
 * there is one, is returned ahead of queued entries.
 */
package com.raldevik.nanoagent.appenders;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class AppendQueueJava extends AppendQueueBase
{
    private static boolean _apDoNotTranslate;
    /**
     * Default capacity; the RALDEVIK.ASYNC_APPENDER_QUESIZE system property replaces it in the
     * no-argument constructor.
     */
    static int DEFAULT_QUEUE_SIZE = 5000;

    private LinkedBlockingQueue<Object> queue;
    private final AtomicInteger lostRecords = new AtomicInteger(0);

    private boolean noLoss;

    public AppendQueueJava()
    {
        int queueSize = DEFAULT_QUEUE_SIZE;

        String qSizeStr = System.getProperty("RALDEVIK.ASYNC_APPENDER_QUESIZE");
        if (qSizeStr != null)
        {
            // A value that is not an integer throws NumberFormatException, and LinkedBlockingQueue
            // rejects a capacity of zero or less with IllegalArgumentException.
            queueSize = new Integer(qSizeStr);
        }
        logger.info("Initializing Append Queue with a queue size of " + queueSize);
        queue = new LinkedBlockingQueue<Object>(queueSize);
    }

    public AppendQueueJava(int queueSize)
    {
        logger.info("Initializing Append Queue with a queue size of " + queueSize);
        queue = new LinkedBlockingQueue<Object>(queueSize);
    }

    public void setNoLoss(boolean noLoss) {
            this.noLoss = noLoss;
    }

    public void logIt(Object entry) throws InterruptedException
    {
        LinkedBlockingQueue<Object> ourQueue = queue;
        // Unlike AppendQueue, a null entry is not ignored: LinkedBlockingQueue rejects it with
        // NullPointerException.
        if(noLoss)
        { //slow blocking
            ourQueue.put(entry);
        }
        else
        { //fast non blocking: drop the oldest entry when full
            // Loops because another producer may take the freed slot before the retry; a poll that
            // finds the queue already empty counts nothing.
            for (;;)
            {
                if (ourQueue.offer(entry))
                {
                    break;
                }
                else
                {
                    if (null != ourQueue.poll())
                    {
                        lostRecords.incrementAndGet();
                    }
                }
            }
        }
    }

    public Object readNext() throws InterruptedException {
        return readNext(true);
    }

    public Object readNext(boolean wait) throws InterruptedException {
        Object result = null;
        LinkedBlockingQueue<Object> ourQueue = queue;
        if (!noLoss)
        {
            // getAndSet clears the count atomically, so a loss recorded at the same moment is
            // reported by a later read.
            int count = lostRecords.getAndSet(0);
            if (count != 0)
            {
                result = reportLostMessage(count);
                // A null report means the base class only counted the loss, so a normal entry is
                // read.
                if(result!= null)
                {
                    return result;
                }
            }
        }

        if (wait)
        {
            // take blocks until an entry arrives; poll returns null at once when the queue is
            // empty.
            result = ourQueue.take();
        }
        else
        {
            result = ourQueue.poll();
        }
        return result;
    }

    /**
     * Checks every 500 ms until the queue is empty. An interrupt ends the wait and leaves the
     * thread's interrupt flag set.
     */
    public void flush()
    {
        while( queue.peek() != null)
        {
            try
            {
                Thread.sleep(500);
            }
            catch(InterruptedException e)
            {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

}
