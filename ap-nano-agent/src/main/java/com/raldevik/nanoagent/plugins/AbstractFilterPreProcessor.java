/*
 * Decides whether a loading class should be rewritten, then runs the subclass's weaveClass inside
 * a privileged block; whenever it declines or fails, it returns the original bytes.
 * preProcessGeneric first rejects classes from bootstrap, extension and selected loaders through
 * extOrBoot. It then applies shallPreProcess, which builds the shared AspectFilterParser on first
 * use and skips finalizer threads and core library packages. preProcessInternal also requires the
 * static initialized flag, sets up the logger, and can log and dump the class bytes before and
 * after weaving. All state is static, so every subclass instance shares one filter, one logger and
 * one pair of dump directories.
 */
package com.raldevik.nanoagent.plugins;

import com.raldevik.nanoagent.bootstrap.BootstrapUrlClassLoader;
import com.raldevik.nanoagent.bootstrap.Trace;
import com.oracle.btm.repackaged.instrumentor.debug.DebugLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Abstract class to perform common transformation functions.
 * Takes care of actual filtering and sanity checks for class 
 * loaders appear in JBoss. 
 */
@SuppressWarnings({"nls"})
public abstract class AbstractFilterPreProcessor
{

    // Stays null until initializeLogger runs. Most log calls here check it and fall back to
    // System.out or System.err.
    public static Logger logger = null;

    private static final String DUMP_DIR = "dump";

    private static final String UCM_CLASSLOADER = "intradoc.loader.IdcClassLoader";

    private static String beforeDumpDir;

    private static String afterDumpDir;

    // Set to true by initializeFilter after the parser is built. While it is false,
    // shallPreProcess refuses every class and preProcessInternal returns its input unchanged.
    protected static boolean initialized = false;   // initialized?

    protected static AspectFilterParser filter = null;   // filter for preprocessor

    // Each switch is on when its system property is present at class load, whatever the property's
    // value.
    protected static boolean dumpPreprocessInfo = (System.getProperty("ap.nano.dumpPreprocessInfo") != null);

    // dump classes before and after weaving
    protected static boolean dumpClasses = (System.getProperty("ap.nano.dumpClasses") != null);


    /**
     * Instantiates the filter as a part of initialization.
     */
    protected static void initializeFilter() {
        // A failed parse leaves filter null and initialized false, so the next call tries again.
        if(filter == null) {
            try {
                filter= new AspectFilterParser();
                System.out.println("BTM Observer - preprocessing initialized");
            }
            catch (IOException e) {
                System.err.println("BTM Observer - initialization failed: filter parser could not be initialized");
                e.printStackTrace();
                return;
            }
            initialized = true;
        }
    }

    // Does its work only while logger is null. It binds the bootstrap logger, points the
    // instrumentor's primordial logging service property at this class, and gives the debug logger
    // repository the same logger.
    protected static void initializeLogger() {
      if(logger == null) {
          logger = Trace.getBootstrapLogger();
          
          // setup instrumentor to use BTM plugin logger
          System.setProperty("com.oracle.btm.repackaged.instrumentor.repackaged.bea.logging.PrimordialLoggingService",
                  "com.raldevik.nanoagent.plugins.AbstractFilterPreProcessor");

          DebugLogger.getDefaultDebugLoggerRepository().setLogger(logger);

          // When called from preProcessInternal, this runs after the initialized check, so filter
          // is already built and its URLs get logged.
          if(filter != null) {
              if(filter.filterUrl != null) {
                  logger.log(Level.INFO, "Using Aspect.Filters from " + filter.filterUrl);
              }
              if(filter.customFilterUrl != null) {
                  logger.log(Level.INFO, "Using CustomAspect.Filters from " + filter.customFilterUrl);
              }
          }
      }
  }

    public static Logger getJDKLogger() { 
        return logger; 
    }

