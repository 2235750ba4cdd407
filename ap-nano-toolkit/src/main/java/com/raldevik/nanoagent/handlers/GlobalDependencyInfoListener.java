/*
 * Keeps a process-wide set of dependency info listeners that is filled once, during class
 * initialization. It loads the JDBC listener class by name through the bootstrap class loader,
 * instantiates it and adds it to the set.
 */
package com.raldevik.nanoagent.handlers;

import com.raldevik.nanoagent.bootstrap.BootstrapUrlClassLoader;
import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.dependency.util.IDependencyInfoListener;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class GlobalDependencyInfoListener {

    protected static Logger LOGGER = Trace.getLogger(Trace.FunctionalArea.COMMON_HANDLER);

    public static final Set globalListeners = new HashSet();

    static {
        try {
            Class clazz = Class.forName("com.raldevik.nanoagent.jdbc.handlers.JdbcDependencyInfoListener", true, BootstrapUrlClassLoader.getInstance());

            IDependencyInfoListener listener = (IDependencyInfoListener) clazz.newInstance();
            globalListeners.add(listener);
        } catch(Throwable t) {
            LOGGER.log(Level.WARNING, "create dependency info listener failed.", t);
        }

    }

    private GlobalDependencyInfoListener() {
    }
}
