/*
 * Accepts every record at CONFIG or above, and lets finer records through only when a configured
 * threshold matches. Thresholds are Level values keyed by lowercase name. They are tried against
 * the logger name, the full source class, the short class, the full class plus method and the
 * short class plus method. The first key whose level the record reaches accepts it, and a record
 * that reaches none is rejected.
 */
package com.raldevik.nanoagent.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Filter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class TraceFilter implements Filter {
    private Map _filters = new HashMap();

    TraceFilter() {
    }

    /**
     * Keys must be Strings and are lowercased, so lookups are case-insensitive. Values are cast to
     * Level later. A null map is ignored, and keys that collide after lowercasing keep whichever
     * was put last.
     */
    void addDefinitions(Map defs) {
        if (defs != null) {
            for (Iterator it = defs.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry) it.next();
                _filters.put(((String) entry.getKey()).toLowerCase(), entry.getValue());
            }
        }
    }

    public boolean isLoggable(LogRecord logRecord) {
        // Messages at Level.CONFIG or above are always accepted
        int codeLogLevel = logRecord.getLevel().intValue();
        // CONFIG is 700, so CONFIG, INFO, WARNING and SEVERE records never reach the lookups.
        if (codeLogLevel >= Level.CONFIG.intValue()) {
            return true;
        }

        Level configLevel = null;

        // Match against full logger name
        String loggerName = logRecord.getLoggerName().toLowerCase();
        configLevel = (Level) _filters.get(loggerName);
        // A matching key whose level is too high does not stop the search: a FINE record (500)
        // fails a logger key set to INFO (800), yet it can still pass a class key set to FINE.
        if (configLevel != null && codeLogLevel >= configLevel.intValue()) {
            return true;
        }

        // Match against full class name
        String fullClassName = logRecord.getSourceClassName().toLowerCase();
        configLevel = (Level) _filters.get(fullClassName);
        if (configLevel != null && codeLogLevel >= configLevel.intValue()) {
            return true;
        }

        // Match against short class name
        int pos = fullClassName.lastIndexOf('.');
        // A class name without a dot skips both the short-name pattern and the method patterns.
        if (pos != -1) {
            String className = fullClassName.substring(pos + 1);
            configLevel = (Level) _filters.get(className);
            if (configLevel != null && codeLogLevel >= configLevel.intValue()) {
                return true;
            }

            // Match against pattern className.methodName
            String methodName = "." + logRecord.getSourceMethodName().toLowerCase();
            fullClassName = fullClassName + methodName;
            configLevel = (Level) _filters.get(fullClassName);
            if (configLevel != null && codeLogLevel >= configLevel.intValue()) {
                return true;
            }

            // Match against shortClassName.methodName
            className = className + methodName;
            configLevel = (Level) _filters.get(className);
            if (configLevel != null && codeLogLevel >= configLevel.intValue()) {
                return true;
            }

        }

        return false;
    }
}
