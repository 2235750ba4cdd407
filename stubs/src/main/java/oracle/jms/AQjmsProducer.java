// Stand-in for the database queue's JMS producer: holds its destination.
package oracle.jms;

import javax.jms.Destination;
import javax.jms.JMSException;

public class AQjmsProducer extends AQjmsObject {
    private final Destination destination;

    public AQjmsProducer(Destination destination) {
        this.destination = destination;
    }

    public Destination getDestination() throws JMSException {
        return destination;
    }
}
