// Stand-in for the database queue's JMS object: the base of its producers and consumers.
package oracle.jms;

public class AQjmsObject {
}
