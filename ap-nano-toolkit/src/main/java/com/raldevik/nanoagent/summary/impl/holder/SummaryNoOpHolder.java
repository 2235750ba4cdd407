/*
 * Records only the basic counters and keeps the first successful target as a single
 * representative. getTopNTargets() returns a one-element list holding that target, or holding null
 * if no success has arrived.
 */
package com.raldevik.nanoagent.summary.impl.holder;

import com.raldevik.nanoagent.bootstrap.summary.ISummaryTarget;

import java.util.ArrayList;
import java.util.List;

public class SummaryNoOpHolder<E extends ISummaryTarget> extends SummaryBasicHolder<E>
{
    protected E delegateTarget;

    public SummaryNoOpHolder(int faultMessageCount)
    {
        super(faultMessageCount);
        topN = 0;
        topNTotal = 0;
        holderType = NOOP;
    }

    @Override
    public boolean add(E newTarget)
    {
        count(newTarget);
        if (newTarget.isFault())
        {
            return true;
        }
        else
        {
            // Later successes are counted but not kept.
            if (delegateTarget == null)
            {
                delegateTarget = newTarget;
            }
        }
        return true;
    }

    @Override
    public List<E> getTopNTargets()
    {
        ArrayList<E> ret = new ArrayList<E>(1);
        ret.add(delegateTarget);
        return ret;
    }

}
