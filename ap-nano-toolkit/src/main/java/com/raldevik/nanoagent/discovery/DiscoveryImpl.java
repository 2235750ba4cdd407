/*
 * Accepts one discovery message at a time and checks its WSDL flags. It runs the message through
 * the configured filters in order and appends it through the appender container. initInternal and
 * destroyInternal tie the container's life to this object. Rejected WSDL messages and write
 * failures surface as DiscoveryException.
 */
package com.raldevik.nanoagent.discovery;

import com.raldevik.nanoagent.appenders.Combinator;
import com.raldevik.nanoagent.filters.IMessageFilter;
import com.raldevik.nanoagent.messaging.core.DataHolder;
import com.raldevik.nanoagent.messaging.core.exception.InitializationException;
import com.raldevik.nanoagent.utils.ShutdownHook;
import com.raldevik.util.ObjectUtil;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

public final class DiscoveryImpl extends DiscoveryBase {
    public DiscoveryImpl(final Combinator combinator, final List appenders, final List filters, final List preprocessors,
            final long minTtl, final long ttlIncrement, final long maxTtl, final boolean publishWsdlAsUrl) {
        // The TTL values and the publish-WSDL-as-URL flag are passed to the base class unchanged.
        super(combinator, appenders, filters, preprocessors, minTtl, ttlIncrement, maxTtl, publishWsdlAsUrl);
    }

    protected void initInternal() throws InitializationException {
        // initialize the appender container
        appenderContainer.init();
    }

    protected void destroyInternal() {
        // destroy the appender container
        appenderContainer.destroy();
    }

    /**
     * Synchronized, so filters and appenders never handle two messages at once through this
     * instance. Null data raises IllegalArgumentException rather than DiscoveryException.
     */
    public synchronized void discover(final DataHolder data) throws DiscoveryException {
        if (null == data) {
            throw new IllegalArgumentException(errors.getTextStrict("nullArgument", "data"));
        }

        String wsdlContainedStr = (String) data.getPropertyValue("ap:wsdlContained");

        // A message with no ap:wsdlContained property skips the WSDL checks and is written as is.
        if (null == wsdlContainedStr) {
            writeMessage(data);
            return;
        }

        // Boolean.valueOf yields true only for "true", ignoring case; any other text, such as
        // "yes", counts as not contained and so requires ap:wsdlUrl.
        boolean wsdlContained = Boolean.valueOf(wsdlContainedStr).booleanValue();

        // if WSDL is not contained, then there should be a URL
        if (!wsdlContained) {
            String serviceWsdl = (String) data.getPropertyValue("ap:wsdlUrl");

            // A message that says the WSDL is not contained but has no URL is rejected and never
            // written.
            if (null == serviceWsdl) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, errors.getTextStrict("discovery-error-wsdl-not-found"));
                }

                throw new DiscoveryException(errors.getTextStrict("discovery-error-wsdl-not-found"));
            } else {
                writeMessage(data);
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, errors.getTextStrict("discovery-entry-added"));
                }
            }
        } else {
            writeMessage(data);
        }
    }

    private void writeMessage(final DataHolder data) throws DiscoveryException {
        try // to do the typical filter/write
        {
            // Filters run in list order, and the first one returning false drops the message with
            // only a FINE log and no exception. Later filters and the appenders are then skipped.
            for (Iterator it = filters.iterator(); it.hasNext();) {
                IMessageFilter filter = (IMessageFilter) it.next();

                if (!filter.process(data)) {
                    if (logger.isLoggable(Level.FINE)) {
                        logger.log(Level.FINE, "Unable to filter discovery using filter " + filter);
                    }

                    return;
                }
            }

            appenderContainer.append(data);
        } catch (Exception e) {
            // if shutting down, don't report any exceptions
            if (ShutdownHook.isShuttingDown()) {
                // During shutdown, write failures are swallowed so they cause no error reports.
                return;
            }

            // Outside shutdown, the failure is wrapped with its cause in a DiscoveryException.
            String mesg = errors.getTextStrict("write-error", ObjectUtil.getMessage(e));

            // send an error if the write should fail
            throw new DiscoveryException(mesg, e);
        }
    }
}
