/*
 * Writes each message to a supplied print stream as a readable block: a separator line, the entry
 * type, the content decoded with its own encoding, then every property as a key and value pair.
 * The base class adds the request id before appendInternal runs, so REQUEST and ONEWAY entries
 * show it in the property list. The entry id that is returned is a random number and is not stored
 * anywhere.
 */
package com.raldevik.nanoagent.appenders;

import com.raldevik.nanoagent.messaging.core.DataHolder;
import com.raldevik.nanoagent.messaging.messages.IMessageContent;
import com.raldevik.nanoagent.messaging.messages.MessageException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.logging.Level;

public class EchoAppender extends MessageAppenderBase {

    private PrintStream printStream;
	/**
	 * Seeded from the clock; ids drawn from it are not guaranteed to be unique.
	 */
	private Random m_random = new Random(System.currentTimeMillis());

	public EchoAppender(PrintStream printStream) {
		super();
		this.printStream = printStream;
	}

	protected String appendInternal(DataHolder data) throws AppendException {

		try {

			Map properties = data.getPropertiesMap();
			String entryType = (String)properties.get("ap:entryType");
			// Without an entry type, nothing is printed and the append fails.
			if (null == entryType) {
				String mesg = errors.getTextStrict("mandatory-prop-missing", "ap:entryType");
				if (logger.isLoggable(Level.FINEST)) {
					logger.log(Level.FINEST, mesg);
				}
				throw new AppendException(mesg);
			}
			
            printStream.println("===========================================================");
            printStream.println("\n\nEntry type = " + entryType);
            
            IMessageContent content = data.getContent();
            // An unknown encoding name throws UnsupportedEncodingException, which is an
            // IOException, so it ends up in the append-error branch below.
            printStream.println("Data = " + new String(content.getBytesContent(), content.getEncoding()));
            
            Iterator propertiesItr = properties.keySet().iterator();
			while(propertiesItr.hasNext()) {
				String key = (String)propertiesItr.next();
				printStream.println("Key :: " + key + " Value :: " + properties.get(key));
			}

			// Generate random entry Id
			String entryId = String.valueOf(m_random.nextLong());

            printStream.println("===========================================================");
            printStream.flush();

			if (logger.isLoggable(Level.FINEST)) {
				logger.log(Level.FINEST, errors.getTextStrict("entry-added", "EchoAppender"));
			}

			return entryId;

		}
		catch (MessageException e) {
			String mesg = errors.getTextStrict("message-error");
			if (logger.isLoggable(Level.FINEST)) {
				logger.log(Level.FINEST, mesg, e);
			}
			throw new AppendException(mesg, e);
		}
		catch (IOException e) {
			String mesg = errors.getTextStrict("append-error");
			if (logger.isLoggable(Level.FINEST)) {
				logger.log(Level.FINEST, mesg, e);
			}
			throw new AppendException(mesg, e);
		}
	}

	/**
	 * Nothing to open here; the stream belongs to the caller, and destroyInternal leaves it open
	 * as well.
	 */
	protected void initInternal() {  }

	protected void destroyInternal() {  }

}
