/*
 * Collects per-class weave timing when the ap.nano.dumpWeaveTime system property is set, and
 * periodically writes a ranked report to WeaveTimeMetrics.csv under the trace log directory.
 * registerWeaveTime, the static synchronized entry point, starts collection on its first call,
 * then charges each class's time to every package prefix, with one MetricsByName table per depth,
 * plus running totals held in MetricsByName's statics. A daemon thread wakes every ten seconds,
 * logs progress, and dumps snapshots taken under the same class lock. After a long idle stretch it
 * writes a final report, drops the tables and turns collection off for good.
 */
package com.raldevik.nanoagent.internalRecords.bootstrap;

import com.raldevik.nanoagent.bootstrap.Trace;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WeaveProcessingMetrics {

    /**
     * Computed once at class load; each dump overwrites this file rather than appending to it.
     */
    private static final String csvFileLocation = Trace.getLogBaseDir() + File.separator + "WeaveTimeMetrics.csv";
    /**
     * Indexed by prefix depth: entry 0 holds first segments, entry 1 two-segment prefixes, and so
     * on. It is null until initializeWeaveTimeMetrics runs and again once collection is turned
     * off.
     */
    private static List<MetricsByName> _weaveClassEntries = null;
    /**
     * Bounds both the number of depth tables and how far registerWeaveTime walks into a class
     * name.
     */
    private static final int MAX_LEVELS = 20;
    /**
     * Cap on distinct names kept per depth table; past it, a new name can only displace a cheaper
     * one.
     */
    private static final int MAX_ENTRIES = 100;
    /**
     * Read once from the system property, so any value enables collection. Set to false when
     * registration or the reporting thread throws, or after the final report.
     */
    private static boolean _weaveTimeMetricsEnabled = (System.getProperty("ap.nano.dumpWeaveTime") != null);


    public static Logger logger = Trace.getBootstrapLogger();

    // Help treat sorted data
    static class WeaveMetricsSorted extends WeaveMetrics implements Comparable {
        /**
         * Key the snapshot was taken from; printed as "-" when null.
         */
        String name;

        /**
         * Passing false to super and then copying the counters overwrites the count-of-one seeding
         * that the WeaveMetrics constructor does.
         */
        WeaveMetricsSorted(String namep, WeaveMetrics wm) {
            super(wm.totalTime, false);
            count = wm.count;
            name = namep;
            weavedCount = wm.weavedCount;
            totalWeavedTime = wm.totalWeavedTime;
        }

        @Override
        public int compareTo(Object o) {
            WeaveMetrics bm = (WeaveMetrics) o;
            // Orders by descending totalTime so Collections.sort puts the slowest names first;
            // e.g. this=300, other=120 gives 120 - 300 = -180, so the 300 entry sorts ahead.
            return (int) (bm.totalTime - totalTime);
        }

        /**
         * Splits milliseconds into minutes, seconds and leftover ms, each part with a leading
         * space; e.g. 125500 gives " 2m 5s 500ms". The thresholds are strict, so exactly 60000
         * gives " 60s". The ms part is omitted when it is zero unless the input was zero, which
         * yields " 0ms".
         */
        static String friendlyTimeFormat(long totalTime) {
            // find a more human readable format
            String ret = "";
            long tt = totalTime;
            if (tt > (60 * 1000)) {
                int min = (int) (tt / (60 * 1000));
                ret += " " + min + "m";
                tt -= (min * 60 * 1000);
            }
            if (tt > (1000)) {
                int sec = (int) (tt / 1000);
                ret += " " + sec + "s";
                tt -= (sec * 1000);
            }
            if (tt != 0 || totalTime == 0) {
                ret += " " + tt + "ms";
            }
            return ret;
        }
    /**
     * One CSV row in the column order of the header written by dump; averages use integer division
     * (250 ms over 3 gives 83ms) and print "0 ms" when the count is zero.
     */
    public String toString() {

            String ret = (name == null) ? "-" : name;
            ret += ", " + totalTime;

            // find a more human readable format
            ret += "," + friendlyTimeFormat(totalTime);

            ret += ", " + count;

            // inspectedAverage
            if (count > 0) {
                ret += ", " + (totalTime / count) + "ms";
            } else {
                ret += ", 0 ms";
            }

            // weavedTime
            ret += ", " + totalWeavedTime + "ms";

            // weavedCount
            ret += ", " + weavedCount;

            // Average weaved time
            if (weavedCount > 0) {
                ret += ", " + (totalWeavedTime / weavedCount) + "ms";
            } else {
                ret += ", 0 ms";
            }

            return ret;
        }
    }

    /**
     * Charges weaveTime to each dot-delimited prefix at its depth, and to the full name plus
     * ".class" one level below the last prefix, then adds to the global totals. E.g.
     * "com.tangosol.util.Base64" registers "com" at 0, "com.tangosol" at 1, "com.tangosol.util" at
     * 2 and "com.tangosol.util.Base64.class" at 3. A name without a dot only reaches the totals.
     * Returns whether collection is still enabled.
     */
    public static synchronized boolean registerWeaveTime(String className, long weaveTime, boolean weaved) {
        // register weave time per entry by splitting className package for name grouping
        // Example of input
        //   mime.Base64.Encoder
        //   mime.Base64.Decoder
        //   mime.Base64.Decoder.DecoderInputStream
        //   mime.MyInternalClass
        //   oracle.ides.base11.bitstream.StiConnAdpt
        //   com.tangosol.util.Base64
        //   com.tangosol.net.DefaultConnectionFactory
        //   com.tangosol.util.Base64.Base64OutputStream
        //
        // internally split the classname after every . with a new level
        //  and register with its friendly name at the top level, and the 2d level
        if (_weaveTimeMetricsEnabled) {
            // The first registration creates the tables and reporting thread; the class lock held
            // by this method keeps two callers from both doing it.
            if (m_weaveTimeMetricsTask == null) {
                initializeWeaveTimeMetrics();
            }
            try {
                int depth = 0;
                // The final dot marks where the full class name is recorded instead of walking
                // deeper.
                int lastIndex = className.lastIndexOf('.');
                // Stops after MAX_LEVELS prefixes; if the last dot falls at depth 19, no ".class"
                // entry is made.
                for (int ii = 0; ii < className.length() && depth < MAX_LEVELS; ii++) {
                    if (className.charAt(ii) == '.') {
                        // We found a new level, save its existence
                        String name = className.substring(0, ii);
                        MetricsByName ce = _weaveClassEntries.get(depth);
                        if (ce != null) {
                            ce.register(name, weaveTime, weaved);
                        }
                        // If this is the last then we don't need to go further
                        if (lastIndex == ii && (depth + 1) < MAX_LEVELS) {
                            ce = _weaveClassEntries.get(depth + 1);
                            if (ce != null) {
                                ce.register(className + ".class", weaveTime, weaved);
                            }
                            break;
                        }

                        depth++;
                    }
                }
                // Totals count each call once, even when no prefix was registered.
                MetricsByName.totalTime += weaveTime;
                MetricsByName.totalClasses++;
                if (weaved) {
                    MetricsByName.totalWeavedClasses++;
                    MetricsByName.totalWeavedTime += weaveTime;
                }
            } catch (Exception ee) {
                // Any failure turns collection off and drops the tables, so later calls return
                // false without doing work.
                String msg = "Weave time metrics logging failed with an exception " +
                             "- this tracing facility has been automatically disabled";
                logger.log(Level.INFO, msg, ee);
                _weaveTimeMetricsEnabled = false;
                _weaveClassEntries = null;
            }
        }
        return _weaveTimeMetricsEnabled;
    }

    // Helper classes
    static class WeaveMetrics {
        /**
         * Number of registrations folded into this record, starting at one.
         */
        int count;
        /**
         * Subset of count where weaved was true; totalWeavedTime sums only those times.
         */
        int weavedCount;
        long totalTime;
        long totalWeavedTime;

        WeaveMetrics(long initialTime, boolean weaved) {
            totalTime = initialTime;
            count = 1;
            if (weaved) {
                weavedCount = 1;
                totalWeavedTime = totalTime;
            } else {
                weavedCount = 0;
                totalWeavedTime = 0;
            }
        }
    }

    /**
     * One bounded table mapping names to accumulated metrics for a single prefix depth.
     */
    static class MetricsByName {
        ConcurrentHashMap<String, WeaveMetrics> entries =
            new ConcurrentHashMap<String, WeaveMetrics>(MAX_ENTRIES);

        /**
         * Smallest totalTime believed present, used to skip eviction for cheap names; zero means
         * unknown and lets any new name trigger a scan.
         */
        long minTime = 0;
        /**
         * These statics are shared by all depth tables and are updated once per registerWeaveTime
         * call, not once per level.
         */
        static long totalTime = 0;
        static int totalClasses = 0;
        static int totalWeavedClasses = 0;
        static int totalWeavedTime = 0;

        public int size() {
            return entries.size();
        }

        /**
         * Adds to an existing record, or inserts a new one while under MAX_ENTRIES. When the table
         * is full, a new name enters only if its time beats minTime and a record with a lower
         * total is found; that record is evicted. Otherwise this table drops the registration.
         */
        public void register(String name, long time, boolean weaved) {
            WeaveMetrics metrics = entries.get(name);
            if (metrics == null) {
                if (entries.size() < MAX_ENTRIES) {
                    entries.put(name, new WeaveMetrics(time, weaved));
                    // update min time
                    if (time < minTime || minTime == 0) {
                        minTime = time;
                    }
                } else if (time > minTime) {
                    // Look for an entry with a total below than ours, and remove it
                    String toReplace = null;
                    Set<Map.Entry<String, WeaveMetrics>> content = entries.entrySet();
                    for (Iterator<Map.Entry<String, WeaveMetrics>> it = content.iterator(); it.hasNext(); ) {
                        Map.Entry<String, WeaveMetrics> entry = it.next();
                        metrics = entry.getValue();
                        // The first record below time is evicted; the other records refresh
                        // minTime during the same pass.
                        if (metrics.totalTime < time && toReplace == null) {
                            toReplace = entry.getKey();
                        } else if (metrics.totalTime < minTime || minTime == 0) {
                            // otherwise compute the new minimum value
                            minTime = metrics.totalTime;
                        }
                    }

                    if (toReplace != null) {
                        entries.remove(toReplace);
                        entries.put(name, new WeaveMetrics(time, weaved));

                        if (time < minTime) {
                            minTime = time;
                        }
                    }
                }
            } else {
                metrics.count++;
                if (weaved) {
                    metrics.weavedCount++;
                    metrics.totalWeavedTime += time;
                }
                // When the record holding the minimum grows, the minimum is no longer known, so it
                // resets to zero for the next scan to rebuild.
                if (minTime == metrics.totalTime) {
                    minTime = 0;
                }
                metrics.totalTime += time;
            }
        }

        /**
         * Copies entries into sortable snapshots, sorts them slowest first, and renders one
         * indented line each under a header. An empty table yields an empty string.
         */
        public String dump() {
            StringBuilder sb = new StringBuilder();

            if (entries.size() > 0) {
                sb.append("###  name, time (ms), friendlyTime, inspectedCount, " +
                                "inspectedAverageTime (ms), weavedTime (ms), weavedCount, averageWeavedTime (ms)\n");

                List<WeaveMetricsSorted> list = new ArrayList<WeaveMetricsSorted>();

                Set<Map.Entry<String, WeaveMetrics>> content = entries.entrySet();
                for (Iterator<Map.Entry<String, WeaveMetrics>> it = content.iterator(); it.hasNext(); ) {
                    Map.Entry<String, WeaveMetrics> entry = it.next();
                    WeaveMetrics wm = entry.getValue();
                    list.add(new WeaveMetricsSorted(entry.getKey(), wm));
                }
                Collections.sort(list);

                for (Iterator<WeaveMetricsSorted> it = list.iterator(); it.hasNext(); ) {
                    WeaveMetricsSorted bm = it.next();
                    sb.append("  ").append(bm.toString()).append("\n");
                }
            }
            return sb.toString();
        }
    }

    /**
     * Non-null once reporting has started and stays set after the thread ends, so
     * initializeWeaveTimeMetrics never starts a second thread.
     */
    private static WeaveTimeReportingRunnable m_weaveTimeMetricsTask = null;

    /**
     * Does nothing when collection is off or already started. Builds all MAX_LEVELS tables up
     * front so registerWeaveTime can index any depth. The reporter runs as a daemon so it never
     * keeps the JVM alive.
     */
    public static void initializeWeaveTimeMetrics() {
        if (_weaveTimeMetricsEnabled && m_weaveTimeMetricsTask == null) {
            // Prepare data
            _weaveClassEntries = new ArrayList<MetricsByName>();
            for (int ii = 0; ii < MAX_LEVELS; ii++) {
                _weaveClassEntries.add(new MetricsByName());
            }

            // start overhead dump task
            m_weaveTimeMetricsTask = new WeaveTimeReportingRunnable();
            Thread overheadReportingThread =
                new Thread(m_weaveTimeMetricsTask, "ObserverWeaveTimeReportingThread");
            overheadReportingThread.setDaemon(true);
            overheadReportingThread.start();
        }
    }

    /**
     * Polls the global inspected-class count to detect when weaving goes quiet, and decides when
     * to dump and when to stop.
     */
    private static class WeaveTimeReportingRunnable implements Runnable {

        // internal fields
        private Logger logger = Trace.getBootstrapLogger();
        /**
         * Total seen at the previous poll; any change resets the idle counter.
         */
        int lastInspectedCount = 0;

        public WeaveTimeReportingRunnable() {
        }

        // configuration attributes
        private int weaveTimePoolEndWait = 300000;
        /**
         * Poll interval in ms. With weaveTimePoolEndWait at 300000, the loop stops once idle
         * exceeds 30, on the 31st quiet poll, about five minutes ten seconds without a new class.
         */
        private int weaveTimeCheckRate = 10000;
        private static final String DELIMITER = "##################################################\n";

        public void run() {
            int idle = 0;
            int loop = 0;
            logger.log(Level.INFO, "Starting weave time reporting thread");
            try {
                while (true) {
                    /*
                     *  Read the logic as follow:
                     *  - start measuring time
                     *     - read weaved classes count
                     *     - if no weaving has occurred since last time pull loop and
                     *       exists when the loop is over weaveTimePoolEndWait
                     *       milliseconds
                     *     - then report time on console
                     */
                    Thread.sleep(weaveTimeCheckRate);

                    loop++;
                    // Activity is measured by inspected classes, so inspecting without weaving
                    // still counts.
                    if (MetricsByName.totalClasses != lastInspectedCount)  {
                        // Our weaved count increased, reset the idle time
                        lastInspectedCount = MetricsByName.totalClasses;
                        idle = 0;
                    } else {
                        idle++;  // no change in the weaved count, increment count
                    }

                    // log something periodically to show live weaving happenings
                    if (idle == 0 && ((loop % 6) == 0 || (loop == 1))) {

                        String msg = "Weaving in progress: " + MetricsByName.totalClasses
                            + " for " + MetricsByName.totalWeavedClasses + " weaved";
                        logger.log(Level.INFO, msg);
                    }

                    // Send this out if we are idle for 6 cycle (1 minutes),
                    //   wait some more, we might restart
                    if (idle == 6) {

                        // Equality means one interim dump after six quiet polls, about a minute,
                        // not repeated as idle keeps growing.
                        String msg = "No weaving seen in the last minute: " + MetricsByName.totalClasses
                            + " for " + MetricsByName.totalWeavedClasses
                            + " - waiting few more minutes for final report.";
                        logger.log(Level.INFO, msg);

                        dumpActivity();
                    }

                    // If this will take us over, we should stop
                    if (idle * weaveTimeCheckRate > weaveTimePoolEndWait) {

                        // 300000 / 60000 reports 5 minutes.
                        String msg = "No weaving activity seen in the last " + (weaveTimePoolEndWait / 60000)
                            + " minutes.";
                        logger.log(Level.INFO, msg);

                        if (dumpActivity()) {
                            logger.log(Level.INFO, "Final report written to disk as csv file.");
                        }

                        logger.log(Level.INFO, "Weaving reporting activity is now stopped.");

                        // From here registerWeaveTime does nothing; the tables are dropped only
                        // after the final dump has read them.
                        _weaveTimeMetricsEnabled = false;
                        _weaveClassEntries = null;

                        // stop reporting now
                        break;
                    }

                    // report something every 10 mn if needed - even if we keep running
                    if ((loop % 60) == 0) {
                        // Every 60 polls, about ten minutes, a dump is written whether or not
                        // weaving continues.
                        logger.log(Level.INFO,
                            "Weaving activity still in progress after 10mn, reporting last activity...");
                        dumpActivity();
                    }
                }
            } catch (Exception ee) {
                // Any exception, including interruption of sleep, ends reporting and collection,
                // as a failed registration does.
                String msg = "Weave time metrics logging thread failed with an exception " +
                             "- this tracing facility has been automatically disabled";
                logger.log(Level.INFO, msg, ee);

                _weaveTimeMetricsEnabled = false;
                _weaveClassEntries = null;

                return;
            }
        }

        /**
         * Builds a totals header and each non-empty depth table, then overwrites the CSV file.
         * Returns true only if the write succeeded; otherwise the report goes to the log.
         */
        private boolean dumpActivity() {
            StringBuilder output = new StringBuilder(DELIMITER);
            // Takes the lock used by registerWeaveTime so totals and tables are read as one
            // snapshot, never mid-update.
            synchronized (WeaveProcessingMetrics.class) {
            output.append("# Total inspected classes: ").append(MetricsByName.totalClasses).append("\n")
                .append("# total time spent (all inspected classes): ")
                    .append(WeaveMetricsSorted.friendlyTimeFormat(MetricsByName.totalTime)).append("\n")
                .append("# total weaved classes: ").append(MetricsByName.totalWeavedClasses).append("\n")
                .append("# total time weaved (only weaved classes) ")
                    .append(WeaveMetricsSorted.friendlyTimeFormat(MetricsByName.totalWeavedTime)).append("\n");

            for (Iterator<MetricsByName> it = _weaveClassEntries.iterator(); it.hasNext(); ) {
                MetricsByName entry = it.next();
                if (entry.size() > 0) {
                    output.append(entry.dump());
                }
            }
            }
            output.append(DELIMITER);

            try {
                // Opened without append, replacing any earlier report; getBytes uses the platform
                // default charset.
                FileOutputStream fos = new FileOutputStream(WeaveProcessingMetrics.csvFileLocation);
                try {
                    fos.write(output.toString().getBytes());
                } finally {
                    fos.close();
                }
            } catch (Exception e) {
                logger.log(Level.INFO, "Failed writing weave time metrics to file: " + e.getMessage());
                logger.log(Level.INFO, "Writing weave time metrics logs to preprocessor log file instead.");
                logger.log(Level.INFO, output.toString());

                // Report was only written to console log
                return false;
            }

            // report written to disk
            return true;
        }
    }
}
