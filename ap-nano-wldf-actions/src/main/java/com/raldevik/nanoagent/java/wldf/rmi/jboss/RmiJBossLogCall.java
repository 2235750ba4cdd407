/*
 * JBoss RMI call logging reuses the shared call-logging action with the JBoss handler and logger,
 * and in client detection mode it filters out calls made on the RMI registry itself.
 */
package com.raldevik.nanoagent.java.wldf.rmi.jboss;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.java.bootstrap.rmi.jboss.RmiJBossCommonInfo;
import com.raldevik.nanoagent.java.wldf.RmiLogging;

import java.util.logging.Logger;

import sun.rmi.registry.RegistryImpl;
import sun.rmi.registry.RegistryImpl_Stub;

public class RmiJBossLogCall extends RmiLogging.LogCall implements RmiJBossCommonInfo {
    @Override
    public InvocationHandler getHandler() {
        return HANDLER_JBOSS;
    }

    @Override
    public Logger getLogger() {
        return LOGGER_JBOSS;
    }

    @Override
    public boolean filter(Object target) {
        // A target is filtered only when it is a registry implementation or registry stub and the
        // mode is client detection; every other target is kept, in any mode.
        if ("CLIENT" == getDetectionMode()) {
            //Filter registry service
            if (target instanceof RegistryImpl || target instanceof RegistryImpl_Stub) return true;
        }
        return false;
    }

}