    private static void createDumpDirs() {
        // Example: a log base dir of /opt/agent/logs gives /opt/agent/logs/dump/before and
        // /opt/agent/logs/dump/after on Unix.
        String dumpDir = Trace.getLogBaseDir() + File.separator + DUMP_DIR+File.separator;
        beforeDumpDir = dumpDir + "before";
        afterDumpDir = dumpDir + "after";
        File dumpBeforeDir = new File(beforeDumpDir);
        // mkdirs returns false both when the directory already existed and when creation failed.
        // The logs below do not tell these cases apart.
        boolean beforeCreated = dumpBeforeDir.mkdirs();
        File dumpAfterDir = new File(afterDumpDir);
        boolean afterCreated = dumpAfterDir.mkdirs();
        logger.info("beforeDumpDir created: " + beforeCreated + " dir was: " + beforeDumpDir);
        logger.info("afterDumpDir created: " + afterCreated + " dir was: " + afterDumpDir);
    }

    protected static String getBeforeDumpDir() {
      if (beforeDumpDir == null) {
          createDumpDirs();
      }
      return beforeDumpDir;
    }

    protected static String getAfterDumpDir() {
      if (afterDumpDir == null) {
          createDumpDirs();
      }
      return afterDumpDir;
    }

    public byte[] preProcessFiltered(String name, byte[] bytecode, ClassLoader loader)
    {
        // Unlike preProcessGeneric, this skips shallPreProcess, so the name filter and the
        // core-class list are not consulted here. Only the loader check and the initialized flag
        // guard weaving.
        if (!extOrBoot(loader)) {
            return preProcessPriveleged(name, bytecode, loader);
        }
        else
            return bytecode;
    }

    public byte[] preProcessGeneric(String name, byte[] bytecode, ClassLoader loader)
    {
        // The loader test runs before shallPreProcess, so classes from excluded loaders never
        // trigger the lazy filter setup.
        if(!extOrBoot(loader))
        {
            if (shallPreProcess(name))
            {
                return preProcessPriveleged(name, bytecode, loader);
            }
            else
            {
                return bytecode;
            }
        }
        else
        {
            return bytecode;
        }
    }

    public static boolean extOrBoot(ClassLoader loader)
    {
      // True for the bootstrap loader (null), for a parentless loader unless its class is the
      // named BaseClassLoader, and for the UCM_CLASSLOADER class. An application loader with a
      // parent and any other class name gives false and is woven.
      return ( (loader == null) || ((loader.getParent() == null)  &&
          (! (loader.getClass().getName().equals("org.jboss.classloader.spi.base.BaseClassLoader")))) ||
          (UCM_CLASSLOADER.equals(loader.getClass().getName())) );
    }

    /**
     * Wraps preProcess in AccessController.doPrivileged so that we'll have the weaver
     * on APs access policy, not on the access policy of the weavee (which might be wrong).
     */
    protected byte[] preProcessPriveleged(final String name, final byte[] bytecode, final ClassLoader loader)
    {
        // The cast is needed because the raw PrivilegedAction returns Object. preProcessInternal
        // catches every Throwable, so weaving failures do not escape the action.
        return (byte[])AccessController.doPrivileged(new PrivilegedAction()
                {
            public Object run()
            {
                return preProcessInternal(name, bytecode, loader);
            }
        });
    }

    private byte[] preProcessInternal(final String name, final byte[] bytecode, final ClassLoader loader)
    {
        try
        {
            // Until the filter has been built nothing is woven, and that includes calls through
            // preProcessFiltered.
            if (!initialized)
            {
                return bytecode;
            }
            // skip classes from BootstrapUrlClassLoader to avoid weaving the agent itself
            if (loader == BootstrapUrlClassLoader.getInstance()) { return bytecode; }

            // Turns internal names such as com/foo/Bar into com.foo.Bar for weaving and dump file
            // names. A null name stays null.
            String className = ((name != null) ? name.replace('/', '.') : null);
            // Called before any dump or info log, so createDumpDirs, which logs without a null
            // check, finds logger already set.
            initializeLogger();
            if (dumpClasses) {
                dumpBeforeBytes(className, bytecode);
            }
            if (dumpPreprocessInfo && (logger != null)) {
                logger.info("PreProcessing " + name +
                    " Thread:" + Thread.currentThread().getName() +
                    " Loader: " + classLoaderToString(loader)
                );
            }

            // The subclass result is returned as is, even when null. Only non-null bytes are
            // dumped.
            byte[] newBytes = weaveClass(className, bytecode, loader);

            if (dumpPreprocessInfo && (logger != null)) {
                logger.info("Preprocessed " + name);
            }
            if (dumpClasses && (newBytes != null)) {
                dumpAfterBytes(className, newBytes);
            }
            return newBytes;

        }
        catch (Throwable e)
        {
            // Any Throwable from dumping, logging or weaving is logged here. The input bytes are
            // then returned, so the class still loads unmodified.
            String msg = "NanoAgent: Failed to pre-process " + name;
            if (logger != null) {
                logger.log(Level.WARNING, msg, e);
            } else {
                System.err.println(msg);
            }
        }
        return bytecode;
    }

