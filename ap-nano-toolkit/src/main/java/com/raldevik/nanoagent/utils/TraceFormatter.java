/*
 * Turns each log record into one line holding the thread id, date, level, shortened logger name,
 * optional source location, message, caller context, exception message and reference, optionally
 * followed by a stack trace. Warnings, severe records and records carrying a throwable get a
 * reference: a Radix64 SHA-1 digest of their stack trace, or of their message and location. A
 * static map and list, shared by every instance and guarded by the map's lock, remember references
 * already seen, so only the first record with a given reference goes to the error logger. The
 * no-argument constructor forwards nothing and prints stack traces every time.
 */
package com.raldevik.nanoagent.utils;

import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.dependency.util.DependencyInfoFactory;
import com.raldevik.nanoagent.dependency.util.IDependencyInfo;
import com.raldevik.util.ObjectUtil;
import com.raldevik.util.Radix64;
import com.raldevik.util.StackTrace;
import com.raldevik.util.security.CryptoProvider;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class TraceFormatter extends Formatter {
static final String PREFIX_OBS = "com.raldevik.nanoagent.";
    static final String PREFIX_AP= "com.raldevik.";
    /**
     * Prefix lengths are used as substring offsets to strip the prefixes from logger names.
     */
    static final int PREFIX_OBS_SKIP = PREFIX_OBS.length();
    static final int PREFIX_AP_SKIP = PREFIX_AP.length();
    
    /**
     * When ObjectUtil.isDotNet() is true, a fixed pattern is used; otherwise the platform's
     * default date-time format applies.
     */
    private DateFormat dateFormat = ObjectUtil.isDotNet() ? new SimpleDateFormat("MMM dd, yyyy h:mm:ss a") : DateFormat.getDateTimeInstance();

    private static final int MAX_EXCEPTIONS = 300;
    /**
     * These are static, so deduplication spans every formatter. The list keeps references in
     * arrival order for trimming, and the map answers lookups.
     */
    private static List    _ErrorsList = new ArrayList(MAX_EXCEPTIONS);
    private static Map     _LogsValue  = new HashMap(MAX_EXCEPTIONS);

    private Logger _errorLogger = null;
    private boolean _mainLogger;
    /**
     * Fetched from DependencyInfoFactory on the first warning or severe record, and fetched again
     * on each such record while it is still null.
     */
    private IDependencyInfo _dependencyInfo = null;

    TraceFormatter(Logger errorLogger) {
        _errorLogger = errorLogger;
        _mainLogger = true;
    }
    
    TraceFormatter(){
        _errorLogger = null;
        _mainLogger = false;
    }

    public String format(LogRecord logRecord) {
        Level level = logRecord.getLevel();
        String lName = logRecord.getLoggerName();
        String msg = logRecord.getMessage();
        long lTime = logRecord.getMillis();
        int threadID = logRecord.getThreadID();
        Object[] params = logRecord.getParameters();
        Throwable tt = logRecord.getThrown();
        CallerDependencyInfo cdi = null;
        boolean forwardRecordToErrorLog = false;
        String date = dateFormat.format(new Date(lTime));
        StringBuilder sb = new StringBuilder();
        String hashValue = null;
        String stackTrace = null;

        // Fills {0}-style placeholders, so "Loaded {0} items" with parameters [3] becomes "Loaded
        // 3 items".
        if (params != null && params.length > 0) {
            try {
                msg = MessageFormat.format(msg, params);
            } catch (Throwable t) {
                // keep the original message
            }
        }

        // The longer prefix is tested first because it also starts with PREFIX_AP. Example:
        // "com.raldevik.nanoagent.x" becomes "x".
        if (lName.startsWith(PREFIX_OBS)) {
            lName = lName.substring(PREFIX_OBS_SKIP);
        } else if (lName.startsWith(PREFIX_AP)) {
            lName = lName.substring(PREFIX_AP_SKIP);
        }

        // Any exception might become an error log record
        if (level == Level.SEVERE || level == Level.WARNING || tt != null) {
            String value;
            // With a throwable, the whole stack trace text is hashed. Otherwise the message, the
            // stripped logger name, the source class and the method are joined without separators,
            // and a null message adds the text null.
            if (logRecord.getThrown() != null) {
                stackTrace = StackTrace.getStackTrace(logRecord.getThrown());
                value = stackTrace;
            } else {
               value = msg + lName;
                String lClass = logRecord.getSourceClassName();
                String lMethod = logRecord.getSourceMethodName();
                if (lClass != null) {
                    value += lClass;
                }
                if (lMethod != null) {
                    value += lMethod;
                }
            }

            // Null when hashing fails, which leaves the record without a reference and keeps it
            // from being forwarded.
            hashValue = getStringReference(value);
        }

        // Only records whose reference has not been registered yet are forwarded to the error logger
        if (hashValue != null && _errorLogger != null) {
            // the exception is recorded in a FIFO list in order to control the MAX_EXCEPTIONS
            synchronized (_LogsValue) {
                forwardRecordToErrorLog = !_LogsValue.containsKey(hashValue);
                if (forwardRecordToErrorLog) {
                    _LogsValue.put(hashValue, hashValue);
                    _ErrorsList.add(hashValue);
                }
            }
        }

        /*
         * Record structure:
         * [0xTHREADID]<DATE> LEVEL <SHORTMODULENAME>[ <SOURCECLASSNAME.SOURCEMETHODNAME>] <MESSAGE>[ <Last registered caller context: ...>][ <Exception: ...>][ <Ref: hash ref>]
         */
        if (_mainLogger) {
            // The thread id is written in hex, so 26 gives 0x1a.
            sb.append("0x").append(Integer.toHexString(threadID));
        }
        sb.append("<").append(date).append(">").append(" ").append(level).append(" ").append("<").append(lName).
                append(">");

        // FINE is 500, so FINE, FINER and FINEST records show the source as short class and
        // method: com.x.Worker and run become <Worker.run>.
        if (level.intValue() <= Level.FINE.intValue()) {
            String lClass = logRecord.getSourceClassName();
            String lMethod = logRecord.getSourceMethodName();
            if (lClass != null && lMethod != null) {
                int pp = lClass.lastIndexOf('.');
                if (pp > 0) {
                    lClass = lClass.substring(pp + 1);
                }
                sb.append(" <").append(lClass).append(".").append(lMethod).append(">");
            }
        }

        if (msg != null) {
            sb.append(" ").append(msg).append(" ");
        }
        
        // Levels are compared by identity, so caller context appears only for the WARNING and
        // SEVERE constants. An INFO record with a throwable gets a reference but no context.
        if(level == Level.WARNING || level == Level.SEVERE) {
            if(_dependencyInfo != null) {
                cdi = _dependencyInfo.getCaller();
            } else {
                _dependencyInfo = DependencyInfoFactory.getDependencyInfo();
                if(_dependencyInfo != null) {
                    cdi = _dependencyInfo.getCaller();
                }
            }
            
            if(cdi != null) {
                 sb.append(" <Last registered caller context: ").append(cdi.getEndpointGenre()).
                    append("|").append(cdi.toString()).append("> ");
            }
        } 

        // Exception message included. No stack trace included
        if (stackTrace != null && _mainLogger) {
            // tt is non-null here because stackTrace is only filled when the record has a
            // throwable. A null exception message prints as -.
            String eMsg = tt.getMessage();
            if (eMsg == null) {
                eMsg = "-";
            }
            sb.append(" <Exception: ").append(eMsg).append(">");
        }

        // If there is a reference, is always appended
        if (hashValue != null) {
            sb.append(" <Ref: ").append(hashValue).append(">");
        }

        // If this record will be forwarded to error.log, the stack trace is included into the message
        if (stackTrace != null && (forwardRecordToErrorLog || !_mainLogger)) {
            sb.append("\n    ").append(stackTrace);
        }

        sb.append("\n");

        String ret = sb.toString();

        // Forwarding happens after the text is built, and the error logger receives the original
        // record rather than this text.
        if (forwardRecordToErrorLog) {
            // The log record is forwarded to the error logger
            _errorLogger.log(logRecord);

            // Once MAX_EXCEPTIONS is reached, drop the oldest half and keep the newest ones
            synchronized (_LogsValue) {
                // At 300 entries, indices 0 to 149 leave the map and 150 to 299 become the new
                // list, so the oldest references can be forwarded again.
                if (_ErrorsList.size() >= MAX_EXCEPTIONS) {
                    List errors = new ArrayList(MAX_EXCEPTIONS);
                    int size = _ErrorsList.size();
                    int pos = MAX_EXCEPTIONS / 2;
                    for (int ii = 0; ii < size; ii++) {
                        String key = (String) _ErrorsList.get(ii);
                        if (ii < pos) {
                            _LogsValue.remove(key);
                        } else {
                            errors.add(key);
                        }
                    }
                    _ErrorsList = errors;
                }
            }
        }
        return ret;
    }
    
    /**
     * Takes the SHA-1 digest of the UTF-8 bytes and encodes it with Radix64. Any exception yields
     * null.
     */
    private String getStringReference(String sValue){
        try {
            byte[] hashValue = CryptoProvider.digestWithSHA1(sValue.getBytes("UTF-8"));
            return Radix64.bytesToRadix64(hashValue);
        } catch (Exception e) {
            return null;
        }
    }
}
