// Stand-in for the report publisher's delivery processor: only its status type.
package oracle.xdo.enterpriseScheduler;

public class DeliveryProcessor {
    public enum Status {
    }
}
