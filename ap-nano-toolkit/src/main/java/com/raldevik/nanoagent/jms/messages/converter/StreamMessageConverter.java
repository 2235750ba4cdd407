/*
 * Renders a JMS StreamMessage as an ns1:message element with one ns1:value child per stream field,
 * read in order as strings. The stream is reset before and after the scan, so reading starts at
 * the first field and the message is left rewound. Reading stops at MessageEOFException.
 */
package com.raldevik.nanoagent.jms.messages.converter;

import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.xml.XMLCreator;

import java.util.Map;

import javax.jms.JMSException;
import javax.jms.MessageEOFException;
import javax.jms.MessageFormatException;
import javax.jms.StreamMessage;

public final class StreamMessageConverter extends MessageConverter {

   public StreamMessageConverter(StreamMessage message) {
      super(message);
   }

   public String getMessageContent(Map extensionProps) throws JMSException {
      int sizeLimit = Utils.getSizeLimit(EndpointGenre.JMS, extensionProps);
      StreamMessage obj = (StreamMessage)message;
      obj.reset();
      XMLCreator mesg = new XMLCreator(false, true);
      mesg.beginElementWithPrefix(PREFIX, "message");
      boolean exception = false;
      while (!exception)
      {
         try
         {
            String str = obj.readString();
            // A null field is written as an empty value. A field longer than the size limit
            // becomes an ns1:value holding an ap:truncated node with its length.
            if (str == null) str = "";
            if (sizeLimit > -1 && str.length() > sizeLimit) {
               mesg.writeRaw(getDefaultNode("value", str.length()));
            } else {
               XMLCreator value = new XMLCreator(false, true);
               value.beginElementWithPrefix(PREFIX, "value");
               value.writeCDATA(str);
               value.endElement();
               mesg.writeRaw(value.toString());
            }
         } catch (MessageEOFException ex) {
            exception = true;
         } catch (MessageFormatException ex) {
            // skip a field that cannot be read as a string
            byte[] bytes = new byte[2048];
            // Under JMS, a failed readString leaves the position unchanged, so this loop drains a
            // byte-array field in 2048-byte chunks. A 5000-byte field is read as 2048, 2048 and
            // 904, and the short read ends the loop.
            while (obj.readBytes(bytes) == bytes.length) {
               // read the bytes.....
            }
         }
      }
      mesg.endElement();
      // Reset it for further processing
      obj.reset();
      return mesg.toString();
   }

   public String getMessageType() {
      return "StreamMessage";
   }

}
