package com.raldevik.nanoagent.summary.impl.queue;

import com.raldevik.nanoagent.bootstrap.summary.ISummaryAdvancedTarget;
import com.raldevik.nanoagent.bootstrap.summary.ISummaryTarget;

import java.util.Comparator;

/**
 * Ranks by a target's own topNValue and keeps only the best single target for each key.
 */
public class SingleQueue<Key extends Comparable<Key>, E extends ISummaryAdvancedTarget<Key>> extends AdvancedQueue<Key, E>
{
    public SingleQueue(int topN)
    {
        // Capacity is clamped to 1..MAX_CAPACITY. For example, topN 0 gives 1 and topN 2000 gives
        // 1024.
        super(((topN < 1) ? 1 : ((topN > MAX_CAPACITY) ? MAX_CAPACITY : topN)),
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

    public void reBalance(E newTarget)
    {
        // Get the old target from the queueMap
        E oldTarget = queueMap.get(newTarget.getSecondaryKey());
        // Replace the old one only if the new one has the greater topNValue
        if (comparator().compare(newTarget, oldTarget) == 1)
        {
           // Evict the old one
            super.remove(oldTarget);
            // Put the new one to both Map and queue
            queueMap.put(newTarget.getSecondaryKey(), newTarget);
            offerQueue(newTarget);
        }
    }
}
