/*
 * Renders a JMS MapMessage as an ns1:message element with one ns1:property child per map entry,
 * holding the name as an attribute and the string value as text. Entries are written in sorted
 * name order and over-long values are replaced by a length marker. Entries that cannot be read as
 * strings are left out.
 */
package com.raldevik.nanoagent.jms.messages.converter;

import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.xml.XMLCreator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.MessageFormatException;

public final class MapMessageConverter extends MessageConverter {

   public MapMessageConverter(MapMessage message) {
      super(message);
   }

   public String getMessageContent(Map extensionProps) throws JMSException {
      int sizeLimit = Utils.getSizeLimit(EndpointGenre.JMS, extensionProps);

      XMLCreator mesg = new XMLCreator(false, true);
      mesg.beginElementWithPrefix(PREFIX, "message");

      MapMessage obj = (MapMessage)message;

      Enumeration enumeration = obj.getMapNames();
      List sortedList = new ArrayList();
      while (enumeration.hasMoreElements()) {
         String name = (String)enumeration.nextElement();
         sortedList.add(name);
      }
      //Sort by name before adding to the xml node....
      Collections.sort(sortedList);
      // String natural order is case-sensitive, so a name B comes before a. The sort gives the
      // same output whatever order getMapNames enumerates.
      Iterator itr = sortedList.iterator();
      while(itr.hasNext()) {
         String name = (String)itr.next();
         // getString throws MessageFormatException for values JMS cannot convert to a string, such
         // as byte arrays; the catch below drops those entries without a trace.
         try {
            String value = obj.getString(name);
            // With a size limit of 100, a 250-character value is written as "Snipped 250"; a limit
            // of -1 keeps every value whole.
            if (sizeLimit > -1 && value != null && value.length() > sizeLimit) {
               value = "Snipped " + value.length();
            }
            XMLCreator propNode = new XMLCreator(false);
            propNode.beginElementWithPrefix(PREFIX, "property");
            propNode.addAttr("name", name);
            propNode.writeText(value);
            propNode.endElement();
            mesg.writeRaw(propNode.toString());
         } catch (MessageFormatException ex) {
            // Do nothing
         }
      }
      mesg.endElement();
      return mesg.toString();
   }

   public String getMessageType() {
      return "MapMessage";
   }

}
