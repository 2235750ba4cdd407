// Stand-in for the application server's JMS message producer: holds its connection and destination, and keeps what it sends.
package weblogic.jms.client;

import java.util.ArrayList;
import java.util.List;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;

import weblogic.jms.common.DestinationImpl;

public class WLProducerImpl implements MessageProducer {
    private final JMSConnection connection;
    private final DestinationImpl destination;
    final List<Message> sent = new ArrayList<Message>();

    public WLProducerImpl(JMSConnection connection, DestinationImpl destination) {
        this.connection = connection;
        this.destination = destination;
    }

    JMSConnection getPhysicalJMSConnection() {
        return connection;
    }

    public DestinationImpl getDestination() {
        return destination;
    }

    public void send(Message message) throws JMSException {
        message.setJMSDestination(destination);
        sent.add(message);
    }

    public void send(Message message, int deliveryMode, int priority, long timeToLive) {
        throw new UnsupportedOperationException();
    }

    public void send(Destination to, Message message) {
        throw new UnsupportedOperationException();
    }

    public void send(Destination to, Message message, int deliveryMode, int priority, long timeToLive) {
        throw new UnsupportedOperationException();
    }

    public void setDisableMessageID(boolean value) {
        throw new UnsupportedOperationException();
    }

    public boolean getDisableMessageID() {
        throw new UnsupportedOperationException();
    }

    public void setDisableMessageTimestamp(boolean value) {
        throw new UnsupportedOperationException();
    }

    public boolean getDisableMessageTimestamp() {
        throw new UnsupportedOperationException();
    }

    public void setDeliveryMode(int deliveryMode) {
        throw new UnsupportedOperationException();
    }

    public int getDeliveryMode() {
        throw new UnsupportedOperationException();
    }

    public void setPriority(int priority) {
        throw new UnsupportedOperationException();
    }

    public int getPriority() {
        throw new UnsupportedOperationException();
    }

    public void setTimeToLive(long timeToLive) {
        throw new UnsupportedOperationException();
    }

    public long getTimeToLive() {
        throw new UnsupportedOperationException();
    }

    public void close() {
        throw new UnsupportedOperationException();
    }
}
