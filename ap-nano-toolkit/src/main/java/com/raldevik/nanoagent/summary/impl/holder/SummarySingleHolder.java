/*
 * Keeps the topN successful targets with the highest individual topNValue, at most one per
 * secondary key; when a key repeats, the queue keeps whichever target has the larger value. Faults
 * are counted and make add() return false. getTopNTargets() drains the queue and then records how
 * many targets it returned.
 */
package com.raldevik.nanoagent.summary.impl.holder;

import com.raldevik.nanoagent.bootstrap.summary.ISummaryAdvancedTarget;
import com.raldevik.nanoagent.summary.impl.queue.SingleQueue;

import java.util.List;

public class SummarySingleHolder<Key extends Comparable<Key>, E extends ISummaryAdvancedTarget<Key>>
                extends SummaryAdvancedHolder<Key, E>
{
    protected SingleQueue<Key, E> singleQueue;

    public SummarySingleHolder(int topN, int faultMessageCount)
    {
        super(topN, faultMessageCount);
        this.singleQueue = new SingleQueue<Key, E>(topN);
        this.singleQueue.setTopNCount(topNCount);
        this.topN = topN;
    }

    @Override
    public boolean add(E newTarget)
    {
        summaryInfoUpdate(newTarget);
        if (!newTarget.isFault())
        {
            return singleQueue.add(newTarget);
        }

        return false;
    }

    @Override
    public List<E> getTopNTargets()
    {
        List<E> ret = singleQueue.getTargets();
        // record the TopN's size
        recordTopN = singleQueue.getRecordSize();
        return ret;
    }

}
