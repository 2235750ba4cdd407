package com.raldevik.nanoagent.utils;

import com.raldevik.nanoagent.bootstrap.StatusProvider;
import com.raldevik.nanoagent.bootstrap.StatusReport;
import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.bootstrap.TraceAccess;
import com.raldevik.util.StringUtil;
import com.raldevik.util.tracelogging.APLogManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.XMLFormatter;

public class TraceImpl implements TraceAccess {
	private static final String SYSPROP_TRACE_ENABLE_ALL				= "ap.nano.trace.all";

	private static final String SYSPROP_TRACE_BOOTSTRAP_LEVEL			= "ap.nano.trace.bootstrap.level";
	private static final String SYSPROP_TRACE_BOOTSTRAP_LIMIT			= "ap.nano.trace.bootstrap.limit";
	private static final String SYSPROP_TRACE_BOOTSTRAP_ROTATION		= "ap.nano.trace.bootstrap.rotation";

	private static final String SYSPROP_TRACE_EXCEPTION_LIMIT			= "ap.nano.trace.exception.limit";
	private static final String SYSPROP_TRACE_EXCEPTION_ROTATION		= "ap.nano.trace.exception.rotation";

	private static final String SYSPROP_TRACE_STARTUP_LEVEL				= "ap.nano.trace.startup.level";
	private static final String SYSPROP_TRACE_STARTUP_LIMIT				= "ap.nano.trace.startup.limit";
	private static final String SYSPROP_TRACE_STARTUP_ROTATION			= "ap.nano.trace.startup.rotation";

	public static final String SYSPROP_TRACE_DIR_NAME					= "ap.nano.trace.directory.name";
	public static final String SYSPROP_TRACE_DIR_CREATE					= "ap.nano.trace.directory.create";

	/*  Path of a file with trace filter definitions.
	 * Format of an entry : "level:loggername"
	 */
	private static final String SYSPROP_TRACE_FILTER_CONFIG				= "ap.nano.trace.options";

	private static final String SYSPROP_TRACE_FORMATTER					= "ap.nano.trace.formatter";

    private static final String FORMATTER_DEFAULT  = "default";
    private static final String FORMATTER_XML      = "xml";
    private static final String FORMATTER_SIMPLE   = "simple";

	/**
	 * Default name of the file that will collect bootstrap trace.
	 */
	public static final String TRACE_FILENAME_BOOTSTRAP					= "NanoAgentPreprocessTrace.log";


	/**
	 * Default name of the file that will collect standard trace.
	 */
	public static final String TRACE_FILENAME							= "NanoAgent.log";

	/**
	 * Default name of the file that will collect exception trace.
	 */
	public static final String TRACE_FILENAME_ERRORS					= "NanoAgentErrorTrace.log";

	/**
	 * Maximum size of the Bootstrap log file (10 MB).
	 */
	public static final int TRACE_BOOTSTRAP_DEFAULT_FILESIZE			= 10;

	/**
	 * Maximum number of rotations of the Bootstrap log file.
	 */
	public static final int TRACE_BOOTSTRAP_DEFAULT_ROTATION			= 1;

	/**
	 * Maximum size of the standard log file (10 MB).
	 */
	public static final int TRACE_DEFAULT_FILESIZE						= 10;

	/**
	 * Maximum number of rotations of the standard log file.
	 */
	public static final int TRACE_DEFAULT_ROTATION						= 2;

	/**
	 * Maximum size of the exception log file (10 MB).
	 */
	public static final int TRACE_ERRORS_DEFAULT_FILESIZE			= 10;

	/**
	 * Maximum number of rotations of the exception log file.
	 */
	public static final int TRACE_ERRORS_DEFAULT_ROTATION			= 2;


	/**
	 * Upper bound for size of custom log files in MB.
	 */
	public static final int TRACE_MAX_FILESIZE							= 100;

	/**
	 * Upper bound for number of log rotations;
	 */
	public static final int TRACE_MAX_ROTATION							= 10;

	/**
	 * Specifies the default logging level for the startup time of the agent.
	 */
	public static final String DEFAULT_STARTUP_LOG_LEVEL                = "INFO";

	private Logger BOOTSTRAP											= null;

