/*
 * Keeps the counters shared by every holder variant: success and fault counts, the sum and maximum
 * of successful response times, the earliest arrival, and a bounded queue of fault targets.
 * Subclasses pass each target through count() from their add() and supply getTopNTargets(); the
 * getters read the accumulated state.
 */
package com.raldevik.nanoagent.summary.impl.holder;

import com.raldevik.nanoagent.bootstrap.summary.ISummaryTarget;
import com.raldevik.nanoagent.summary.impl.queue.FaultQueue;
import com.raldevik.util.ObjectUtil;

import java.util.List;

public abstract class SummaryBasicHolder<E extends ISummaryTarget>
{
    public static final int NOOP = 0;
    public static final int SIMPLE = 1;
    public static final int ADVANCED = 2;

    protected int holderType;
    /**
     * Upper bound that subclasses use when sizing their aggregate maps. It is set at field
     * initialization, so it is already available inside subclass constructors.
     */
    protected int maxCapacity = 1024;

    protected int succeedCount;
    protected int faultCount;
    protected long maxResponseTime;
    protected long totalResponseTime;
    protected long firstArriveTime;
    protected long summaryStartTime;
    protected FaultQueue<E> faultTargets;
    protected int faultMessageCount;
    /**
     * Subclasses set the configured sizes. recordTopN and recordTopNTotal change only when
     * getTopNTargets() drains their queues.
     */
    public int topN = 0;
    public int topNTotal = 0;
    public int recordTopN = 0;
    public int recordTopNTotal = 0;

    public SummaryBasicHolder(int faultMessageCount)
    {
        this.succeedCount = 0;
        this.faultCount = 0;
        this.summaryStartTime = ObjectUtil.currentTimeMillis();

        this.totalResponseTime = 0;
        // These are sentinels. The first arrival always replaces Long.MAX_VALUE. maxResponseTime
        // stays Long.MIN_VALUE until a success arrives, so a holder that has seen only faults
        // reports Long.MIN_VALUE.
        this.firstArriveTime = Long.MAX_VALUE;
        this.maxResponseTime = Long.MIN_VALUE;

        this.faultMessageCount = faultMessageCount;
        this.faultTargets = new FaultQueue<E>(faultMessageCount);
    }

    protected void count(E newTarget)
    {
        // Faults add nothing to the response-time sum or maximum; they only raise faultCount and
        // go into faultTargets.
        if (newTarget.isFault())
        {
            this.faultCount++;
            faultTargets.add(newTarget);
        }
        else
        {
            this.succeedCount++;

            long responseTime = newTarget.getResponseTime();
            totalResponseTime += responseTime;
            if (maxResponseTime < responseTime)
            {
                maxResponseTime = responseTime;
            }
        }

        // Runs for faults and successes alike. For arrivals 500 and then 300, the field ends at
        // 300.
        if(firstArriveTime > newTarget.getArriveTime())
        {
            firstArriveTime = newTarget.getArriveTime();
        }
    }

    public int getSucceedCount()
    {
        return this.succeedCount;
    }

    public int getFaultCount()
    {
        return this.faultCount;
    }

    public int getHolderType()
    {
        return this.holderType;
    }

    public void setHolderType(int holderType)
    {
        this.holderType = holderType;
    }

    public long getMaxResponseTime()
    {
        return maxResponseTime;
    }

    public long getTotalResponseTime()
    {
        return totalResponseTime;
    }

    public long getFirstArriveTime()
    {
        return firstArriveTime;
    }

    public long getSummaryStartTime()
    {
        return summaryStartTime;
    }

    public int getFaultMessageCount()
    {
        return faultMessageCount;
    }

    /**
     * Builds the list by polling entries out of the fault queue, so a second call with no new
     * faults in between returns an empty list.
     */
    public List<E> getFaultTargets()
    {
        return faultTargets.getTargets();
    }

    public int getTotalCount()
    {
        return this.succeedCount + this.faultCount;
    }

    public abstract List<E> getTopNTargets();
    public abstract boolean add(E newTarget);
}
