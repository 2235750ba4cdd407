/*
 * Response counterpart for JMS, fixing the base response's endpoint genre to EndpointGenre.JMS.
 */
package com.raldevik.nanoagent.jms.messages;

import com.raldevik.nanoagent.messaging.messages.BasicResponseMessage;
import com.raldevik.util.nanoagent.EndpointGenre;

public class JmsResponseMessage extends BasicResponseMessage {

   public JmsResponseMessage() {
      super(EndpointGenre.JMS);
   }

}
