/*
 * Writes one CSV row per discovery entry, with its metrics, to DiscoveryEntries.csv in the log
 * base directory, on a repeating schedule. A shared instance holds a ScheduledThreadPoolExecutor.
 * start replaces any running pool with a new one that runs WriteRunnable one second later and then
 * every logInterval milliseconds, never more often than once per second. Each run reads the
 * controller's entry map and rewrites the whole file as the HEADERS line followed by the rows.
 * stop shuts the pool down.
 */
package com.raldevik.nanoagent.discovery.management;

import com.raldevik.nanoagent.discovery.DiscoveryController;
import com.raldevik.nanoagent.utils.Utils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DiscoveryEntryWriter {
    private static boolean _apDoNotTranslate;
    private static final DiscoveryEntryWriter INSTANCE = new DiscoveryEntryWriter();

    /**
     * Column titles for the header line; each data row prints 19 values in this order, so adding a
     * column means changing both this array and the print sequence in WriteRunnable.
     */
    static final String[] HEADERS = {
            "Discovery Identifier",
            "Creation Time",
            "Schedule Level",
            "Discovery Size",
            "Next Discovery Time",
            "Total Check Count",
            "Total Discovery Count",
            "Total Start Count",
            "Total End Count",
            "Total Failure Count",
            "Total Stale Count",
            "Total Reschedule Count",
            "Total Reset Count",
            "Lowest Discovery Time",
            "Highest Discovery Time",
            "Average Discovery Time",
            "Lowest Handler Time",
            "Highest Handler Time",
            "Average Handler Time",
    };

    /**
     * Current scheduler, or null when stopped; it is only read or written inside the synchronized
     * start and stop.
     */
    private ScheduledThreadPoolExecutor threadPool;

    public static DiscoveryEntryWriter getInstance() {
        return INSTANCE;
    }

    /**
     * Start the writer, restarting it if it is already running.
     *
     * @param logInterval in ms
     */
    public synchronized void start(long logInterval) {
        // Clamps the period to at least 1000 ms; for example, start(200) writes once per second
        // and start(5000) writes every five seconds.
        final long _logInterval = Math.max(logInterval, 1000);

        // Stopping first cancels the old pool's schedule before the new one begins.
        stop();
        threadPool = new ScheduledThreadPoolExecutor(2);
        threadPool.scheduleAtFixedRate(new WriteRunnable(), 1000, _logInterval, TimeUnit.MILLISECONDS);
    }

    public synchronized void stop() {
        if (threadPool != null) {
            // shutdownNow cancels the periodic task and tries to interrupt a run in progress;
            // clearing the reference makes a second stop do nothing.
            threadPool.shutdownNow();
            threadPool = null;
        }
    }

    /**
     * Each run creates its own SimpleDateFormat, which is not thread-safe, so no formatter is
     * shared between runs.
     */
    class WriteRunnable implements Runnable {
        public void run() {
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            PrintWriter writer = null;

            try {
                Map<String, DiscoveryController.DiscoveryEntry> entries = DiscoveryController.getInstance().getAllDiscoveryEntries();
                // A FileWriter with append set to false truncates the file, so the CSV holds only
                // the latest snapshot; the PrintWriter has no autoflush and is flushed once at the
                // end.
                writer = new PrintWriter(new FileWriter(Utils.getLogBaseDir() + File.separator + "DiscoveryEntries.csv", false),
                        false);

                // header
                for (int i = 0, j = HEADERS.length; i < j; i++) {
                    // Commas go only between titles, giving "Discovery Identifier,Creation
                    // Time,..." with no trailing comma.
                    if (i > 0) {
                        writer.print(',');
                    }
                    writer.print(HEADERS[i]);
                }
                writer.println();

                // contents
                for (DiscoveryController.DiscoveryEntry disEntry : entries.values()) {
                    DiscoveryController.DiscoveryMetric metric = disEntry.getDiscoveryMetric();
                    String discoveryIdentifier = disEntry.getDiscoveryIdentifier();
                    String creationTime = dateFormatter.format(new Date(disEntry.getCreationTime()));
                    int scheduleLevel = disEntry.getScheduleLevel();
                    int discoverySize = disEntry.getDiscoverySize();
                    // A next discovery time of zero or less prints as "---" instead of a date.
                    String nextDiscoveryTime = disEntry.getNextDiscoveryTime() > 0
                            ? dateFormatter.format(new Date(disEntry.getNextDiscoveryTime()))
                            : "---";
                    // All counters and times start at 0, so an entry without a metric object still
                    // prints a full row of zeros.
                    int totalCheckCount = 0;
                    int totalAllowCount = 0;
                    int totalStartCount = 0;
                    int totalEndCount = 0;
                    int totalFailureCount = 0;
                    int totalStaleCount = 0;
                    int totalRescheduleCount = 0;
                    int totalResetCount = 0;
                    long lowestDiscoveryTime = 0;
                    long highestDiscoveryTime = 0;
                    long totalDiscoveryTime = 0;
                    long avgDiscoveryTime = 0;
                    long totalHandlerCount = 0;
                    long lowestHandlerTime = 0;
                    long highestHandlerTime = 0;
                    long totalHandlerTime = 0;
                    long avgHandlerTime = 0;

                    if (metric != null) {
                        totalCheckCount = metric.getTotalCheckCount();
                        totalAllowCount = metric.getTotalAllowCount();
                        totalStartCount = metric.getTotalStartCount();
                        totalEndCount = metric.getTotalEndCount();
                        totalFailureCount = metric.getTotalFailureCount();
                        totalStaleCount = metric.getTotalStaleCount();
                        totalRescheduleCount = metric.getTotalRescheduleCount();
                        totalResetCount = metric.getTotalResetCount();
                        lowestDiscoveryTime = metric.getShortestTime();
                        highestDiscoveryTime = metric.getLongestTime();
                        totalDiscoveryTime = metric.getTotalTime();
                        // Each average divides by the number of completions or handler calls and
                        // returns 0 when that number is zero; integer division truncates, so a
                        // total time of 1000 over 3 ends gives 333.
                        avgDiscoveryTime = totalEndCount > 0 ? (totalDiscoveryTime / totalEndCount) : 0;
                        totalHandlerCount = metric.getTotalHandlerCount();
                        lowestHandlerTime = metric.getShortestHandlerTime();
                        highestHandlerTime = metric.getLongestHandlerTime();
                        totalHandlerTime = metric.getTotalHandlerTime();
                        avgHandlerTime = totalHandlerCount > 0 ? (totalHandlerTime / totalHandlerCount) : 0;
                    }

                    writer.print(discoveryIdentifier);
                    writer.print(',');
                    writer.print(creationTime);
                    writer.print(',');
                    writer.print(scheduleLevel);
                    writer.print(',');
                    writer.print(discoverySize);
                    writer.print(',');
                    writer.print(nextDiscoveryTime);
                    writer.print(',');
                    writer.print(totalCheckCount);
                    writer.print(',');
                    writer.print(totalAllowCount);
                    writer.print(',');
                    writer.print(totalStartCount);
                    writer.print(',');
                    writer.print(totalEndCount);
                    writer.print(',');
                    writer.print(totalFailureCount);
                    writer.print(',');
                    writer.print(totalStaleCount);
                    writer.print(',');
                    writer.print(totalRescheduleCount);
                    writer.print(',');
                    writer.print(totalResetCount);
                    writer.print(',');
                    writer.print(lowestDiscoveryTime);
                    writer.print(',');
                    writer.print(highestDiscoveryTime);
                    writer.print(',');
                    writer.print(avgDiscoveryTime);
                    writer.print(',');
                    writer.print(lowestHandlerTime);
                    writer.print(',');
                    writer.print(highestHandlerTime);
                    writer.print(',');
                    writer.print(avgHandlerTime);
                    writer.println();
                }
                // Data reaches the file at this flush or at the close in the finally block.
                writer.flush();
            } catch (Exception ex) {
                // Any failure, such as a log directory that cannot be written, is printed and ends
                // this run. Catching it keeps the schedule alive, because a periodic task that
                // throws is never run again.
                ex.printStackTrace();
            } finally {
                // writer is still null when opening the file fails; that case and any error from
                // close are both ignored here.
                try { writer.close(); } catch (Exception ignore) {}
            }
        }
    }
}
