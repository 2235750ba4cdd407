/*
 * Sends each DataHolder to every appender in its list, in list order. During init, an appender
 * whose init throws InitializationException is dropped from the list and the rest carry on, while
 * any other exception stops init. A failed append on one appender is only logged at FINE and does
 * not stop the others, and destroy skips appenders that are already destroyed and logs any
 * failure.
 */
package com.raldevik.nanoagent.appenders;

import com.raldevik.nanoagent.messaging.core.DataHolder;
import com.raldevik.nanoagent.messaging.core.LifecycleState;
import com.raldevik.nanoagent.messaging.core.exception.InitializationException;
import com.raldevik.util.Utils;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

public class AndAppenderContainer extends AppenderContainerBase
{
    public AndAppenderContainer(List appenders) {
        super(appenders);
    }

    protected void initInternal() throws InitializationException {
        Iterator itr = appenders.iterator();
        while(itr.hasNext()) {
            IMessageAppender appender = (IMessageAppender)itr.next();
            try {
                // Appenders that are already initialized are left as they are, so none is
                // initialized twice.
                if (!appender.checkState(LifecycleState.INITED)) {
                    appender.init();
                }
            } catch (InitializationException e) {
                String mesg = "Error in initializing appender " +
                              appender.getClass().getName();
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, mesg, e);
                }
                // Removing through the iterator keeps the loop valid; from then on this container
                // neither appends to this appender nor destroys or shuts it down.
                itr.remove();
            } catch (Exception e) {
                String mesg = "Error in initializing appender " +
                              appender.getClass().getName();
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, mesg, e);
                }
                // Appenders initialized before this one stay initialized, and the container stays
                // CREATED because the base class sets INITED only after initInternal returns.
                throw new InitializationException(mesg, e);
            }
        }
    }

    protected void appendInternal(DataHolder a_data) throws AppendException {
        Iterator itr = appenders.iterator();
        while(itr.hasNext()) {
            IMessageAppender appender = (IMessageAppender)itr.next();
            try {
                // Only AppendException is caught; a runtime exception from an appender propagates
                // and the appenders after it get nothing.
                appender.append(a_data);
            } catch (AppendException e) {
                logException(e);
            }
        }
    }

    protected void destroyInternal() {
        Iterator itr = appenders.iterator();
        while(itr.hasNext()) {
            IMessageAppender appender = (IMessageAppender)itr.next();
            if (!appender.checkState(LifecycleState.DESTROYED)) {
                try {
                    appender.destroy();
                } catch (Exception ex) {
                    String mesg = "Error in destroying appender " +
                                  appender.getClass().getName();
                    if (logger.isLoggable(Level.FINE)) {
                        logger.log(Level.FINE, mesg, ex);
                    }
                }
            }
        }
    }

    /**
     * The detailed message and stack trace are written only when FINE is enabled; otherwise the
     * failure leaves no log entry.
     */
    private void logException(Exception e) {
        boolean fine = logger.isLoggable(Level.FINE);
        if (fine) {
            logger.log(Level.FINE, errors.getTextStrict("detail-error-message",
                                                        Utils.getDetailedErrorMessage(e)));
            logger.log(Level.FINE, errors.getTextStrict("stackTrace") +
                       Utils.getErrorStackTrace(e));
        }

    }
}
