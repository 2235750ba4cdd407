// Stand-in for the report publisher's bursting job processor: delivers each message's report job and notifies.
package oracle.xdo.enterpriseScheduler.bursting;

import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

import oracle.xdo.enterpriseScheduler.DeliveryProcessor;
import oracle.xdo.service.delivery.DeliveryService;

public class BurstingJobProcessor {
    public void onMessage(Message message) throws JMSException {
        Properties props = (Properties) ((ObjectMessage) message).getObject();
        DeliveryProcessor.Status status = new DeliveryProcessor().processDelivery(props);
        DeliveryProcessor.emailNotification(new DeliveryService(), props.getProperty("report_url"), "delivery " + status,
                props.getProperty("notify_to"), "bip@localhost", props.getProperty("report_url") + ": " + status,
                status == DeliveryProcessor.Status.SUCCESS ? 'S' : 'F');
    }
}
