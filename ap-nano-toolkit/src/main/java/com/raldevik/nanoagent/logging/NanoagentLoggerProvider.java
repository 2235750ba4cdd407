package com.raldevik.nanoagent.logging;

import com.raldevik.util.tracelogging.APLogManager;
import com.raldevik.util.tracelogging.APLoggerProvider;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * The purpose of this class is to provide an implementation for overriding the
 * default SOA logging mechanisms.
 */

public class NanoagentLoggerProvider implements APLoggerProvider {
    private static boolean _apCanUseJavaLogger = false; 

    /**
     * Singleton instance of this class.
     */
    private static NanoagentLoggerProvider m_singleton = new NanoagentLoggerProvider();

    /**
     * Keep a list of all the loggers which have been created. Since Logger
     * provides no interface for ripping names out, we need to do it here.
     */
    private TreeMap m_loggers = new TreeMap();

    /*
     * Private constructor for our singleton implementation.
     */
    private NanoagentLoggerProvider() {
    }

    /**
     * This provider has no root logger.
     * 
     * @return always null.
     */
    public Logger getRootLogger() {
        // Callers get no root logger from this provider and must handle null.
        return null;
    }

    public void noDefaultLogger() {
    }

    public void useDefaultLogger() {
    }

    /**
     * Creates a new instance of the configured logger and returns it.
     */
    public Logger allocLogger(String name) {
        return NanoagentLogger.getLogger(name);
    }


    /**
     * Lookup, creation and registration all run under the provider lock, so concurrent calls for
     * one name get the same instance. If allocLogger returns null, nothing is registered and null
     * is returned.
     */
    public synchronized Logger findCreateLogger(String name) {
        Logger rval;

        rval = getLogger(name);
        if (rval == null) {
            Logger l = allocLogger(name);
            if (l != null) {
                addLogger(l);
            }

            rval = l;

        }

        return (rval);
    }

    public synchronized Logger getLogger(String name) {
        return (Logger) m_loggers.get(name);
    }

    /**
     * @return an enumeration of the String names of all of the loggers. Note
     *         the the order may not be preserved.
     */
    public synchronized Enumeration getLoggerNames() {
        Vector keyEnum = new Vector();

        // The names are copied into a snapshot, so loggers added later do not affect the
        // enumeration. The copy comes from the sorted key set, so names arrive in ascending order.
        keyEnum.addAll(m_loggers.keySet());
        return (keyEnum.elements());

    }

    /**
     * Adds a logger to our list of loggers which have been created and links
     * it to its registered parent and children.
     */
    public synchronized void addLogger(Logger lgr) {
        String name = lgr.getName();
        // A logger already registered under this name is replaced in the map. Parent links that
        // point at the old logger are not changed here.
        m_loggers.put(name, lgr);

        findSetParent(lgr);
        findSetChildren(lgr);
    }

    /**
     * Sets the registered parent on <code>lgr</code> and sets each registered
     * child of <code>lgr</code> to have <code>lgr</code> as their parent.
     */
    public synchronized void setLogger(Logger lgr) {
        findSetParent(lgr);

        findSetChildren(lgr);
    }

    /**
     * Finds ancestors of this 'lgr' in the registered list of loggers and sets
     * them to that parent. If no parent is found, don't set it.
     */
    protected void findSetParent(Logger lgr) {
        String name = lgr.getName();
        int dotidx = name.lastIndexOf(".");

        // Walks from the nearest ancestor outward, stopping at the first one registered. For
        // "a.b.c" it checks "a.b" and then "a". If none is registered, the parent is left as it
        // was.
        while (dotidx != -1) {
            String parentName = name.substring(0, dotidx);
            Logger parentLogger = getLogger(parentName);
            if (parentLogger != null) {
                lgr.setParent(parentLogger);

                return;
            }

            // Find the next dot in the chain
            dotidx = parentName.lastIndexOf(".");
        }
    }

    /**
     * Finds all children of our logger and sets them to have 'lgr' as their
     * parent. Finds children via the sorted order of the logger names.
     */
    private void findSetChildren(Logger lgr) {
        String lgname = lgr.getName() + ".";
        // The trailing dot makes "a.b" match "a.b.c" but not "a.bc" or "a.b" itself. In sorted
        // order all names starting with "a.b." sit together from here on.
        SortedMap possible = m_loggers.tailMap(lgname);
        Iterator mapiter = possible.keySet().iterator();

        while (mapiter.hasNext()) {
            String childname = (String) mapiter.next();
            if (!childname.startsWith(lgname)) {
                // It's not a child, so since we're in sorted mode and we just
                // went past, we can't go any further.
                break;
            }

            // Since the name began with lgname, we know that it is an actual
            // child
            Logger lchild = (Logger) m_loggers.get(childname);

            Logger oldParent = lchild.getParent();

            // If this logger is a child of a 'lower level' logger, we don't
            // want to change its parent. We're only concerned with children who
            // don't have a parent, or children who have an 'upper level' parent
            if (oldParent != null
                    && oldParent.getName().startsWith(lgname)) {
                // With "a.b.c" registered under "a.b", adding "a.b.c.d.e" gets it "a.b.c" as
                // parent. Adding "a.b.c.d" then reparents "a.b.c.d.e", whose parent "a.b.c" does
                // not start with "a.b.c.d.". Adding "a.b.c.d" only skips children whose current
                // parent lies below it.
                continue;
            }
            lchild.setParent(lgr);
        }
    }

    /**
     * Registers this class as the logger provider.
     */
    public static void register() {
        try {
            // Any IllegalStateException from setProvider is swallowed, so register returns
            // normally whatever the manager's state.
            APLogManager.setProvider(m_singleton);
        } catch (IllegalStateException isex) {
        }
    }

}
