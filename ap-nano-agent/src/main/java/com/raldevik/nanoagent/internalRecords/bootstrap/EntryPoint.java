/*
 * Accumulates timing for one named entry point: an optional record of the entry point's own
 * latency, a record of total observer time, and per-action latency records keyed by name. A
 * per-thread instance can be kept in currentEntryPoint and later folded into a shared aggregate
 * through addEntryPointInstance. The getters derive counts, averages and an overhead percentage
 * from these records, and return N/A when no entry-point record exists.
 */
package com.raldevik.nanoagent.internalRecords.bootstrap;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EntryPoint
{
   public static final String DUMP_RECORDS_OPTION = "dumpOverheadRecords";

   /**
    * Read once, when the class initializes. Only the exact, case-sensitive string "true" turns it
    * on.
    */
   public static boolean dumpOverheadRecords = "true".equals(System.getProperty("ap.nano.dumpOverheadRecords"));

   public String entryPointName;
   /**
    * Null means the entry point's own latency was not recorded, and the getters then fall back to
    * the action records.
    */
   public LatencyRecord entryPointRecord = null;
   /**
    * Sums every action time passed to addActionTime, across all action names.
    */
   private LatencyRecord observerRecord = new LatencyRecord();
   /**
    * Raw map from action name (String) to LatencyRecord; the casts below rely on that.
    */
   public Map actionMap = new HashMap();
   public static final String UNKNOWN = "N/A";
   public static DecimalFormat dFormatter = new DecimalFormat("###.######");

   public EntryPoint()
   {
   }

   public EntryPoint(String entryPointName)
   {
      this.entryPointName = entryPointName;
   }

   /**
    * Merges another instance into this one while holding this object's lock. The other instance's
    * entry-point record is added only when this one already has a record.
    */
   public void addEntryPointInstance(EntryPoint entryPointInstance)
   {
      synchronized (this)
      {
         if (entryPointRecord != null)
         {
            entryPointRecord.addLatencyRecord(entryPointInstance.entryPointRecord);
         }

         observerRecord.addLatencyRecord(entryPointInstance.observerRecord);
         // move the instance's action records into this entry point
         Iterator it = entryPointInstance.actionMap.entrySet().iterator();
         while (it.hasNext())
         {
            Map.Entry entry = (Map.Entry) it.next();
            String actionName = (String) entry.getKey();
            LatencyRecord instanceActionRecord = (LatencyRecord) entry.getValue();
            LatencyRecord globalActionRecord = (LatencyRecord) actionMap.get(actionName);
            if (globalActionRecord == null)
            {
               // The instance's own record object is adopted rather than copied, so it becomes
               // shared with this aggregate.
               actionMap.put(actionName, instanceActionRecord);
            }
            else
            {
               globalActionRecord.addLatencyRecord(instanceActionRecord);
            }
            // Drains the instance's action map as it goes, so merging the same instance again adds
            // no action times a second time.
            it.remove();
         }
      }
   }

   /**
    * Example: addActionTime("a", 5) creates a record with count 1 and total 5. A second call,
    * addActionTime("a", 7), makes it count 2, total 12 and average 6.0. observerRecord takes both
    * calls as well.
    */
   public void addActionTime(String actionName, long actionTime)
   {
      observerRecord.addInvocation(actionTime);
      LatencyRecord actionRecord = (LatencyRecord) actionMap.get(actionName);
      if (actionRecord == null)
      {
         LatencyRecord actionMetric = new LatencyRecord(actionTime);
         actionMap.put(actionName, actionMetric);
      }
      else
      {
         actionRecord.addInvocation(actionTime);
      }
   }

   /**
    * Without an entry-point record, the count comes from whichever action HashMap iteration yields
    * first, or is 0 when there are no actions.
    */
   public long getEntryPointCount()
   {
      if (entryPointRecord == null)
      {
         Iterator it = actionMap.entrySet().iterator();
         if (it.hasNext())
         {
            Map.Entry entry = (Map.Entry) it.next();
            LatencyRecord actionRecord = (LatencyRecord) entry.getValue();
            return actionRecord.count;
         }
         return 0;
      }
      return entryPointRecord.count;
   }

   /**
    * With an entry-point record, this is observer time per entry-point call. For example, an
    * observer total of 12 over 3 calls gives 4.0. Without one, it is the average time per recorded
    * action.
    */
   public double getObserverTimeAverage()
   {
      if (entryPointRecord == null)
      {
         return observerRecord.averageTime;
      }
      return (double) observerRecord.totalTime / entryPointRecord.count;
   }

   public String getEntryPointTimeAverage()
   {
      if (entryPointRecord == null)
      {
         return UNKNOWN;
      }
      return dFormatter.format(entryPointRecord.averageTime);
   }

   /**
    * Observer time as a percentage of entry-point time. For example, an observer average of 4 over
    * an entry average of 50 gives 100*4/50, formatted as "8".
    */
   public String getOverheadAverage()
   {
      if (entryPointRecord == null)
      {
         return UNKNOWN;
      }
      else
      {
         double overhead = 0;
         // A zero entry-point average leaves the overhead at 0, which avoids dividing by zero.
         if (entryPointRecord.averageTime != 0)
         {
              overhead = 100* getObserverTimeAverage() / entryPointRecord.averageTime;
         }
         return dFormatter.format(overhead);
      }
   }

     /**
      * Holds each thread's current EntryPoint, and is null until set on that thread.
      */
     public static final ThreadLocal currentEntryPoint = new ThreadLocal()
    {
        protected Object initialValue()
        {
            return null;
        }
    };
}
