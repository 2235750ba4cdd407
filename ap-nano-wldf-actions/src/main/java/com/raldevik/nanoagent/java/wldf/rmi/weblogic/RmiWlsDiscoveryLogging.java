/*
 * Decides whether an intercepted WebLogic RMI object is reported for discovery, and with which
 * remote interface. Nothing is reported while the Axis-internal counter is above zero. After that
 * check, a Remote target must yield a matching remote interface, and a non-Remote target is
 * ignored. The chosen interface is then passed to the handler's discovery.
 */
package com.raldevik.nanoagent.java.wldf.rmi.weblogic;

import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMStatelessAction;
import com.raldevik.nanoagent.bootstrap.wldfsupport.ExcludeAxisInternalRmiFlow;
import com.raldevik.nanoagent.java.bootstrap.JavaUtils;
import com.raldevik.nanoagent.java.bootstrap.rmi.weblogic.RmiWlsDiscoveryLoggingInfo;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.rmi.Remote;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The Class RmiWlsDiscoveryLogging.
 *
 */
public class RmiWlsDiscoveryLogging {

    public static class LogDiscovery extends BTMStatelessAction
            implements RmiWlsDiscoveryLoggingInfo {

        public void process(LocalHolder tls) {
            // A null counter means no Axis-internal flow has been marked, so discovery continues;
            // any positive value skips it.
            Integer axisInternalCount = (Integer) ExcludeAxisInternalRmiFlow.axisInternalCount.get();
            if (axisInternalCount != null && axisInternalCount > 0) {
                if (LOGGER.isLoggable(Level.FINEST))
                    LOGGER.log(Level.FINEST,
                            "Filter Axis internal RMI service " + getThis(tls).toString());
                return;
            }

            //if target is not a remote class, skip discovery
            Object target = getThis(tls);
            Class matchedInterface = null;
            if (target instanceof Remote) {
                // A Remote target whose class yields no matching remote interface is not treated
                // as RMI, and no discovery happens for it.
                matchedInterface = JavaUtils.getMatchRemoteInterface(target.getClass(), Remote.class);
                if (matchedInterface == null) {
                    if (LOGGER.isLoggable(Level.FINEST))
                        LOGGER.log(Level.FINEST,
                                "Not an RMI interface " + target.getClass().getName());
                    return;
                }
                if (LOGGER.isLoggable(Level.FINEST))
                    LOGGER.log(Level.FINEST, "Chosen RMI Interface " + matchedInterface.getName());
            }
            else if (target != null) {
                if (getLogger().isLoggable(Level.FINEST)) {
                    if (LOGGER.isLoggable(Level.FINEST))
                        LOGGER.log(Level.FINEST, "Target Class " + target.getClass().getName()
                                + " does not implement Remote hence not considering it as a RMI call");
                }
                // Non-Remote targets are dropped, but a null target passes both checks and reaches
                // discovery with a null interface.
                return;
            }
            HANDLER.doDiscovery(matchedInterface);
        }

        public Logger getLogger() {
            return LOGGER;
        }
    }
}
