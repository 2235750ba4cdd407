/*
 * This is the client-side variant of the WebLogic RMI invocation action. It reports "CLIENT" as
 * its detection mode and runs only when the handler reports an existing caller. Spring RMI
 * invocation-wrapper stubs go to the Spring client action instead of the generic remote-interface
 * path.
 */
package com.raldevik.nanoagent.java.wldf.rmi.weblogic;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.java.wldf.rmi.weblogic.spring.RmiSpringLogCall;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.logging.Level;

public class RmiWlsLogCall extends RmiWlsLogInvocation {

    @Override
    protected String getDetectionMode() {
        return "CLIENT";
    }

    @Override
    public void preProcess(LocalHolder tls, BTMActionState btmActionState) {
        // client skips the invocation if there is no caller; for CDI only
        if (!HANDLER.callerExists()) {
            if (LOGGER.isLoggable(Level.FINEST))
                LOGGER.log(Level.FINEST, "handleRequest: -- RMI client mode but no from CDI - skipping invocation.");
            return;
        }

        // With a caller present, the parent still applies its Axis-internal check before normal
        // processing.
        super.preProcess(tls, btmActionState);
    }

    @Override
    protected InvocationInfo populateInvocationInfo(LocalHolder tls, BTMActionState btmActionState) {
        Object target = getThis(tls, btmActionState);
        if (null == target) {
            if (LOGGER.isLoggable(Level.FINER))
                LOGGER.log(Level.FINER, "Null class captured by aspect in Rmi Logging of request");
            return null;
        }

        String targetClassName = target.getClass().getName();
        // The class name must match exactly, so a subclass of the stub takes the generic path. A
        // matching Spring stub is handled by a fresh RmiSpringLogCall, which also runs in client
        // mode.
        if (targetClassName.equals("org.springframework.remoting.rmi.RmiInvocationWrapper_Stub")) {
            return new RmiSpringLogCall().populateInvocationInfo(tls, btmActionState);
        } else
            return super.populateInvocationInfo(tls, btmActionState);
    }

}
