package com.raldevik.nanoagent.bootstrap;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads the WLDF action classes from the action jars, with the join point class's loader as
 * parent, so the actions see the application's classes. The jar list is null when the nano lib
 * directory could not be listed; the loader then finds only what its parent finds.
 */
public class WLDFClassLoader extends URLClassLoader {

    public WLDFClassLoader(URL[] urls, ClassLoader parent) {
        super(urls == null ? new URL[0] : urls, parent);
    }
}