	//Root logger. id is com.raldevik.nanoagent, or com.raldevik when all tracing is enabled
	private Logger ROOT													= null;

	//  Exception logger. id is com.raldevik.nanoagent.exceptions
	private Logger ERRORS												= null;

	private Logger CONTAINER											= null;

	private static TraceImpl _traceInstance								= null;

	// formatter instance shared by the handlers
	private static Formatter FORMATTER									= null;

	// need to close prev handler, when tracing is configured again
	private static Handler _currentHandler								= null;

	// need to compare current limit and rotation
	private static int _currentLogLimit;
	private static int _currentLogRotation;

	// filter configuration file
	private static final String _filterConfigFile						= System.getProperty(SYSPROP_TRACE_FILTER_CONFIG);
	private static long _filterUpdateTimestamp							= 0;		//  used for detecting changes of the filter configuration file
	private static TraceConfig _currentTraceConfig						= null;

	// standard log dir
	private static String _logBaseDir									= Utils.getLogBaseDir();

	// need to know default log level set at startup time
	private static Level _defaultLogLevel;

	// 1 MB converted to Bytes.
	public static final int MB_BYTES = 1024 * 1024;

	private TraceImpl() {}

	/**
	 * Lazily created once; synchronized so concurrent first calls cannot build two instances.
	 */
	public static synchronized TraceAccess getTrace() {
		if (_traceInstance == null) {
			// The instance is stored before initialize() runs because setHandler, called during
			// initialization, reads _traceInstance and would otherwise hit null.
			_traceInstance = new TraceImpl();
			_traceInstance.initialize();
		}
		return _traceInstance;
	}

