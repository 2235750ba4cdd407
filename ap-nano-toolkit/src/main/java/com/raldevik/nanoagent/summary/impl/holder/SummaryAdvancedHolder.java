/*
 * Adds per-secondary-key aggregation on top of the basic counters. Each successful target's
 * topNValue is folded into topNCount under its secondary key, while faults are only counted.
 * topNCount is created here and passed by reference to the queues that subclasses build, so those
 * queues rank or annotate targets from the same aggregates the holder updates.
 */
package com.raldevik.nanoagent.summary.impl.holder;

import com.raldevik.nanoagent.bootstrap.summary.ISummaryAdvancedTarget;
import com.raldevik.nanoagent.bootstrap.summary.TopNValueCount;

import java.util.HashMap;
import java.util.Map;

public abstract class SummaryAdvancedHolder<Key extends Comparable<Key>, E extends ISummaryAdvancedTarget<Key>> extends SummaryBasicHolder<E>
{
    protected Map<Key, TopNValueCount> topNCount;

    public SummaryAdvancedHolder(int topN, int faultMessageCount)
    {
        super(faultMessageCount);
        // Clamps the starting capacity to 1..maxCapacity. For example, topN 5000 gives 1024 and topN
        // 0 gives 1. maxCapacity is already 1024 here because superclass field initializers run
        // first.
        this.topNCount = new HashMap<Key, TopNValueCount>((topN < 1) ? 1
                        : ((topN > maxCapacity) ? maxCapacity : topN));
        holderType = ADVANCED;
    }


    protected void updateCountMap(E e)
    {
        // A key seen for the first time gets a new record seeded with this value. Later targets
        // with the same key are passed to count() on that existing record.
        if (topNCount.containsKey(e.getSecondaryKey()))
        {
            TopNValueCount messageCount = topNCount.get(e.getSecondaryKey());
            messageCount.count(e.getTopNValue());
        }
        else
        {
            topNCount.put(e.getSecondaryKey(), new TopNValueCount(e.getTopNValue()));
        }
    }

    protected void summaryInfoUpdate(E newTarget)
    {
        // Base counters run for every target, faults included. Only successes reach the aggregate
        // map, so fault values never affect per-key totals.
        count(newTarget);
        if (!newTarget.isFault())
        {
            updateCountMap(newTarget);
        }
    }   
    
}
