// Stand-in for the report publisher's bursting job processor (a type only).
package oracle.xdo.enterpriseScheduler.bursting;

public class BurstingJobProcessor {
}