	private void initialize() {
		BOOTSTRAP = APLogManager.getLogger("com.raldevik.nanoagent.bootstrap");
		// Any value, even empty, enables this. ROOT then covers com.raldevik, so
		// com.raldevik.container is already beneath it and CONTAINER stays null.
		if (System.getProperty(SYSPROP_TRACE_ENABLE_ALL) != null) {
			ROOT = APLogManager.getLogger("com.raldevik");
		}
		else {
			ROOT = APLogManager.getLogger("com.raldevik.nanoagent");
			CONTAINER = APLogManager.getLogger("com.raldevik.container");
		}
		ERRORS = APLogManager.getLogger("com.raldevik.nanoagent.exceptions");

        String formatter = System.getProperty(SYSPROP_TRACE_FORMATTER, FORMATTER_DEFAULT).toLowerCase();
        if (formatter.equals(FORMATTER_SIMPLE)) {
            FORMATTER = new SimpleFormatter();
        } else if (formatter.equals(FORMATTER_XML)) {
            FORMATTER = new XMLFormatter();
        } else { //default
            FORMATTER = new TraceFormatter(ERRORS);
        }

        _defaultLogLevel = Level.INFO;
		// AP_NANO_STARTUP_LOG_LEVEL wins over ap.nano.trace.startup.level. An unparseable value
		// leaves INFO in place.
		String level = System.getProperty("AP_NANO_STARTUP_LOG_LEVEL");
		if (StringUtil.isEmpty(level)) {
			level = System.getProperty(SYSPROP_TRACE_STARTUP_LEVEL, DEFAULT_STARTUP_LOG_LEVEL);
		}
		try {
			_defaultLogLevel = Level.parse(level);
		}
		catch(Throwable e) {/* nothing to do */}

        Level bootstrapLogLevel = Level.INFO;
		level = System.getProperty(SYSPROP_TRACE_BOOTSTRAP_LEVEL);
		try {
			if (!StringUtil.isEmpty(level))
				bootstrapLogLevel = Level.parse(level);
		}
		catch(Throwable e) {/* nothing to do */}

		String logFileBase = _logBaseDir + File.separator;

		int bootstrapLimit = getPropertyValue(SYSPROP_TRACE_BOOTSTRAP_LIMIT, TRACE_MAX_FILESIZE, TRACE_BOOTSTRAP_DEFAULT_FILESIZE);
		int bootstrapRotation = getPropertyValue(SYSPROP_TRACE_BOOTSTRAP_ROTATION, TRACE_MAX_ROTATION, TRACE_BOOTSTRAP_DEFAULT_ROTATION);

		try {
			// Size is given in MB: the default 10 gives 10 * 1048576 = 10485760 bytes per file.
			// Appending keeps earlier runs' output.
			Handler handler = new FileHandler(logFileBase + TRACE_FILENAME_BOOTSTRAP, MB_BYTES * bootstrapLimit, bootstrapRotation, true);
			handler.setFormatter(FORMATTER);
			handler.setEncoding("UTF-8");
			handler.setLevel(bootstrapLogLevel);
			BOOTSTRAP.addHandler(handler);
			BOOTSTRAP.setLevel(bootstrapLogLevel);
			// Bootstrap and exception records stay out of NanoAgent.log because parent handlers
			// are disabled.
			BOOTSTRAP.setUseParentHandlers(false);
			BOOTSTRAP.info("Bootstrap logger is initialized\n");
		}
		catch (Throwable tt) {
			System.err.println("NanoAgent: PreProcessor Trace Logger Initialization Failed due to an unexpected exception - " + tt.getMessage());
			tt.printStackTrace();
		}

		int startupLimit = getPropertyValue(SYSPROP_TRACE_STARTUP_LIMIT, TRACE_MAX_FILESIZE, TRACE_DEFAULT_FILESIZE);
		int startupRotation = getPropertyValue(SYSPROP_TRACE_STARTUP_ROTATION, TRACE_MAX_ROTATION, TRACE_DEFAULT_ROTATION);
		try {
			Handler handler = new FileHandler(logFileBase + TRACE_FILENAME, MB_BYTES * startupLimit, startupRotation, true);
			handler.setEncoding("UTF-8");
			handler.setLevel(_defaultLogLevel);
			// Recorded so getOrCreateFileLogger can tell whether a new FileHandler is needed. If
			// the constructor throws, these stay 0 and _currentHandler stays null.
			_currentLogLimit = startupLimit;
			_currentLogRotation = startupRotation;
			setHandler(handler);
			ROOT.info("NanoAgent log is initialized\n");
		}
		catch (Throwable tt) {
			System.err.println("NanoAgent: Startup Trace Logger Initialization Failed due to an unexpected exception - " + tt.getMessage());
			tt.printStackTrace();
		}

		// Separate file handler for the exception logger.
		int exceptionLimit = getPropertyValue(SYSPROP_TRACE_EXCEPTION_LIMIT, TRACE_MAX_FILESIZE, TRACE_ERRORS_DEFAULT_FILESIZE);
		int exceptionRotation = getPropertyValue(SYSPROP_TRACE_EXCEPTION_ROTATION, TRACE_MAX_ROTATION, TRACE_ERRORS_DEFAULT_ROTATION);
		try {
			Handler handler = new FileHandler(logFileBase + TRACE_FILENAME_ERRORS, MB_BYTES * exceptionLimit, exceptionRotation, true);
			handler.setEncoding("UTF-8");
			handler.setLevel(Level.ALL);
			// A separate TraceFormatter instance, not the shared FORMATTER, so the xml or simple
			// choice never applies to the exception file.
			handler.setFormatter(new TraceFormatter());
			ERRORS.addHandler(handler);
			ERRORS.setLevel(handler.getLevel());
			ERRORS.setUseParentHandlers(false);
			ERRORS.info("Exception log is initialized");
		} catch (Throwable tt) {
			System.err.println("NanoAgent: Stack Trace Logger Initialization Failed due to an unexpected exception - " + tt.getMessage());
			tt.printStackTrace();
		}
		try {
			File logDir = new File(_logBaseDir);
			System.out.println("BTM Observer - log directory location is " + logDir.getAbsolutePath());
		}
		catch(Exception ignore) {
			System.out.println("BTM Observer - log directory location set to " + _logBaseDir);
		}
	}

	/**
	 * A missing, empty or unparseable value gives defaultValue. Values above maxValue are lowered
	 * to it: for example, a limit of "250" becomes 100, which is 104857600 bytes.
	 */
	private int getPropertyValue(String propertyName, int maxValue, int defaultValue) {
		int retValue = defaultValue;
		try {
			String value = System.getProperty(propertyName);
			if (!StringUtil.isEmpty(value))
				retValue = Integer.parseInt(value);
		}
		catch(Exception ee) {
			System.err.println("NanoAgent: Failed reading system property value for " + propertyName + ". Defaulting to " + retValue + " - " + ee.getMessage());
		}
		if (retValue > maxValue) {
			retValue = maxValue;
			System.err.println("NanoAgent: System property " + propertyName + " is set to its maximum default value: " + retValue);
		}
		return retValue;
	}

