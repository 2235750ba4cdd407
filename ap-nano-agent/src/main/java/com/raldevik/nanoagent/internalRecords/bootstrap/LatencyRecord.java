/*
 * Keeps a running count, a total and a mean of latency values, fed either one call at a time or by
 * merging another record.
 */
package com.raldevik.nanoagent.internalRecords.bootstrap;

public class LatencyRecord
{
   public long count = 0;
   public long totalTime = 0;
   public double averageTime = 0;

   public LatencyRecord()
   {
   }

   /**
    * Starts the record as one invocation, equivalent to an empty record followed by
    * addInvocation(initialLatency).
    */
   public LatencyRecord(long initialLatency)
   {
      totalTime = initialLatency;
      averageTime = initialLatency;
      count = 1;
   }

   public void addInvocation(long latency)
   {
      totalTime += latency;
      count++;
      // Example: a record with total 10 and count 2, given latency 5, ends at total 15, count 3
      // and average 5.0.
      averageTime = ((double)totalTime) / count;
   }

   public void addLatencyRecord(LatencyRecord latencyRecord)
   {
      totalTime += latencyRecord.totalTime;
      count += latencyRecord.count;
      // Merging two empty records leaves count at 0, and the guard keeps the average at 0 instead
      // of NaN.
      averageTime = count == 0 ? 0 : ((double)totalTime) / count;
   }
}
