// Stand-in for the application server's JMS message poller: its poll, played by the example, receives a message.
package weblogic.jms.client;

public class JMSMessagePoller {
}
