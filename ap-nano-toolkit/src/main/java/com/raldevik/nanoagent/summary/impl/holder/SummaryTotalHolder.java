/*
 * Ranks secondary keys by their totals in topNCount and keeps the best topN keys, each holding its
 * most recently added target. The constructor's topN bounds this ranking and is stored as
 * topNTotal, which leaves the topN field at 0.
 */
package com.raldevik.nanoagent.summary.impl.holder;

import com.raldevik.nanoagent.bootstrap.summary.ISummaryAdvancedTarget;
import com.raldevik.nanoagent.summary.impl.queue.TotalQueue;

import java.util.List;

public class SummaryTotalHolder<Key extends Comparable<Key>, E extends ISummaryAdvancedTarget<Key>>
                extends SummaryAdvancedHolder<Key, E>
{
    protected TotalQueue<Key, E> totalQueue;

    public SummaryTotalHolder(int topN, int faultMessageCount)
    {
        super(topN, faultMessageCount);
        this.totalQueue = new TotalQueue<Key, E>(topN, topNCount);
        this.topNTotal = topN;
    }

    @Override
    public boolean add(E newTarget)
    {
        // The aggregate must be updated first, because the queue's comparator reads it for this
        // key.
        summaryInfoUpdate(newTarget);
        if (!newTarget.isFault())
        {
            totalQueue.add(newTarget);
            return true;
        }

        return false;
    }

    @Override
    public List<E> getTopNTargets()
    {
        List<E> ret = totalQueue.getTargets();
        // record the TopN's size
        recordTopNTotal = totalQueue.getRecordSize();
        return ret;
    }
}