	/**
	 * A handler already attached to ROOT makes this a no-op. The previous handler is detached from
	 * ROOT and CONTAINER before it is closed, so no logger keeps writing to a closed handler.
	 * Logger levels follow the new handler's level.
	 */
	public static synchronized void setHandler(Handler handler) {
		if (hasHandler(_traceInstance.ROOT, handler))
			return;

		if (hasHandler(_traceInstance.ROOT, _currentHandler))
			_traceInstance.ROOT.removeHandler(_currentHandler);
		if (_traceInstance.CONTAINER != null && hasHandler(_traceInstance.CONTAINER, _currentHandler))
			_traceInstance.CONTAINER.removeHandler(_currentHandler);
		if (_currentHandler != null)
			_currentHandler.close();
		_traceInstance.ROOT.addHandler(handler);
		_traceInstance.ROOT.setLevel(handler.getLevel());
		if (_traceInstance.CONTAINER != null) {
			_traceInstance.CONTAINER.addHandler(handler);
			_traceInstance.CONTAINER.setLevel(handler.getLevel());
		}
		handler.setFormatter(FORMATTER);
		_currentHandler = handler;
		// Forced reload, because a freshly created handler carries no filter yet, even when the
		// filter file has not changed.
		updateTraceFilter(true);
	}

	/**
	 * Returns the current file handler if the file count and file size match
	 * the current ones, changing the log level if it differs. Otherwise a new
	 * file handler is created and registered as the default one.
	 *
	 * @param level required logging level
	 * @param fileCount required number of log files
	 * @param fileSize required maximum log file size in MB
	 * @return default file handler
	 */
	public static Handler getOrCreateFileLogger(Level level, int fileCount, int fileSize) {

		// Reuse needs both values to match. The level is compared by identity, so any Level other
		// than the current default triggers setLogLevel.
		if ( fileCount == _currentLogRotation && fileSize == _currentLogLimit ) {
			if (level != _defaultLogLevel) {
				setLogLevel(level);
			}
			return _currentHandler;
		}
		else {
			try {
				Handler handler = new FileHandler(_logBaseDir + File.separator + TRACE_FILENAME,
												  MB_BYTES * fileSize, fileCount, true);
				handler.setEncoding("UTF-8");
				handler.setLevel(level);
				setHandler(handler);
				_currentLogLimit = fileSize;
				_currentLogRotation = fileCount;
				return handler;

			} catch (Throwable tt) {
				_traceInstance.ROOT.warning("Failed creating a new log file handler (" + level + ", " + fileSize + " MB, " +
											fileCount + " rotation) - keeping existing log file handler as default one.");
				return _currentHandler;
			}
		}
	}

	public static synchronized void setLogLevel(Level level) {
		// Only levels at or below INFO are applied. For example, FINE (500) is accepted, while
		// WARNING (900) and null are ignored.
		if ((level != null) && (level.intValue() <= Level.INFO.intValue())) {
			_traceInstance.ROOT.log(Level.INFO, "Changing log level from " + _defaultLogLevel + " to " + level);
			_currentHandler.setLevel(level);
			_traceInstance.ROOT.setLevel(level);
			if (_traceInstance.CONTAINER != null)
				_traceInstance.CONTAINER.setLevel(level);
			_defaultLogLevel = level;
		}
	}

