/*
 * Turns each appended DataHolder into an AgentQueueEntry, writes it to the MemQueue singleton and
 * returns a generated entry id. initInternal must run first: it marks the appender ready and
 * derives the id prefix from this object's toString text. Each id joins the prefix, the current
 * millisecond time and a serial that counts appends within that millisecond. When the queue is
 * closed the append fails, and the loss is logged only once until an append reaches the queue
 * again.
 */
package com.raldevik.nanoagent.appenders;

import com.raldevik.nanoagent.agentqueue.AgentQueueEntry;
import com.raldevik.nanoagent.agentqueue.MemQueue;
import com.raldevik.nanoagent.messaging.core.DataHolder;
import com.raldevik.nanoagent.messaging.core.exception.InitializationException;
import com.raldevik.nanoagent.messaging.messages.MessageException;

import java.util.Map;
import java.util.logging.Level;

public class AgentQueueAppender extends MessageAppenderBase
{
    private boolean initialized = false;

    /**
     * Set after the closed-queue loss has been logged, so a run of appends against a closed queue
     * logs it once; cleared as soon as an append gets past the closed check.
     */
    private boolean mesgsLosingReported = false;

    /**
     * Time and serial of the last generated id; together they keep ids distinct when several
     * appends fall in the same millisecond.
     */
    private long m_lastIdTime;
    private int m_lastIdSerial;
    private String m_prefix;

    @Override
    protected String appendInternal(DataHolder a_data) throws AppendException  {
        // initialized is set only by initInternal, so an append before init always fails here.
        if (!initialized) {
            throw new AppendException("Error in initializing appender " +
                                      "AgentQueueAppender");
        }

        Map props = a_data.getPropertiesMap();

        // The ap:entryType property is required; without it nothing is queued and the caller gets
        // an AppendException.
        String entryType = (String) props.get("ap:entryType");
        if (null == entryType) {
            throw new AppendException(errors.getTextStrict("mandatory-prop-missing",
                                                           "ap:entryType"));
        }

        MemQueue memQueue = MemQueue.instance();
        // The id is generated before the closed check, so an append that then fails still advances
        // the serial.
        String id = generateEntryId();

        if (memQueue.checkClosed()) {
            if (!mesgsLosingReported) {
                mesgsLosingReported = true;
                if (logger.isLoggable(Level.INFO)) {
                    logger.log(Level.INFO,
                               errors.getTextStrict("mesgs-lost"));
                }
            }
            throw new AppendException(errors.getTextStrict("queue-closed",
                                                           new Object[]{MemQueue.class.getName()}));
        }

        try{
            mesgsLosingReported = false;
            AgentQueueEntry entry =
                    new AgentQueueEntry(entryType,
                                        id,
                                        props,
                                        a_data.getContent().getBytesContent());
            logger.log(Level.FINE,
                       errors.getTextStrict("fine-entry-written-id", id));
            memQueue.logIt(entry);
        } catch(MessageException e) {
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, errors.getTextStrict("message-error"), e);
            }
            throw new AppendException(errors.getTextStrict("message-error"), e);
        } catch (Exception e) {
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, errors.getTextStrict("append-error"));
            }
            throw new AppendException(errors.getTextStrict("append-error"));
        }
        return id;
    }

    @Override
    protected void initInternal() throws InitializationException   {
        try{
            initialized = true;
            // The prefix is the toString text after its first '@'; if there is no '@' past index
            // 0, the whole text is kept.
            this.m_prefix = toString();
            int idx = m_prefix.indexOf('@');
            if (idx > 0) {
                m_prefix = m_prefix.substring(idx + 1);
            }
        } catch (Error e) {
            logger.log(Level.INFO, errors.getTextStrict("mto-classes-not-found-appender-init-failed"));
            throw new InitializationException(errors.getTextStrict("mto-classes-not-found-appender-init-failed"));
        }
    }

    @Override
    protected void destroyInternal()  {
    }

    /**
     * Example: with prefix p and two calls in millisecond 1000, the ids are p_1000:0 and p_1000:1;
     * a call at 1001 resets the serial and gives p_1001:0.
     */
    private String generateEntryId()
    {
        String result;
        long time = System.currentTimeMillis();

        if((time) == (m_lastIdTime)) {
            m_lastIdSerial++;
        } else {
            m_lastIdTime = time;
            m_lastIdSerial = 0;
        }

        result = m_prefix + "_" + Long.toString(m_lastIdTime) +
                ":" + m_lastIdSerial;
        return result;
    }
}
