package com.raldevik.nanoagent.summary.impl.queue;

import com.raldevik.nanoagent.bootstrap.summary.ISummaryTarget;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps the earliest-arriving faults up to the limit, plus the latest fault seen, which getTargets
 * puts first.
 */
public class FaultQueue<E extends ISummaryTarget> extends QueueBase<E>
{
    private E lastFaultTarget;
    public FaultQueue(int faultMessageCount)
    {
        // The comparator treats an earlier arrival as greater, so the head is the latest arrival
        // among those kept. A faultMessageCount below 1 makes the PriorityQueue constructor throw
        // IllegalArgumentException.
        super(((faultMessageCount > MAX_CAPACITY) ? MAX_CAPACITY : faultMessageCount), new Comparator<ISummaryTarget>() 
        {
            public int compare(ISummaryTarget left, ISummaryTarget right)
            {
                long leftValue = left.getArriveTime();
                long rightValue = right.getArriveTime();
                return leftValue < rightValue ? 1 : (leftValue == rightValue ? 0 : -1);
            }
        });
    }

    public boolean offer(E newTarget)
    {
        // Record the last one info
        if (null == lastFaultTarget  || newTarget.getArriveTime() > lastFaultTarget.getArriveTime())
        {
            // Tracked apart from the queue because the latest fault may have been dropped when the
            // queue was full.
            lastFaultTarget = newTarget;
        }
        if (size() < maxQueueSize)
        {
            return super.offer(newTarget);
        }
        else
        {
            // Compare the head of the queue with the newTarget
            // If the newTarget arrived later than the head, drop it
            // else evict the head and add the newTarget
            E maxObjE = super.peek();
            if (comparator().compare(newTarget, maxObjE) == -1)
            {
                return true;
            }
            else
            {
                super.poll();
                return super.offer(newTarget);
            }
        }
    }

    public List<E> getTargets()
    {
        List<E> targets = new ArrayList<E>();
        // Drains the queue, latest arrival first.
        int faultSize = size() < maxQueueSize ? size() : maxQueueSize;
        for (int i = 0; i < faultSize; i++)
        {
            targets.add(super.poll());
        }
        if(targets.size() == 0)
        {
            return targets;
        }
        // need to ensure that the lastFaultTarget is compared with the final Targets
        // The lastFaultTarget may be the max fault target again.
        if(this.maxQueueSize > 1
                        && targets.get(0) != lastFaultTarget)
        {
            // The first one is not the last fault target
            if(targets.size() < maxQueueSize)
            {
                // When the list has room, the latest fault is prepended. When it is full, the
                // latest fault replaces the first entry, which is the latest of those kept. With a
                // limit of 1 the single entry is left as it is.
                targets.add(0,lastFaultTarget);
            }
            else
            {
                targets.set(0,lastFaultTarget);
            }
        }
        return targets;
    }
}
