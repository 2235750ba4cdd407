package example;

import java.util.Arrays;
import java.util.List;

/**
 * The web-service jobs: the price service of the example served and called over a web-service stack,
 * <code>&lt;job&gt; &lt;item&gt; &lt;count&gt;</code>. The client's call runs inside an observed Java call
 * ({@link #price}), as client calls of a server's application do; count -1 makes the service throw.
 * <pre>
 *   axis          Axis 1.4 server and client over Axis's local transport
 *   axis2         Axis2 server and client over an in-JVM transport; axis2-async: the client's non-blocking call;
 *                 axis2 &lt;item&gt; &lt;count&gt; jaxws: the client's call inside the JAX-WS runtime's controller
 *   jrf           the JRF provider and its client (stand-ins)
 *   hwf           the human-workflow web service (stand-ins)
 * </pre>
 */
public class WebServices {

    static final List<String> JOBS = Arrays.asList("axis", "axis2", "axis2-async", "jrf", "hwf");

    private static String job;
    private static boolean jaxws;

    static void run(String name, String[] input) throws Throwable {
        job = name;
        jaxws = input.length > 2 && "jaxws".equals(input[2]);
        Example.java(WebServices.class.getName(), "price", Arrays.copyOf(input, 2));
    }

    /** The application's call of the price service over the job's stack. */
    public int price(String item, int count) throws Throwable {
        if ("axis".equals(job)) {
            return WebServicesAxis.price(item, count);
        } else if (job.startsWith("axis2")) {
            return WebServicesAxis2.price(item, count, "axis2-async".equals(job), jaxws);
        }
        return WebServicesJrf.price(item, count, "hwf".equals(job));
    }
}
