// Stand-in for the SOA platform's web service metrics (a type only).
package oracle.integration.platform.metrics;

public class DmsMetrics {
}