	//  if a file to override trace level in custom loggers does not
	//  exist, instruct file handler to use default log level.
	public static synchronized void updateTraceFilter(boolean force) {
		if ( 	StringUtil.isEmpty(_filterConfigFile) == false)
		{
			File file = new File(_filterConfigFile);
			if (	file.exists() == true &&
					(	_filterUpdateTimestamp != file.lastModified() ||
						force == true
					)
				)
			{
				// On success both handler and ROOT go to ALL, so the filter alone decides what is
				// written. The timestamp is only updated on success, so a file that failed to load
				// is tried again on the next call.
				try {
					TraceFilter filter = new TraceFilter();
					TraceConfig tc = new TraceConfig(new FileInputStream(file));
					filter.addDefinitions(tc.getDefinitions());
					_currentHandler.setFilter(filter);
					_currentHandler.setLevel(Level.ALL);
					_traceInstance.ROOT.setLevel(Level.ALL);
					_filterUpdateTimestamp = file.lastModified();
					_currentTraceConfig = tc;
					_traceInstance.ROOT.info("Using trace filter with definitions from " + file.getCanonicalPath());
				}
				catch(Exception ee) {
					_traceInstance.ROOT.info("Cannot access the specified trace filter " + _filterConfigFile + ". No trace filter will be used - " + ee.getMessage());
				}
			}
			else if (file.exists() == false) {
				_currentHandler.setFilter(null);
				_currentHandler.setLevel(_defaultLogLevel);
				_traceInstance.ROOT.setLevel(_defaultLogLevel);
			}
		}
	}

	public static synchronized void statusSnapshotCheck() {
		if (_currentTraceConfig != null && _currentTraceConfig.takeSnapshot() == true) {
			int rotation = _currentTraceConfig.incrementSnapshotRotation();
			// The rotation slot picks the file, so NanoAgentStatus_0.txt and NanoAgentStatus_1.txt
			// are overwritten in turn.
			String filename = _logBaseDir + File.separator + "NanoAgentStatus_" + rotation + ".txt";
			try {
				OutputStream os = new FileOutputStream(filename, false);
				_traceInstance.publish(os);
				os.close();
			}
			catch(Throwable tt) {
				_traceInstance.ROOT.info("Could not create a status snapshot of the observer - " + tt.getMessage());
			}
		}
	}

	static class TraceConfig {
		private Map _tracesDefs											= new HashMap();
		private Level _overrideLevel;
		private int _snapshotFrequency									= -1;
		private int _snapshotRotation									= 2;
		private long _snapshotTimestamp									= 0;
		private int _currentSnapshotRotation							= 0;

		/**
		 * Each line is joined with ';', which loadConfig also treats as a separator, so line
		 * breaks and semicolons are equivalent. A read error leaves the definitions empty.
		 */
		TraceConfig(InputStream stream) {
			BufferedReader br = new BufferedReader(new InputStreamReader(stream));
			StringBuilder sb = new StringBuilder();
			String line = null;
			try {
				while ((line = br.readLine()) != null) {
					sb.append(line)
					  .append(";");
				}
				br.close();
				loadConfig(sb.toString());
			}
			catch(Exception ee) {}
		}

		TraceConfig(String config) {
			loadConfig(config);
		}

		Map getDefinitions() {
			return _tracesDefs;
		}

		/**
		 * -1 means no snapshots. 0 gives exactly one snapshot, then switches to -1. A positive
		 * value N gives one snapshot on the first call, then one each time more than N minutes
		 * have passed; for example, 5 means 300000 ms.
		 */
		boolean takeSnapshot() {
			boolean ret = false;
			if (_snapshotFrequency != -1) {
				if (_snapshotFrequency == 0) {
					_snapshotFrequency = -1;
					ret = true;
				}
				else {
					long curMilli = System.currentTimeMillis();
					if (_snapshotTimestamp == 0) {
						_snapshotTimestamp = curMilli;
						ret = true;
					}
					else if (_snapshotTimestamp + _snapshotFrequency * 60000L < curMilli) {
						_snapshotTimestamp = curMilli;
						ret = true;
					}
				}
			}
			return ret;
		}

		/**
		 * Returns the slot to use, then advances. With rotation 2 the sequence is 0, 1, 0, 1; with
		 * rotation 0 or less it always returns the current value.
		 */
		int incrementSnapshotRotation() {
			int ret = _currentSnapshotRotation;
			if (_snapshotRotation > 0) {
				_currentSnapshotRotation++;
				if (_currentSnapshotRotation == _snapshotRotation)
					_currentSnapshotRotation = 0;
			}
			return ret;
		}

		Level getOverrideLevel() { return _overrideLevel; }

