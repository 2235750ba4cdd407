/*
 * Ranks successful targets by their own topNValue in a SimpleQueue bounded to topN, clamped to
 * 1..1024, with no grouping by key. topNCountMap aggregates values per target, using the target's
 * own equality as the key. The map is shared with the queue, whose poll attaches the target's
 * aggregate and removes its map entry while getTopNTargets() drains it.
 */
package com.raldevik.nanoagent.summary.impl.holder;

import com.raldevik.nanoagent.bootstrap.summary.ISummaryTarget;
import com.raldevik.nanoagent.bootstrap.summary.TopNValueCount;
import com.raldevik.nanoagent.summary.impl.queue.SimpleQueue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SummarySimpleHolder<E extends ISummaryTarget> extends SummaryBasicHolder<E>
{
    protected Map<E, TopNValueCount> topNCountMap;
    protected SimpleQueue<E> simpleQueue;

    public SummarySimpleHolder(int topN, int faultMessageCount)
    {
        super(faultMessageCount);
        this.topNCountMap = new HashMap<E, TopNValueCount>((topN < 1) ? 1 : ((topN > maxCapacity) ? maxCapacity : topN));
        this.simpleQueue = new SimpleQueue<E>(topN);
        this.simpleQueue.setTopNCountMap(topNCountMap);
        this.topN = topN;
        holderType = SIMPLE;
    }

    protected void updateCountMap(E e)
    {
        if (topNCountMap.containsKey(e))
        {
            TopNValueCount messageCount = topNCountMap.get(e);
            messageCount.count(e.getTopNValue());
        }
        else
        {
            topNCountMap.put(e, new TopNValueCount(e.getTopNValue()));
        }
    }

    @Override
    public boolean add(E newTarget)
    {
        // Faults are counted and then reported as accepted without touching the map or the queue.
        count(newTarget);
        if (newTarget.isFault())
        {
            return true;
        }
        else
        {
            updateCountMap(newTarget);
        }
        return simpleQueue.add(newTarget);
    }

    @Override
    public List<E> getTopNTargets()
    {
        return simpleQueue.getTargets();
    }
}
