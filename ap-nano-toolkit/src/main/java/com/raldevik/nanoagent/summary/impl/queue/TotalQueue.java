/*
 * Keeps the secondary keys with the largest aggregated totalValue in a min-heap, so the head is
 * the weakest key and the one displaced. Every comparison reads the shared topNCount map, so
 * callers must update a key's aggregate before offering its target. For example, with room for two
 * keys holding totals 10 and 4, a new key with total 5 evicts the 4. A new key with a total of
 * exactly 4 is not added, since offer requires a strictly greater result.
 */
package com.raldevik.nanoagent.summary.impl.queue;

import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.bootstrap.summary.ISummaryAdvancedTarget;
import com.raldevik.nanoagent.bootstrap.summary.TopNValueCount;
import com.raldevik.util.nanoagent.EndpointGenre;

import java.util.Comparator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TotalQueue<Key extends Comparable<Key>, E extends ISummaryAdvancedTarget<Key>> 
    extends AdvancedQueue<Key, E>
{
    private static Logger summaryLogger = Trace.getLogger(Trace.FunctionalArea.HANDLER, EndpointGenre.JDBC.getShortGenreId());
    
    public TotalQueue(int topTotalN, final Map<Key, TopNValueCount> topNCount)
    {
        super(((topTotalN < 1) ? 1 : ((topTotalN > MAX_CAPACITY) ? MAX_CAPACITY : topTotalN)),
                new Comparator<ISummaryAdvancedTarget>()
                {
                    public int compare(ISummaryAdvancedTarget left, ISummaryAdvancedTarget right)
                    {
                        TopNValueCount leftCount = topNCount.get(left.getSecondaryKey());
                        TopNValueCount rightCount = topNCount.get(right.getSecondaryKey());
                        // Whenever either count is missing, the left target is treated as the
                        // smaller one, and each missing key is logged as a warning.
                        if(leftCount == null || rightCount == null)
                        {
                            if(leftCount == null)
                            {
                                summaryLogger.log(Level.WARNING,left.getSecondaryKey() + " get TopNValueCount error");
                            }
                            if(rightCount == null)
                            {
                                summaryLogger.log(Level.WARNING,right.getSecondaryKey() + " get TopNValueCount error");
                            }
                            return -1;
                        }
                        long leftValue = leftCount.totalValue;
                        long rightValue = rightCount.totalValue;
                        return leftValue < rightValue ? -1 : (leftValue == rightValue ? 0 : 1);
                    }
                });
        // Stored for AdvancedQueue.poll(), which attaches the key's aggregate to each drained
        // target; the comparator uses the captured parameter instead.
        this.topNCount = topNCount;
    }

    public void reBalance(E newTarget)
    {
        // Get the old target from the queueMap
        E oldTarget = queueMap.get(newTarget.getSecondaryKey());
        // A repeated key's total has just grown, so its entry is removed and reinserted to be
        // placed by the new total. The newest target for the key replaces the old one, whatever
        // its own value.
        remove(oldTarget);
        queueMap.put(newTarget.getSecondaryKey(), newTarget);
        offerQueue(newTarget);
    }
}
