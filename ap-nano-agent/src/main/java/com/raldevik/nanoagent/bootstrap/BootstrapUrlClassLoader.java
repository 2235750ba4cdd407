/*
 * Builds one shared URLClassLoader over every .jar file in the nano agent lib directory; the
 * directory is resolved from system properties. The static initializer creates that loader as soon
 * as the class is initialized and uses it to call a static instantiate method on the data-provider
 * implementation. Whichever getInstance overload runs first fixes the parent loader for the life
 * of the JVM. getURLs refuses to build a URL list when the directory is unset or unreadable, or
 * when it lacks ap-nano-toolkit.jar.
 */
package com.raldevik.nanoagent.bootstrap;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

/**
 * Bootstrap URL class loader for the nano agent. This class loader loads
 * all the jars from the nano agent lib directory.
 */
public final class BootstrapUrlClassLoader {
    /**
     * Set at most once on the success path; later calls return it and ignore any parent they are
     * given.
     */
    private static URLClassLoader ourInstance;
    public static final String CLASSLOADER_BASEDIR = "apclassloader.basedir";
    /**
     * Only whether the property exists is checked, so any value, even an empty one, turns debug
     * output on.
     */
    private static final boolean debugBootstrapLoader = System.getProperty("ap.nano.debugBootstrapLoader") != null;
    public static final String AP_NANO_CLASSLOADER_BASEDIR = "AP_NANO_CLASSLOADER_BASEDIR";
    public static final String AP_NANO_HOME = "AP_NANO_HOME";