    protected abstract byte[] weaveClass(String className, byte[] bytecode, ClassLoader loader);

    public static boolean shallPreProcess(final String name)
    {
        final String threadName = Thread.currentThread().getName();
        // Finalizer threads are refused before the filter is touched, so classes loaded during
        // finalization are never woven.
        if("Finalizer".equals(threadName) || "Finalizer thread".equals(threadName)) {
            return false;
        }

        initializeFilter();
        // isCoreClass keeps the weaver, its libraries, XML parsing and the logging manager out of
        // weaving. A null name counts as core and is refused.
        if(!initialized || isCoreClass(name)) {
            return false;
        }
        // Otherwise the filter's isAllowed decides, and a null filter admits every name.
        return (filter == null) || filter.isAllowed(name);
    }

    // Read once at class load. It honours a custom java.util.logging.manager property, so that
    // manager's classes, matched by prefix, are also treated as core.
    private static final String logManagerClassName = System.getProperty("java.util.logging.manager",
    "java.util.logging.LogManager");

    protected static boolean isCoreClass(String klass) {
        // Names may arrive slash-separated. Normalizing first lets one set of dotted prefixes
        // match both forms, such as org/objectweb/asm/ClassWriter.
        klass = (klass != null ? klass.replace('/', '.') : null);
        return klass == null ||
            klass.endsWith("___AW_JoinPoint") ||
            klass.startsWith("org.codehaus.aspectwerkz.") ||
            klass.startsWith("org.objectweb.asm.") ||
            klass.startsWith("com.oracle.diagnostics.instrumentor.") ||
            klass.startsWith("com.oracle.btm.repackaged.instrumentor.") ||
            klass.startsWith("com.karneim.") ||
            klass.startsWith("com.bluecast.") ||
            klass.startsWith("gnu.trove.") ||
            klass.startsWith("org.dom4j.") ||
            klass.startsWith("org.xml.sax.") ||
            klass.startsWith("javax.xml.parsers.") ||
            klass.startsWith("sun.reflect.Generated") ||
            klass.startsWith("EDU.oswego.cs.dl.util.concurrent") ||
            klass.startsWith(logManagerClassName) ||
            klass.startsWith("oracle.core.ojdl.logging.");
    }

    private static void dumpBeforeBytes(String name, byte[] bytes) {
        dumpBytes(getBeforeDumpDir(), name, bytes);
    }

    private static void dumpAfterBytes(String name, byte[] bytes) {
        dumpBytes(getAfterDumpDir(), name, bytes);
    }

    private static void dumpBytes(String dir, String name, byte[] bytes) {
        try {
            // Callers pass the dotted name, so com.foo.Bar is written as com.foo.Bar.class in dir.
            // A null name throws here, and the catch below handles it.
            String fname = dir + File.separator + name.replace('/','_') + ".class";
            FileOutputStream os = new FileOutputStream(fname);
            try {
                os.write(bytes);
            } finally {
                os.close();
            }
        }
        catch (Throwable t) {
            // Dump failures are logged without a stack trace and do not stop weaving.
            String message = "NanoAgent: Failed to dump bytes of class: " + name + " due to " + t.getMessage();
            if (logger != null) {
                logger.log(Level.WARNING, message);
            } else {
                System.err.println(message);
            }
        }
    }

    private static String classLoaderToString(ClassLoader loader) {
        // Descriptions shorter than 120 characters keep toString with the identity hash appended.
        // Longer ones are replaced by the loader's class name, as in MyLoader@12345.
        if (loader != null && loader.toString().length() < 120) {
            return loader.toString() + "@" + loader.hashCode();
        }
        if (loader != null) {
            return loader.getClass().getName() + "@" + loader.hashCode();
        } 
        return "null";
    }

}
