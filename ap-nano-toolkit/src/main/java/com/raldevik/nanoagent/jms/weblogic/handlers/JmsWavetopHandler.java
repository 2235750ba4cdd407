/*
 * Selects the propagation direction from the invocation's IS_MDB flag, using APJMS_FROM_CDI_STRING
 * as the message property that carries the serialized CDI. handleRequest gets a CDI through getCDI
 * and hands it to setCDI, which either stores it as the thread's caller or writes it onto the
 * message. When setCDI reports success, the CALLER_SET flag is recorded in the invocation info.
 * handleResponse must run later on the same info, because removeCDI clears the thread's caller
 * only when both IS_MDB and CALLER_SET are present.
 */
package com.raldevik.nanoagent.jms.weblogic.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.handlers.BaseInvocationHandler;
import com.raldevik.nanoagent.jms.weblogic.bootstrap.JmsTransportCommonInfo;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.core.MessageServiceFactory;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ServiceGenre;

import java.util.logging.Level;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Generic handler to propagate caller dependency relationship between JMS
 * resources. For MDB invocations the fromCDI is read from the JMS message and
 * kept in the thread local; otherwise the CDI from the thread local is written
 * into the outgoing JMS message.
 *
 */
public class JmsWavetopHandler extends BaseInvocationHandler implements
        JmsTransportCommonInfo {

    /**
     * Passes the JMS endpoint genre and the JMS resource service genre to the base class's init
     * before any invocation is handled.
     */
    public JmsWavetopHandler() {
        super();
        init(EndpointGenre.JMS, ServiceGenre.JMS_RESOURCE);
    }

    /**
     * Always true here, so handleRequest always takes the propagate-only branch; an override
     * returning false makes handleRequest return after getCDI without storing or writing anything.
     */
    protected boolean relayOnly(InvocationInfo info, CallerDependencyInfo fromCDI) {
        return true;
    }

    public void handleRequest(InvocationInfo info) {
        CallerDependencyInfo fromCDI = getCDI(info);
        if (fromCDI == null) {
            if (getLogger().isLoggable(Level.FINE)) {
                getLogger().fine(
                        "handleRequest - skipping invocation. "
                        + "But No CDI to be propagated");
            }
            return;
        }

        if (relayOnly(info, fromCDI)) {
            if (getLogger().isLoggable(Level.FINE)) {
                getLogger().fine(
                        "handleRequest - skipping invocation "
                        + "(propagate CDI only). "
                        + "propagated CDI is: " + fromCDI);
            }

            // setCDI returns true for any non-null CDI, so CALLER_SET is recorded on both sides,
            // including when writing the message property failed; on the sending side removeCDI
            // ignores the flag.
            boolean isCDISet = setCDI(fromCDI, info);
            if (isCDISet) {
                info.put("CALLER_SET", Boolean.TRUE);
            } else {
                if (getLogger().isLoggable(Level.FINE)) {
                    getLogger().fine(
                            "handleRequest - fromCDI in relay-only mode is not saved.");
                }

            }
            return;
        }

    }

    /**
     * Only the receiving side has anything to undo, so this clears the thread's caller that
     * handleRequest stored.
     */
    public void handleResponse(InvocationInfo info, Object result) {
        removeCDI(info);
    }

    protected CallerDependencyInfo getCDI(InvocationInfo info) {
        // IS_MDB is read with false as the default, so an invocation without the flag is treated
        // as the sending side and its CDI comes from the thread.
        if (info.get("IS_MDB", false)) {
            // get JMS message
            Message jmsMsg = (Message) info.get("JMS_MESSAGE");
            if (jmsMsg == null) {
                getLogger().log(
                        Level.WARNING,
                        "Cannot get the fromCDI "
                        + "from the JMS message."
                        + " The JMS message is not "
                        + "accessable in the invocationInfo ");
                return null;
            }

            // get from message property
            CallerDependencyInfo cdi = null;
            try {
                String cdiString = jmsMsg
                        .getStringProperty("APJMS_FROM_CDI_STRING");
                AgentConfigurationBase config = getService()
                        .getAgentConfiguration();
                // An absent or empty property, where length is 0, means the sender attached no
                // CDI, so null is returned and handleRequest skips the invocation.
                if (cdiString == null || !(cdiString.length() >= 1)) {
                    return null;
                }
                // The CDI is first rebuilt with this handler's agent configuration, then given the
                // configuration of the message service that matches its own genre id, so a CDI
                // sent by another genre's agent keeps that genre's settings.
                cdi = CallerDependencyInfo.rehydrateEx(cdiString, config);
                EndpointGenre genre = EndpointGenre.getInstance(cdi
                        .getGenreId());
                cdi.setConfig((MessageServiceFactory.getService(genre))
                        .getAgentConfiguration());
                return cdi;
            } catch (JMSException e) {
                getLogger().log(
                        Level.WARNING,
                        "Cannot get the from CDI "
                        + "from the JMS message: ", e);
            }
            // Reached only after a JMSException while reading the property, which is logged as a
            // warning rather than propagated.
            return null;
        } else {
            // get from thread local
            return getCaller();
        }
    }

    /**
     * Returns true whenever cdi is non-null, even if writing the message property failed; that
     * failure is only logged at FINER. For non-MDB invocations the outgoing JMS Message is the
     * info's JMS_MESSAGE.
     */
    protected boolean setCDI(CallerDependencyInfo cdi, InvocationInfo info) {
        if (cdi != null) {
            if (info.get("IS_MDB", false)) {
                setCaller(cdi);
            } else {
                // get JMS message
                Message jmsMsg = (Message) info.get("JMS_MESSAGE");

                // set to JMS message property
                try {
                    jmsMsg.setStringProperty("APJMS_FROM_CDI_STRING", cdi
                            .dehydrateEx());
                } catch (JMSException e) {
                    getLogger().log(Level.FINER,
                            "Cannot set the CDI into " + "the JMS message: ", e);
                }

            }

            return true;
        }
        return false;
    }

    /**
     * Returns the caller removed from the thread, or null when nothing was stored. Removing
     * CALLER_SET means a second call on the same info removes nothing more.
     */
    protected CallerDependencyInfo removeCDI(InvocationInfo info) {
        if (info.get("IS_MDB", false)
                && Boolean.TRUE.equals(info.get("CALLER_SET"))) {
            // remove from thread local
            CallerDependencyInfo cdi = removeCaller();
            info.remove("CALLER_SET");
            return cdi;
        }
        return null;
    }
}