		private void loadConfig(String config) {
			String[] lines = StringUtil.makeArray(config, " ;,\n");
			for (int ii=0; ii<lines.length; ii++) {
				String line = lines[ii].trim();
				if (line.startsWith("#") || line.startsWith("//"))
						continue;
				if (line.startsWith("@") && line.length() > 1) {
					line = line.substring(1);
					if (line.toLowerCase().startsWith("status")) {
						_snapshotFrequency = 0;
						String[] options = StringUtil.makeArray(line, ":");
						if (options.length > 1) {
							try {
								_snapshotFrequency = Integer.parseInt(options[1]);
							}
							catch(NumberFormatException nfe) {
								_snapshotFrequency = -1;
							}
						}
						if (options.length > 2) {
							try {
								_snapshotRotation = Integer.parseInt(options[2]);
							}
							catch(NumberFormatException nfe) {
								_snapshotRotation = 1;
							}
						}
					} else if (line.toLowerCase().startsWith("level")) {
						String[] options = StringUtil.makeArray(line, ":");
						if (options.length > 1) {
							try {
								_overrideLevel = Level.parse(options[1]);
								setLogLevel(_overrideLevel);
							} catch (IllegalArgumentException ee) {} //  failure to parse a string is not fatal
						}
					}
					continue;
				}
				Level level = Level.ALL;
				int pos = line.indexOf(':');
				if (pos != -1) {
					try {
						level = Level.parse(line.substring(0, pos).trim());
					}
					catch(IllegalArgumentException ee) {}	//  failure to parse a string is not fatal
					line = line.substring(pos+1);
					// Only names that come with a level and start with a registered functional
					// area get the com.raldevik.nanoagent. prefix.
					if (startWithFunctionalArea(line))
						line = "com.raldevik.nanoagent." + line;
				}
				_tracesDefs.put(line.trim(), level);
			}
		}
	}

	/**
	 * Return true if the first token of the passed in string
	 * is a registered functional area.
	 */
	private static boolean startWithFunctionalArea(String line) {
		// Both a leading '.' and a missing '.' give false; "x.y" checks "x".
		int pos = line.indexOf('.');
		if (pos > 0) {
			line = line.substring(0, pos).trim();
			return Trace.FunctionalArea.getFunctionalArea(line) != null;
		}
		return false;
	}

	/**
	 * Handlers are compared by identity. A null handler matches nothing, since a Logger holds no
	 * null handlers.
	 */
	private static boolean hasHandler(Logger logger, Handler handler) {
		Handler[] handlers = logger.getHandlers();
		for (int ii=0; ii<handlers.length; ii++) {
			if (handler == handlers[ii])
				return true;
		}
		return false;
	}

	private static void closeHandlers(Logger logger) {
		Handler[] handlers = logger.getHandlers();
		for (int ii=0; ii<handlers.length; ii++) {
			handlers[ii].close();
		}
	}

	public Logger getBootstrap()							{ return _traceInstance.BOOTSTRAP; }

	public Logger getRoot()									{ return _traceInstance.ROOT; }

	/**
	 * Names already under com.raldevik.nanoagent are used as given; "foo" becomes
	 * com.raldevik.nanoagent.foo.
	 */
	public Logger getLogger(String functionalArea) {
		if (functionalArea.startsWith("com.raldevik.nanoagent"))
			return APLogManager.getLogger(functionalArea);
		return APLogManager.getLogger("com.raldevik.nanoagent." + functionalArea);
	}

	public Logger getLogger(String functionalArea, String probe) {
		if (functionalArea.startsWith("com.raldevik.nanoagent"))
			return APLogManager.getLogger(functionalArea + "." + probe);
		return APLogManager.getLogger("com.raldevik.nanoagent." + functionalArea + "." + probe);
	}

	public String getLogBaseDir()							{ return _logBaseDir; }

	public void register(StatusProvider provider) {
		StatusManager.register(provider);
	}

	public StatusReport createReport(String title) {
		return new StatusReportImpl(title);
	}

	public void publish(OutputStream out) {
		StatusManager.publish(out);
	}

	/**
	 * CONTAINER shares ROOT's handler, so closing ROOT's handlers covers it. Handlers are closed
	 * but stay attached.
	 */
	public void close() {
		closeHandlers(BOOTSTRAP);
		closeHandlers(ROOT);
		closeHandlers(ERRORS);
	}
}
