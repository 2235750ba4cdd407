/*
 * Tracks two rankings over the same successful targets. singleQueue keeps the topN targets with
 * the largest individual topNValue, one per secondary key. totalQueue keeps the topNTotal keys
 * with the largest totals from the shared topNCount map. getTopNTargets() drains both,
 * single-queue results first, so one key can appear in both parts of the list.
 */
package com.raldevik.nanoagent.summary.impl.holder;

import com.raldevik.nanoagent.bootstrap.summary.ISummaryAdvancedTarget;
import com.raldevik.nanoagent.summary.impl.queue.SingleQueue;
import com.raldevik.nanoagent.summary.impl.queue.TotalQueue;

import java.util.ArrayList;
import java.util.List;

public class SummaryCommonHolder<Key extends Comparable<Key>, E extends ISummaryAdvancedTarget<Key>> extends SummaryAdvancedHolder<Key, E>
{
    protected SingleQueue<Key, E> singleQueue;
    protected TotalQueue<Key, E> totalQueue;

    public SummaryCommonHolder(int topN, int topNTotal, int faultMessageCount)
    {
        super(topN, faultMessageCount);

        this.singleQueue = new SingleQueue<Key, E>(topN);
        this.singleQueue.setTopNCount(topNCount);

        this.totalQueue = new TotalQueue<Key, E>(topNTotal, topNCount);

        // Stored as given, while the queues clamp their size to 1..1024; for example, topN 5000 is
        // kept here but at most 1024 targets are held.
        this.topN = topN;
        this.topNTotal = topNTotal;
    }

    @Override
    public boolean add(E newTarget)
    {
        // Must run before the queue adds, because totalQueue's comparator looks up this key's
        // aggregate, which summaryInfoUpdate has just created or updated.
        summaryInfoUpdate(newTarget);
        if (!newTarget.isFault())
        {
            singleQueue.add(newTarget);
            totalQueue.add(newTarget);
            return true;
        }

        return false;
    }

    @Override
    public List<E> getTopNTargets()
    {
        ArrayList<E> targets = new ArrayList<E>();
        targets.addAll(singleQueue.getTargets());
        targets.addAll(totalQueue.getTargets());
        // record the TopN's size
        recordTopN = singleQueue.getRecordSize();
        recordTopNTotal = totalQueue.getRecordSize();

        return targets;
    }
}
