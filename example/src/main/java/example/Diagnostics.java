package example;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;

import oracle.apm.DataProvider;
import oracle.apm.DataProviderRegistry;
import oracle.dms.context.DMSContextManager;
import oracle.dms.context.ExecutionContext;

/**
 * The jobs that ride on the others: the host's monitor reading the agent's data provider, a JMX client of the
 * discovery MBeans, and a call woven by AspectWerkz.
 * <pre>
 *   inflight &lt;ecid|-&gt; [&lt;job&gt; &lt;input...&gt;]   an observed call that reads the data provider under an execution
 *                                         context (none with -), then the job under the same context
 *   jmx &lt;job&gt; &lt;input...&gt;                  the job, then the discovery controller's entries, a reset and the
 *                                         thread pools' figures read from the platform MBean server
 *   aw &lt;class&gt; &lt;method&gt; &lt;int...&gt;          calls the method of a new instance; AspectWerkz weaves it at load time
 * </pre>
 * The inner job is any job of the example.
 */
public class Diagnostics {

    static final List<String> JOBS = Arrays.asList("inflight", "jmx", "aw");

    private static final String CONTROLLER = "nanoagent.observer:type=DiscoveryController";
    private static final String POOLS = "nanoagent.observer:type=DiscoveryThreadPool";

    static void run(String job, String[] input) throws Throwable {
        String[] rest = Arrays.copyOfRange(input, 1, input.length);
        if ("inflight".equals(job)) {
            if (!"-".equals(input[0])) {
                DMSContextManager.setActiveContext(new ExecutionContext(input[0], "0:1"));
            }
            final Diagnostics monitor = new Diagnostics();
            Method inflight = Diagnostics.class.getMethod("inflight", String.class);
            final String ecid = input[0];
            Object read = Woven.around(Example.JAVA_INVOCATION, Woven.execution(inflight), Diagnostics.class, monitor,
                    new Object[] {ecid}, new Woven.Call() {
                        public Object run() throws Throwable {
                            return monitor.inflight(ecid);
                        }
                    });
            System.out.println("result: " + read);
            if (rest.length > 0) {
                Example.job(rest);
            }
        } else if ("jmx".equals(job)) {
            Example.job(input);
            jmx();
        } else {
            aw(input[0], input[1], Arrays.copyOfRange(input, 2, input.length));
        }
    }

    /** The observed call: reads the in-flight requests as the host's monitor does; returns how many it got. */
    public int inflight(String ecid) {
        DataProvider provider = (DataProvider) DataProviderRegistry.get().get("BTM");
        Map<Thread, Map<String, Object>> data = provider.getData();
        System.out.println("provider " + provider.getProviderName() + " data " + data);
        return data.size();
    }

    /** Plays a JMX client of the platform MBean server: the discovery controller, then the thread pools. */
    private static void jmx() throws Exception {
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        ObjectName controller = new ObjectName(CONTROLLER);
        entries(server, controller, "");
        server.invoke(controller, "reset", new Object[0], new String[0]);
        entries(server, controller, " after reset");
        ObjectName pools = new ObjectName(POOLS);
        String[] signature = {String.class.getName()};
        for (String name : (String[]) server.getAttribute(pools, "Names")) {
            Object[] pool = {name};
            System.out.println(POOLS + " pool " + name + " MaxThreadCount="
                    + server.invoke(pools, "getMaxThreadCount", pool, signature) + " MaxQueueSize="
                    + server.invoke(pools, "getMaxQueueSize", pool, signature) + " PoolSize="
                    + server.invoke(pools, "getPoolSize", pool, signature) + " QueueSize="
                    + server.invoke(pools, "getQueueSize", pool, signature) + " ActiveThreadCount="
                    + server.invoke(pools, "getActiveThreadCount", pool, signature) + " TaskCount="
                    + server.invoke(pools, "getTaskCount", pool, signature));
        }
    }

    private static void entries(MBeanServer server, ObjectName controller, String when) throws Exception {
        System.out.println(CONTROLLER + when + ": DiscoveryEntryCount=" + server.getAttribute(controller, "DiscoveryEntryCount"));
        for (Object entry : (Object[]) server.getAttribute(controller, "AllDiscoveryEntries")) {
            CompositeData data = (CompositeData) entry;
            System.out.println("  entry " + data.get("discoveryIdentifier") + " scheduleLevel=" + data.get("scheduleLevel")
                    + " nextDiscoveryTime=" + data.get("nextDiscoveryTime") + " discoverySize=" + data.get("discoverySize")
                    + " failureCount=" + data.get("failureCount"));
        }
    }

    /** A plain call of the application: the woven method itself reports it. */
    private static void aw(String className, String methodName, String[] values) throws Exception {
        Class<?> cls = Class.forName(className);
        Class<?>[] types = new Class<?>[values.length];
        Object[] params = new Object[values.length];
        for (int i = 0; i < values.length; i++) {
            types[i] = int.class;
            params[i] = Integer.valueOf(values[i]);
        }
        try {
            System.out.println("result: " + cls.getMethod(methodName, types).invoke(cls.getConstructor().newInstance(), params));
        } catch (java.lang.reflect.InvocationTargetException e) {
            System.out.println("exception: " + e.getCause());
        }
    }
}
