// Stand-in for the application server's JMS message consumer: on the connection and destination of a producer, receives what it sent.
package weblogic.jms.client;

import javax.jms.Message;

import weblogic.jms.common.DestinationImpl;

public class WLConsumerImpl {
    private final WLProducerImpl producer;

    public WLConsumerImpl(WLProducerImpl producer) {
        this.producer = producer;
    }

    JMSConnection getPhysicalJMSConnection() {
        return producer.getPhysicalJMSConnection();
    }

    public DestinationImpl getDestination() {
        return producer.getDestination();
    }

    /** The first message the producer sent and no one received yet, or null. */
    public Message receive() {
        return producer.sent.isEmpty() ? null : producer.sent.remove(0);
    }
}
