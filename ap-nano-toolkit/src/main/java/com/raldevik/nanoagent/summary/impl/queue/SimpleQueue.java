package com.raldevik.nanoagent.summary.impl.queue;

import com.raldevik.nanoagent.bootstrap.summary.ISummaryTarget;
import com.raldevik.nanoagent.bootstrap.summary.TopNValueCount;

import java.util.Comparator;
import java.util.Map;

/**
 * A bounded min-heap of the targets with the highest topNValue. The head is the smallest kept, so
 * it is the one evicted.
 */
public class SimpleQueue<E extends ISummaryTarget> extends QueueBase<E>
{
    protected Map<E, TopNValueCount> topNCountMap;

    public SimpleQueue(int initialCapacity)
    {
        // topN can not be smaller than 1 and need not bigger than MAX_CAPACITY
        super(((initialCapacity < 1) ? 1 : ((initialCapacity > MAX_CAPACITY) ? MAX_CAPACITY : initialCapacity)),
                        new Comparator<ISummaryTarget>()
                        {
                            public int compare(ISummaryTarget left, ISummaryTarget right)
                            {
                                long leftValue = left.getTopNValue();
                                long rightValue = right.getTopNValue();
                                return leftValue < rightValue ? -1 : (leftValue == rightValue ? 0 : 1);
                            }
                        });
    }

    @Override
    public boolean offer(E newTarget)
    {
        // Returns true in every branch, whether or not the target was kept.
        if (size() < maxQueueSize)
        {
            super.offer(newTarget);
            return true;
        }
        else
        {
            E minObjE = peek();
            // Only a strictly greater value evicts the minimum. super.poll skips this class's
            // poll, so the evicted target's count entry stays in the map.
            if (comparator().compare(newTarget, minObjE) == 1)
            {
                super.poll();
                return super.offer(newTarget);
            }
        }
        // That the newTarget's topNValue is less than or equal minimum in the queue not need add
        return true;
    }

    @Override
    public E poll()
    {
        // The target is expected in topNCountMap because the holder adds it before queueing. A
        // missing entry attaches null.
        E removedObj = super.poll();
        // Before remove the E, we should set the correct countInfo to E
        // And then remove from the message count map
        removedObj.setTopNValueCount(topNCountMap.get(removedObj));
        topNCountMap.remove(removedObj);
        return removedObj;
    }

    public void setTopNCountMap(Map<E, TopNValueCount> topNCountMap)
    {
        this.topNCountMap = topNCountMap;
    }
}
