package example;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.TextMessage;

import org.hornetq.api.core.SimpleString;
import org.hornetq.api.core.client.ClientMessage;
import org.hornetq.api.core.client.ClientProducer;
import org.hornetq.core.client.impl.ClientMessageImpl;
import org.hornetq.jms.client.HornetQConnection;
import org.hornetq.jms.client.HornetQDestination;
import org.hornetq.jms.client.HornetQMessage;
import org.hornetq.jms.client.HornetQMessageProducer;
import org.hornetq.jms.client.HornetQQueue;
import org.hornetq.jms.client.HornetQTextMessage;

import com.oracle.btm.repackaged.instrumentor.instrumentation.JoinPoint;

import weblogic.jms.client.JMSConnection;
import weblogic.jms.client.JMSMessagePoller;
import weblogic.jms.client.WLConsumerImpl;
import weblogic.jms.client.WLProducerImpl;
import weblogic.jms.common.DestinationImpl;

/**
 * The jms jobs: inside an observed call an application sends a text message to a queue and, but on
 * HornetQ, receives it back; then the provider delivers the message to a {@link JmsListener}.
 * <pre>
 *   jms &lt;queue&gt; &lt;text&gt;         the javax.jms interfaces, with the provider's producer and consumer as proxies
 *   wls-jms &lt;queue&gt; &lt;text&gt; [wavetop|poll]   the application server's producer and consumer; wavetop: the
 *                                 caller relayed in the message instead, poll: the receive made by the server's poller
 *   jboss-jms &lt;queue&gt; &lt;text&gt;   HornetQ's producer
 * </pre>
 */
public class Jms {

    static final List<String> JOBS = Arrays.asList("jms", "wls-jms", "jboss-jms");

    private static final String ACTIONS = "com.raldevik.nanoagent.jms.";
    /** The listener action of each job, in the order of JOBS. */
    private static final String[] LISTENERS = {ACTIONS + "wldf.JmsAsyncReceiver$LogMessageCallback",
        ACTIONS + "weblogic.wldf.MessageListenerAction", ACTIONS + "jboss.wldf.MessageListenerAction"};
    /** The variant of wls-jms that relays the caller in the message, and its action on the send and the listener. */
    private static final String WAVETOP = "wavetop";
    private static final String WAVETOP_ACTION = ACTIONS + "weblogic.wldf.JmsWavetopAction";
    /** The type the application server gives a queue that is not temporary. */
    private static final int QUEUE = 1;

    private final String job;
    /** The wls-jms variant: "wavetop", "poll" or null. */
    private String variant;
    /** The message the provider delivers to the listener after the outer call. */
    private Message delivered;

    public Jms(String job) {
        this.job = job;
    }

    static void run(String job, final String[] input) throws Throwable {
        final Jms jms = new Jms(job);
        jms.variant = input.length > 2 ? input[2] : null;
        Method post = Jms.class.getMethod("post", String.class, String.class);
        Object arrived = Woven.around(Example.JAVA_INVOCATION, Woven.execution(post), Jms.class, jms,
                new Object[] {input[0], input[1]}, new Woven.Call() {
                    public Object run() throws Throwable {
                        return jms.post(input[0], input[1]);
                    }
                });
        System.out.println("result: " + arrived);
        jms.deliver();
    }

    /** The outer call: sends the text to the queue; returns the text that arrived there. */
    public String post(String queue, String text) throws Throwable {
        Method caller = Jms.class.getMethod("post", String.class, String.class);
        TextMessage message = new HornetQTextMessage(new ClientMessageImpl(HornetQTextMessage.TYPE, true, 0,
                System.currentTimeMillis(), (byte) 4, 1024), null);
        message.clearBody();
        message.clearProperties();
        message.setText(text);
        if ("wls-jms".equals(job)) {
            return weblogic(queue, message);
        } else if ("jboss-jms".equals(job)) {
            return hornetq(queue, message);
        }
        return generic(caller, queue, message);
    }