    // Instantiates the data provider implementation through the bootstrap class loader.
    static {
        // The field initializers above run first because they come earlier in the source, so
        // debugBootstrapLoader is ready here; catching Throwable keeps class initialization from
        // failing, and if getURLs threw, ourInstance stays null, so a later getInstance call tries
        // again.
        try {
            URLClassLoader classLoader = getInstance();
            Class clazz = Class.forName("com.raldevik.nanoagent.dataprovider.impl.DataProviderImpl", true,
                    classLoader);
            Method instantiate = clazz.getDeclaredMethod("instantiate");
            // The receiver is null because instantiate is invoked as a static method, with no
            // arguments.
            instantiate.invoke(null);
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Returns the instance of the bootstrap URL class loader for vendor observer classes.
     * The bootstrap URL class loader will read all the jars from the nano agent lib
     * directory.
     * @return reference to the bootstrap URL class loader
     * @throws IllegalStateException if the lib directory is not set, is set to an incorrect value
     * or the nano agent libraries are missing
     */
    public static URLClassLoader getInstance() {
        // lazy load the singleton instance
        if (null == ourInstance) {
            URL[] urls = getURLs();
            ClassLoader current = Thread.currentThread().getContextClassLoader();
            ClassLoader systemCl = ClassLoader.getSystemClassLoader();

            if (debugBootstrapLoader) {
                System.err.println("Printing Stack For BootstrapClassLoader Instantiation");
                System.err.println("THIS IS NOT AN EXCEPTION - JUST A STACK TRACE FOR THE CALL");
                new Exception().printStackTrace();

                System.out.println("System Class Loader = " + systemCl);
                System.out.println("BootstrapURLClassLoader's  Class Loader = "
                        + BootstrapUrlClassLoader.class.getClassLoader());
                System.out.println("Thread Context Class Loader = " + current);
                System.out.println("Dumping Thread Context Class Loader Heirarchy upto System Class Loader");
            }

            // Walks the context loader's parent chain up to, but not including, the system loader;
            // if a loader whose class is named com.ibm.ws.bootstrap.ExtClassLoader is found, it
            // replaces the context loader as parent; a null context loader skips the loop, and a
            // null parent makes the new loader delegate to the bootstrap loader.
            ClassLoader parent = current;
            while (parent != null && parent != systemCl) {
                if (parent.getClass().getName().equals("com.ibm.ws.bootstrap.ExtClassLoader")) {
                    current = parent;
                    break;
                }
                parent = parent.getParent();
                if (debugBootstrapLoader) {
                    System.out.println("TCCL Parent Class Loader = " + parent);
                }
            }

            if (debugBootstrapLoader) {
                System.out.println("Setting Class Loader " + current +
                " as parent class loader for BootstrapURLClassLoader");
            }
            ourInstance = URLClassLoader.newInstance(urls, current);
        }
        return ourInstance;
    }

    /**
     * With a null parent this falls back to the context-loader search above; otherwise the given
     * parent is used only if no instance exists yet.
     */
    public static URLClassLoader getInstance(ClassLoader parent) {
        if (parent == null) {
            return getInstance();
        }

        // lazy load the singleton instance
        if (null == ourInstance) {
            URL[] urls = getURLs();
            if (debugBootstrapLoader) {
                System.err.println("Printing Stack For BootstrapClassLoader Instantiation");
                System.err.println("THIS IS NOT AN EXCEPTION - JUST A STACK TRACE FOR THE CALL");
                new Exception().printStackTrace();
            }
            if (debugBootstrapLoader) {
                System.out.println("Setting Class Loader " + parent +
                " as parent class loader for BootstrapURLClassLoader");
            }
            ourInstance = URLClassLoader.newInstance(urls, parent);
        }
        return ourInstance;
    }

    /**
     * Subdirectories whose names end in .jar are filtered out by isFile; the URL order follows
     * listFiles, which guarantees no order.
     */
    static URL[] getURLs() {
        String basedir = getNanoLibDir();

        if (null == basedir) {
            throw new IllegalStateException(
                    "Nanoagents: The system property " + AP_NANO_HOME + " is not set. Nanoagents will be disabled.");
        }

        boolean nanoagentLibraryFound = false;
        File dirObj = new File(basedir);
        FileFilter fileFilter = new JarFileFilter();
        File[] files = dirObj.listFiles(fileFilter);
        // listFiles returns null when the path is not a directory or cannot be read, which is what
        // this check catches.
        if (files == null) {
            throw new IllegalStateException("Incorrect value set for nanoagent lib " + basedir
                    + " Nanoagents will be disabled.");
        }
        List jarUrls = new ArrayList();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isFile()) {
                if ("ap-nano-toolkit.jar".equals(file.getName()))
                    nanoagentLibraryFound = true;
                try {
                    URI uri = file.toURI();
                    URL url = uri.toURL();
                    jarUrls.add(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!nanoagentLibraryFound) {
            throw new IllegalStateException("Nanoagent libraries cannot be found at directory " + basedir
                    + " set using " + AP_NANO_HOME + " property. Nanoagents will be disabled.");
        }
        // The list is raw, so its contents are copied element by element into a typed URL array.
        Object[] objs = jarUrls.toArray();
        URL[] urls = new URL[objs.length];
        System.arraycopy(objs, 0, urls, 0, objs.length);
        return urls;
    }

    /**
     * Precedence is AP_NANO_CLASSLOADER_BASEDIR, then apclassloader.basedir, then AP_NANO_HOME
     * with "lib" appended; for example AP_NANO_HOME=/opt/nano with no other property set gives
     * /opt/nano/lib on a system whose separator is "/".
     */
    public static String getNanoLibDir() {
        String nanoLibDir = System.getProperty(AP_NANO_CLASSLOADER_BASEDIR);
        if (null == nanoLibDir) {
            nanoLibDir =  System.getProperty(CLASSLOADER_BASEDIR);
            if (null == nanoLibDir) {
                String nanoHome = System.getProperty(AP_NANO_HOME);
                nanoLibDir = (null == nanoHome) ? null : (nanoHome + File.separator + "lib");
            }
        }
        return nanoLibDir;
    }

    //No one outside this class needs to instantiate this class
    private BootstrapUrlClassLoader() {
    }

}
