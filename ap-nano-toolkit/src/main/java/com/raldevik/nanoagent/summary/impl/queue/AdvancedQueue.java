package com.raldevik.nanoagent.summary.impl.queue;

import com.raldevik.nanoagent.bootstrap.summary.ISummaryAdvancedTarget;
import com.raldevik.nanoagent.bootstrap.summary.TopNValueCount;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * A bounded min-heap holding at most one target per secondary key. queueMap finds the queued
 * target for a key, and a repeated key goes to reBalance instead of taking a new slot.
 */
public abstract class AdvancedQueue<Key extends Comparable<Key>, E extends ISummaryAdvancedTarget<Key>> extends QueueBase<E>
{
    protected Map<Key, E> queueMap;
    protected Map<Key, TopNValueCount> topNCount;

    public AdvancedQueue(int initialCapacity, Comparator<? super E> comparator)
    {
        super(initialCapacity, comparator);
        this.queueMap = new HashMap<Key, E>((initialCapacity > MAX_CAPACITY) ? MAX_CAPACITY : initialCapacity);
    }

    public void setTopNCount(Map<Key, TopNValueCount> topNCount)
    {
        this.topNCount = topNCount;
    }

    /**
     * Overridden the parent offer and add some logic
     * @param newTarget, the new added target
     */
    @Override
    public boolean offer(E newTarget)
    {
        // Three cases:
        // the key is not queued yet and the queue is not full
        // the key is not queued yet and the queue is full
        // the key is already queued, which needs a rebalance
        if (!queueMap.containsKey(newTarget.getSecondaryKey()))
        {
            // The queue is not full, just add the newTarget
            if (size() < maxQueueSize)
            {
                queueMap.put(newTarget.getSecondaryKey(), newTarget);
                return super.offer(newTarget);
            }
            // The queue is full
            else
            {
                // Get the minimum peek from the queue and compared with the newTarget
                // If the newTarget is greater than the minimum peek, first evict the original minimum peek and then add the newTarget
                E minObjE = peek();
                // The comparators return only -1, 0 or 1, so this means strictly greater. A tie
                // with the minimum leaves the queue unchanged.
                if (comparator().compare(newTarget, minObjE) == 1)
                {
                    // super.poll bypasses this class's poll, so the evicted target gets no count
                    // attached.
                    E oldTarget = super.poll();
                    queueMap.remove(oldTarget.getSecondaryKey());
                    queueMap.put(newTarget.getSecondaryKey(), newTarget);
                    return super.offer(newTarget);

                }
            }
        }
        // The key is already queued
        else
        {
            reBalance(newTarget);
        }
        return true;
    }

    public abstract void reBalance(E newTarget);

    /**
     * Inserts without the key and size checks. reBalance calls it after removing the old entry, so
     * the size stays the same.
     */
    public boolean offerQueue(E newTarget)
    {
        return super.offer(newTarget);
    }

    @Override
    public E poll()
    {
        // getTargets polls at most actualSize times, so this never runs on an empty queue from
        // there. On an empty queue super.poll returns null and the next line throws
        // NullPointerException.
        E removedObj = super.poll();
        queueMap.remove(removedObj.getSecondaryKey());
        // Set the TopNValueCount before the removedObj will be removed from the queue
        removedObj.setTopNValueCount(topNCount.get(removedObj.getSecondaryKey()));
        return removedObj;
    }
}
