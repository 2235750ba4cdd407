// Stand-in for the database queue's JMS consumer: holds its destination, a queue or a topic.
package oracle.jms;

import javax.jms.JMSException;

public class AQjmsConsumer extends AQjmsObject {
    private final AQjmsDestination destination;

    public AQjmsConsumer(AQjmsDestination destination) {
        this.destination = destination;
    }

    public AQjmsDestination getQueue() throws JMSException {
        if (destination.getQueueName() == null) {
            throw new JMSException("not a queue consumer");
        }
        return destination;
    }

    public AQjmsDestination getTopic() throws JMSException {
        if (destination.getTopicName() == null) {
            throw new JMSException("not a topic consumer");
        }
        return destination;
    }
}
