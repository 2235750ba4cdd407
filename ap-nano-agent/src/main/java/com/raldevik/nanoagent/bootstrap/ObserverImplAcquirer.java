/*
 * Creates objects from class names through the bootstrap URL class loader, using each class's
 * no-argument constructor. Any failure is logged as SEVERE to the bootstrap logger when that
 * logger exists, and the caller gets null.
 */
package com.raldevik.nanoagent.bootstrap;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ObserverImplAcquirer {

    /**
     * The cast sits outside getObserverObj's try block, so a created object that is not an
     * InvocationHandler throws a ClassCastException to the caller.
     */
    public static InvocationHandler getInvocationHandler(String handlerClassName) {
        return (InvocationHandler) getObserverObj(handlerClassName);
    }

    public static Object getObserverObj(String observerClassName) {
        try {

            // Passing true runs the class's static initializers; the first call also initializes
            // BootstrapUrlClassLoader, and any IllegalStateException it throws is caught below.
            Class clazz = Class.forName(observerClassName, true, BootstrapUrlClassLoader.getInstance());
            return clazz.newInstance();
        }
        catch (Throwable t) {
            Logger logger = Trace.getBootstrapLogger();

            if (logger != null) {
                logger.logp(Level.SEVERE, "ObserverImplAcquirer", "getInvocationHandler",
                        "Handler initialization failed. Handler: " + observerClassName, t);
            }
        }
        return null;
    }

    /**
     * Creates the object the same way as getObserverObj and differs only in the method name and
     * message it logs.
     */
    public static Object getObjectInstance(String className)
    {
        try
        {
            Class clazz = Class.forName(className, true, BootstrapUrlClassLoader.getInstance());

            return clazz.newInstance();
        }
        catch (Throwable t)
        {
            Logger logger = Trace.getBootstrapLogger();

            if (logger != null)
                logger.logp(Level.SEVERE, "ObserverImplAcquirer", "getObjectInstance",
                    "Failed instantiating the observer runtime type " +
                            className + " from the observer class loader " +
                            " (This could indicated that a jar is missing from the observer lib directory)",
                    t);
        }
        return null;
    }
}