    /** Calls on the javax.jms interfaces; the provider behind them sets the destination and the id on send. */
    private String generic(Method caller, String queue, Message message) throws Throwable {
        final HornetQQueue destination = new HornetQQueue(queue);
        final List<Message> held = new ArrayList<Message>();
        InvocationHandler provider = new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws JMSException {
                if ("send".equals(method.getName())) {
                    Message sent = (Message) args[0];
                    sent.setJMSDestination(destination);
                    sent.setJMSMessageID("ID:" + UUID.randomUUID());
                    held.add(sent);
                    return null;
                } else if ("receive".equals(method.getName())) {
                    return held.remove(0);
                }
                throw new UnsupportedOperationException(method.getName());
            }
        };
        final MessageProducer producer = (MessageProducer) Proxy.newProxyInstance(Jms.class.getClassLoader(),
                new Class[] {MessageProducer.class}, provider);
        final MessageConsumer consumer = (MessageConsumer) Proxy.newProxyInstance(Jms.class.getClassLoader(),
                new Class[] {MessageConsumer.class}, provider);
        send(ACTIONS + "wldf.JmsSender$LogMessageSend", Woven.call(caller, MessageProducer.class, "send",
                Message.class), Jms.class, producer, message);
        TextMessage received = (TextMessage) Woven.around(ACTIONS + "wldf.JmsSyncReceiver$LogMessageReceive",
                Woven.call(caller, MessageConsumer.class, "receive"), Jms.class, consumer, new Object[0],
                new Woven.Call() {
                    public Object run() throws Throwable {
                        return consumer.receive();
                    }
                });
        delivered = received;
        return received.getText();
    }

    /** The application server's producer and consumer on a local connection. */
    private String weblogic(String queue, Message message) throws Throwable {
        JMSConnection connection = new JMSConnection(true, null);
        DestinationImpl destination = new DestinationImpl(queue, QUEUE, true, connection);
        WLProducerImpl producer = new WLProducerImpl(connection, destination);
        final WLConsumerImpl consumer = new WLConsumerImpl(producer);
        final String action = ACTIONS + "weblogic.wldf.JmsSyncClientAction";
        send(WAVETOP.equals(variant) ? WAVETOP_ACTION : action, Woven.execution(WLProducerImpl.class.getMethod("send",
                Message.class)), WLProducerImpl.class, producer, message);
        final Woven.Call receive = new Woven.Call() {
            public Object run() throws Throwable {
                return consumer.receive();
            }
        };
        Woven.Call wovenReceive = new Woven.Call() {
            public Object run() throws Throwable {
                return Woven.around(action, Woven.execution(WLConsumerImpl.class.getMethod("receive")),
                        WLConsumerImpl.class, consumer, new Object[0], receive);
            }
        };
        TextMessage received;
        if (WAVETOP.equals(variant)) {
            // the relay's set of actions joins no receive
            received = (TextMessage) receive.run();
        } else if ("poll".equals(variant)) {
            // the server's poller receives it
            received = (TextMessage) Woven.around(ACTIONS + "weblogic.wldf.NewJMSMessagePollerAction",
                    Woven.execution(JMSMessagePoller.class, "poll", Message.class), JMSMessagePoller.class,
                    new JMSMessagePoller(), new Object[0], wovenReceive);
        } else {
            received = (TextMessage) wovenReceive.run();
        }
        delivered = received;
        return received.getText();
    }

    /** HornetQ's producer over a core producer that keeps what it is given; the listener gets it as a new message. */
    private String hornetq(String queue, Message message) throws Throwable {
        final HornetQQueue destination = new HornetQQueue(queue);
        final List<ClientMessage> wire = new ArrayList<ClientMessage>();
        ClientProducer core = (ClientProducer) Proxy.newProxyInstance(Jms.class.getClassLoader(),
                new Class[] {ClientProducer.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if ("isClosed".equals(method.getName())) {
                            return Boolean.FALSE;
                        } else if ("send".equals(method.getName())) {
                            ClientMessage sent = (ClientMessage) args[1];
                            // a producer made for one destination is given no address: it sends to its own
                            sent.setAddress(args[0] != null ? (SimpleString) args[0] : destination.getSimpleAddress());
                            wire.add(sent);
                            return null;
                        }
                        throw new UnsupportedOperationException(method.getName());
                    }
                });
        JmsProducer producer = new JmsProducer(new HornetQConnection(null, null, 1, null, 0, 0, null), core,
                destination);
        send(ACTIONS + "jboss.wldf.JmsSyncClientAction", Woven.execution(HornetQMessageProducer.class.getMethod(
                "send", Message.class)), HornetQMessageProducer.class, producer, message);
        HornetQMessage arrived = HornetQMessage.createMessage(wire.get(0), null);
        arrived.doBeforeReceive();
        delivered = arrived;
        return ((TextMessage) arrived).getText();
    }

    /** A send of the application, woven as the join point given. */
    private static void send(String action, JoinPoint jp, Class<?> woven, final MessageProducer producer,
            final Message message) throws Throwable {
        Woven.around(action, jp, woven, producer, new Object[] {message}, new Woven.Call() {
            public Object run() throws Throwable {
                producer.send(message);
                return null;
            }
        });
    }

    /** The provider delivers the message to the listener on its own, outside any observed call. */
    void deliver() throws Throwable {
        final JmsListener listener = new JmsListener();
        final Message message = delivered;
        final JoinPoint onMessage = Woven.execution(JmsListener.class.getMethod("onMessage", Message.class));
        final Woven.Call call = new Woven.Call() {
            public Object run() throws Throwable {
                listener.onMessage(message);
                return null;
            }
        };
        try {
            if (WAVETOP.equals(variant)) {
                // the relay sets the caller the message carries, which the listener's observed Java call has
                Woven.around(WAVETOP_ACTION, onMessage, JmsListener.class, listener, new Object[] {message},
                        new Woven.Call() {
                            public Object run() throws Throwable {
                                return Woven.around(Example.JAVA_INVOCATION, onMessage, JmsListener.class, listener,
                                        new Object[] {message}, call);
                            }
                        });
            } else {
                Woven.around(LISTENERS[JOBS.indexOf(job)], onMessage, JmsListener.class, listener, new Object[] {message},
                        call);
            }
        } catch (RuntimeException e) {
            System.out.println("listener failed: " + e.getMessage());
        }
    }

    /** HornetQ's producer, which a session makes; here on no session, over the given core producer. */
    static final class JmsProducer extends HornetQMessageProducer {
        JmsProducer(HornetQConnection connection, ClientProducer producer, HornetQDestination destination)
                throws JMSException {
            super(connection, producer, destination, null);
        }
    }
}
