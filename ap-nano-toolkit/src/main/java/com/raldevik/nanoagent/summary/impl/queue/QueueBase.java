/*
 * Serves as a bounded priority-queue base. maxQueueSize is the constructor's capacity, and
 * subclasses enforce that bound in their offer(). getTargets() drains the queue in comparator
 * order through the possibly overridden poll() and records how many entries it returned.
 */
package com.raldevik.nanoagent.summary.impl.queue;

import com.raldevik.nanoagent.bootstrap.summary.ISummaryTarget;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;

public class QueueBase<E extends ISummaryTarget> extends PriorityQueue<E>
{
    private static final long serialVersionUID = 1L;
    protected static final int MAX_CAPACITY = 1024;
    protected int maxQueueSize = 0;
    protected int recordSize = 0;

    public QueueBase(int initialCapacity, Comparator<? super E> comparator)
    {
        // PriorityQueue rejects an initial capacity below 1 with IllegalArgumentException.
        super(initialCapacity, comparator);
        this.maxQueueSize = initialCapacity;
    }

    public int actualSize()
    {
        return ((size() < maxQueueSize) ? size() : maxQueueSize);
    }

    public List<E> getTargets()
    {
        List<E> targets = new ArrayList<E>();
        int topNSize = actualSize();
        // Captured before the drain, so getRecordSize() reports the size of the last drain; for
        // example, 3 targets queued with maxQueueSize 10 gives 3.
        this.recordSize = actualSize();
        for (int i = 0; i < topNSize; i++)
        {
            targets.add(poll());
        }

        return targets;
    }

    public int getRecordSize()
    {
        return this.recordSize;
    }
}
