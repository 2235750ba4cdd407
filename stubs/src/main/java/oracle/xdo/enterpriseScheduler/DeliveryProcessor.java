// Stand-in for the report publisher's delivery processor: delivers to the channel a job names; sends notifications.
package oracle.xdo.enterpriseScheduler;

import java.util.Properties;

import oracle.xdo.service.delivery.DeliveryService;

public class DeliveryProcessor {
    public enum Status {
        SUCCESS, FAILED
    }

    public Status processDelivery(Properties props) {
        return props.getProperty("delivery_channel") == null ? Status.FAILED : Status.SUCCESS;
    }

    public static boolean emailNotification(DeliveryService service, String name, String subject, String to,
            String from, String body, char status) {
        return to != null;
    }
}
