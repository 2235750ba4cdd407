// Stand-in for the database queue's JMS destination: holds its queue or topic name.
package oracle.jms;

import javax.jms.Destination;

public class AQjmsDestination implements Destination {
    private final String queueName;
    private final String topicName;

    public AQjmsDestination(String queueName, String topicName) {
        this.queueName = queueName;
        this.topicName = topicName;
    }

    public String getQueueName() {
        return queueName;
    }

    public String getTopicName() {
        return topicName;
    }

    public String toString() {
        return queueName != null ? queueName : topicName;
    }
}
