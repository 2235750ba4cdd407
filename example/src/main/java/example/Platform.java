package example;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.raldevik.nanoagent.agentqueue.AgentQueueEntry;
import com.raldevik.nanoagent.agentqueue.MemQueue;

/**
 * The platform jobs: they run another job of the example under conditions of the agent's own.
 * <pre>
 *   wait &lt;seconds&gt; &lt;job&gt; &lt;input...&gt;    the job, a pause that keeps the JVM (and the agent's threads) alive, the job again
 *   queue &lt;n&gt; &lt;job&gt; &lt;input...&gt;        plays the collector of the agent queue: opens it, runs the job n times as the
 *                                      load, then reads and prints what arrives until it stays empty for a second
 * </pre>
 */
public class Platform {

    static final List<String> JOBS = Arrays.asList("wait", "queue");

    static void run(String job, String[] input) throws Throwable {
        String[] inner = Arrays.copyOfRange(input, 1, input.length);
        if ("wait".equals(job)) {
            Example.job(inner);
            System.out.println("waiting " + input[0] + " seconds");
            Thread.sleep(Long.parseLong(input[0]) * 1000);
            Example.job(inner);
        } else {
            PlatformCollector collector = new PlatformCollector();
            for (int i = Integer.parseInt(input[0]); i > 0; i--) {
                Example.job(inner);
            }
            collector.drain();
        }
    }

    /** The reader of the in-process queue the agent-queue appender writes to. */
    static class PlatformCollector {

        private final MemQueue queue = MemQueue.instance();

        /** Opens the queue with room for one entry; a writer waits while it is full, as on a slow reader. */
        PlatformCollector() {
            queue.setNoLoss(true);
            queue.openLog(2);
        }

        void drain() throws InterruptedException {
            int read = 0;
            for (long idle = 0; idle < 1000;) {
                Object next = queue.readNext(false);
                if (next == null) {
                    Thread.sleep(100);
                    idle += 100;
                    continue;
                }
                idle = 0;
                read++;
                AgentQueueEntry entry = (AgentQueueEntry) next;
                Map props = entry.getEntryProps();
                StringBuilder line = new StringBuilder("collector: ").append(entry.getType());
                for (String key : new String[] {"ap:serviceName", "ap:operationName", "ap:lostCount"}) {
                    if (props.get(key) != null) {
                        line.append(' ').append(key).append('=').append(props.get(key));
                    }
                }
                System.out.println(line);
            }
            System.out.println("collector: read " + read + " entries");
        }
    }
}
