/*
 * Chooses and builds the XML converter for a JMS message. One eagerly created instance holds a map
 * from JMS message interface name to converter class, filled with six built-in converters and open
 * to replacement through registerMessageConverter. getMessageConverter classifies the message by
 * the first JMS interface it matches and looks up the class. It then creates a new converter
 * through that class's one-argument constructor, turning any failure into an exception.
 */
package com.raldevik.nanoagent.jms.messages.converter;

import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.util.text.TextManager;
import com.raldevik.util.tracelogging.APLogManager;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.BytesMessage;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;

public final class MessageConverterFactory {

    private static final TextManager errors = com.raldevik.nanoagent.Package.errors;

    private static final String CLASS_LOCAL = MessageConverterFactory.class.getName();
    private static final String CLASS_NAME = CLASS_LOCAL;
    private static final Logger logger = APLogManager.getLogger(CLASS_NAME);

    /**
     * Created when the class loads, so every caller of getInstance shares one registry.
     */
    private static MessageConverterFactory instance = new MessageConverterFactory();

    /**
     * Keyed by interface class name rather than by Class, with converter classes as values.
     */
    private Map messageConverters = new HashMap();

    public static MessageConverterFactory getInstance() {
       return instance;
    }

    private MessageConverterFactory() {
       // register JMS message converters
       registerMessageConverter(TextMessage.class, TextMessageConverter.class);
       registerMessageConverter(BytesMessage.class, ByteMessageConverter.class);
       registerMessageConverter(MapMessage.class, MapMessageConverter.class);
       registerMessageConverter(StreamMessage.class, StreamMessageConverter.class);
       registerMessageConverter(ObjectMessage.class, ObjectMessageConverter.class);
       registerMessageConverter(Message.class, GenericMessageConverter.class);
    }

    /**
     * Registering a type that is already present replaces its converter. The class needs a public
     * constructor taking exactly that interface type, or getMessageConverter later fails with
     * IllegalStateException.
     */
    public synchronized void registerMessageConverter(Class mesgType, Class mesgConverterCls) {
       messageConverters.put(mesgType.getName(), mesgConverterCls);
    }

    /**
     * Returns the appropriate message converter object for the specified message type. It
     * creates a new MessageConverter but as the converters are lightweight we don't really bother.
     *
     * @param message - the JMS message
     * @return Converter for the specified message type.
     */
     public synchronized MessageConverter getMessageConverter(Message message) {
       if (null == message) {
          throw new IllegalArgumentException(Utils.getTextNullParameter("message"));
       }

       Class jmsMesgCls;
       // Order matters: a message implementing several JMS interfaces gets the first match in the
       // order ObjectMessage, TextMessage, BytesMessage, MapMessage, StreamMessage. Anything else
       // falls to the plain Message converter.
       if (message instanceof ObjectMessage) {
          jmsMesgCls = ObjectMessage.class;
       }
       else if (message instanceof TextMessage) {
          jmsMesgCls = TextMessage.class;
       }
       else if (message instanceof BytesMessage) {
          jmsMesgCls = BytesMessage.class;
       }
       else if (message instanceof MapMessage) {
          jmsMesgCls = MapMessage.class;
       }
       else if (message instanceof StreamMessage) {
          jmsMesgCls = StreamMessage.class;
       }
       else {
          jmsMesgCls = Message.class;
       }

       boolean severe = logger.isLoggable(Level.SEVERE);

       // Look up the converter registered for the message type
       Class mesgConverterCls = (Class)messageConverters.get(jmsMesgCls.getName());

       if (mesgConverterCls == null) {
           throw new IllegalArgumentException(errors.getTextStrict("mesg-converter-not-reg", message.getClass().getName()));
       }

       Object mcObj;

       try {
          Class[] clsArr = { jmsMesgCls };
          // getConstructor looks for a public constructor whose parameter is exactly the matched
          // interface, e.g. TextMessageConverter(TextMessage) for a TextMessage.
          Constructor cons = mesgConverterCls.getConstructor(clsArr);
          Object[] parArr = { message };

          mcObj = cons.newInstance(parArr);
       } catch (Exception e) {
          // Both a missing constructor and one that throws end up here. Only the exception's
          // message text is carried into the IllegalStateException, which is logged first when
          // SEVERE is enabled.
          String msg = errors.getTextStrict("error-instantiating", new Object[] { mesgConverterCls, e.getMessage() });
          if (severe)
             logger.log(Level.SEVERE, msg);
          throw new IllegalStateException(msg);
       }
       // Catches registrations of classes that are not MessageConverter subclasses, since
       // registerMessageConverter accepts any Class.
       if (!(mcObj instanceof MessageConverter)) {
          String msg = errors.getTextStrict("wrong-type", new Object[] { mesgConverterCls, MessageConverter.class.getName() });
          if (severe)
             logger.log(Level.SEVERE, msg);
          throw new IllegalStateException(msg);
       }


       return (MessageConverter)mcObj;
    }
}
