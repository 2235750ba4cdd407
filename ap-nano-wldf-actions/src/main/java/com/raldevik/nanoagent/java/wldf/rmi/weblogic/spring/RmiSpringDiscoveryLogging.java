/*
 * Discovery for Spring RMI invoker objects on WebLogic. It shares the Axis-internal guard with the
 * generic WebLogic discovery. Instead of inspecting the target's own interfaces, it loads the
 * interface named by the Spring RmiInvocationHandler with Class.forName. The nested action extends
 * BTMStatelessAction directly rather than the outer class's nested action, so the generic Remote
 * checks do not run.
 */
package com.raldevik.nanoagent.java.wldf.rmi.weblogic.spring;

import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMStatelessAction;
import com.raldevik.nanoagent.bootstrap.wldfsupport.ExcludeAxisInternalRmiFlow;
import com.raldevik.nanoagent.java.bootstrap.rmi.weblogic.RmiWlsDiscoveryLoggingInfo;
import com.raldevik.nanoagent.java.wldf.rmi.weblogic.RmiWlsDiscoveryLogging;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.remoting.rmi.RmiInvocationHandler;

/**
 * The Class RmiSpringDiscoveryLogging.
 *
 */
public class RmiSpringDiscoveryLogging extends RmiWlsDiscoveryLogging {

    public static class LogDiscovery extends BTMStatelessAction
            implements RmiWlsDiscoveryLoggingInfo {

        public void process(LocalHolder tls) {
            Integer axisInternalCount = (Integer) ExcludeAxisInternalRmiFlow.axisInternalCount.get();
            if (axisInternalCount != null && axisInternalCount > 0) {
                if (LOGGER.isLoggable(Level.FINEST))
                    LOGGER.log(Level.FINEST,
                            "Filter Axis internal RMI service " + getThis(tls).toString());
                return;
            }

            //resolve the target interface from the Spring RMI invocation handler
            Object target = getThis(tls);
            Class matchedInterface = null;
            try {
                // A target that is not a RmiInvocationHandler, a null target, a failing remote
                // call, or an interface name that this class's loader cannot find all end in the
                // catch, leaving the interface null.
                RmiInvocationHandler invocationHandler = (RmiInvocationHandler) target;
                matchedInterface = Class.forName(invocationHandler.getTargetInterfaceName());
            } catch (Exception e) {
                if (LOGGER.isLoggable(Level.FINER))
                    LOGGER.log(Level.FINER, e.getMessage());
            }

            // Without a resolved interface, no discovery call is made.
            if (matchedInterface != null) {
                if (LOGGER.isLoggable(Level.FINEST))
                    LOGGER.log(Level.FINEST, "Chosen Spring RMI Interface " + matchedInterface.getName());
                HANDLER.doDiscovery(matchedInterface);
            } else if (LOGGER.isLoggable(Level.FINEST)) {
                LOGGER.log(Level.FINEST,
                        "Not a Spring RMI interface " + target.getClass().getName());
            }
        }

        public Logger getLogger() {
            return LOGGER;
        }
    }
}
