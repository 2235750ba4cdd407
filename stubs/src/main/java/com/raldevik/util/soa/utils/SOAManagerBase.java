// Stand-in for the maker's XML data-binding runtime: the base of a contract's manager, with the process-wide default one.
package com.raldevik.util.soa.utils;

public abstract class SOAManagerBase {
    private static SOAManagerBase registered;

    public static synchronized void registerManager(SOAManagerBase manager) {
        registered = manager;
    }

    public static synchronized SOAManagerBase getRegisteredManager() {
        return registered;
    }

    public abstract Deserializer getDeserializer();

    public abstract String getTargetNamespace();

    public abstract void cleanup();
}
