/*
 * Reads parts of an agent configuration DOM in the amf namespace and builds runtime objects from
 * them: message appenders, a file logging Handler, a map of extension properties, extension
 * instances and the measurement update interval. The other methods use getSingleChild to find one
 * named child element. When an appender or extension element has no type attribute, the class
 * named in the element is loaded, instantiated as a configuration handler and registered with the
 * matching factory under the "XML" key, and that class name is then used as the type. The static
 * m_overheadThreadConductor is set through OverheadReportingSetter and read by populateExtProps to
 * start or stop overhead reporting; until it is set, those properties are stored but have no other
 * effect.
 */
package com.raldevik.nanoagent.messaging.configuration;

import com.raldevik.nanoagent.appenders.AsyncAppender;
import com.raldevik.nanoagent.appenders.IMessageAppender;
import com.raldevik.nanoagent.appenders.configuration.AppenderFactory;
import com.raldevik.nanoagent.appenders.configuration.IAppenderConfigurationHandler;
import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.bootstrap.handlers.IOverheadReportingThreadConductor;
import com.raldevik.nanoagent.bootstrap.handlers.IOverheadReportingThreadSetter;
import com.raldevik.nanoagent.configuration.ExtensionNames;
import com.raldevik.nanoagent.extensions.IExtension;
import com.raldevik.nanoagent.extensions.configuration.ExtensionFactory;
import com.raldevik.nanoagent.extensions.configuration.IExtensionConfigurationHandler;
import com.raldevik.nanoagent.measurements.MeasurementManager;
import com.raldevik.nanoagent.utils.TraceImpl;
import com.raldevik.util.StringUtil;
import com.raldevik.util.text.TextManager;
import com.raldevik.util.tracelogging.APLevel;
import com.raldevik.util.xml.DOM;
import com.raldevik.util.xml.deser.ChildIterator;
import com.raldevik.util.xml.deser.DeserializationException;
import com.raldevik.util.xml.deser.DeserializationUtilities;
import com.raldevik.util.xmlaccess.utils.XMLUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Helper class for common agent configuration methods.
 */

public final class XmlAgentConfigurator
{
    // Constants from the nanoagent namespace
    public static final String NAME = "name";
    public static final String TYPE = "type";
    public static final String CLASS = "class";
    public static final String HANDLER_CLASS = "handlerClass";
    public static final String NANO_AGENT_CONFIGURATION = "nanoAgentConfiguration";
    /**
     * Local element and attribute names. Elements are matched in the amf namespace, either through
     * getSingleChild or through getElementsByTagNameNS.
     */
    public static final String APPENDER_LIST = "appenderList";
    public static final String FILTER_LIST = "filterList";
    public static final String PREPROCESSOR_LIST = "preprocessorList";
    public static final String LOGGER = "logger";
    public static final String EXT_PROPS = "extensionProps";
    public static final String EXTENSIONS = "extensions";
    public static final String EXTENSION = "extension";
    public static final String REQUEST_FLOW = "requestFlow";
    public static final String RESPONSE_FLOW = "responseFlow";
    public static final String DISCOVERY_FLOW = "discover";
    public static final String FILTERS = "filters";
    public static final String PREPROCESSORS = "preprocessors";
    public static final String APPENDERS = "appenders";
    public static final String DISCOVERY_PARAMS = "discoveryParameters";
    public static final String APPENDER = "appender";
    public static final String FILTER = "filter";
    public static final String PREPROCESSOR = "preprocessor";
    public static final String LOGFILE = "logFile";
    public static final String LOGFILECOUNT = "logFileCount";
    public static final String LOGFILESIZE = "logFileSize";
    public static final String REF = "ref";
    public static final String COMBINATOR = "combinator";

    public static final String STARTUP_MODE = "startupMode";
    public static final String MGMT_REQUESTED = "managementRequested";
    public static final String MTO_PROCESSING_NEEDED = "mtoProcessingNeeded";
    public static final String DISCOVERY_MODE = "discoveryMode";
    public static final String ENABLE_COMBINE_REQUEST_RESPONSE = "enableCombineRequestResponse";

    public static final String MANAGEDENDPOINTS = "managedEndpoints";

    /**
     * Fallbacks for getLogHandler, used when the logFileSize or logFileCount element is missing or
     * its text is not an integer.
     */
    private static final int DEFAULT_LOG_FILE_SIZE_MB = 10;
    private static final int DEFAULT_FILE_COUNT = 2;

    protected static final Logger logger = Trace.getLogger(Trace.FunctionalArea.CONFIG);
    protected static final TextManager errors = com.raldevik.nanoagent.Package.errors;

    /**
     * Child element and attribute names that createAsyncAppender reads under an appender element.
     */
    private static final String ASYNC_ELEMENT = "asyncConfiguration";
    private static final String QUEUE_LENGTH_ATTRIBUTE = "queueLength";
    private static final String NUM_CONNECTIONS_ATTRIBUTE = "numberOfConnections";
    private static final String NO_LOSS_ATTRIBUTE = "waitOnFullQueue";

    public static final Integer DEFAULT_SIZE_LIMIT = new Integer( 2000 );
    public static final Integer DEFAULT_DEPTH_LIMIT = new Integer( 10 ); // 10 levels

    public static final String SIZE_LIMIT_EXTENSION_PROPERTY = "sizeLimit";
    public static final String DEPTH_LIMIT_EXTENSION_PROPERTY = "depthLimit";
    public static final String ADD_SOAP_ACTION_PROPERTY = "addSoapAction";
    public static final String RELAY = "relay";

    /**
     * Static, so every configurator shares it. While it is null, populateExtProps parses
     * dumpOverheadRecords but never starts or stops reporting.
     */
    public static IOverheadReportingThreadConductor m_overheadThreadConductor = null;
    
    // Receives the conductor used to start and stop overhead reporting
    public static class OverheadReportingSetter implements IOverheadReportingThreadSetter
    {
        /**
         * Writes the shared static field, so the conductor also takes effect for configurators
         * created earlier.
         */
        public void setCallbackThread( IOverheadReportingThreadConductor cbt )
        {
            m_overheadThreadConductor = cbt;
        }
    }
    
    /**
     * Gets a single child element from the parent based on the childName
     * @param parent The parent element to search
     * @param childName The name of the child element.
     * @return Element representing the child or null if it doesn't exist.
     */
    public Element getSingleChild(Element parent, String childName)
    {
        // The iterator's get returns the current element, or null once no elements remain, and
        // consume moves to the next one. The loop returns the first match, so any later sibling
        // with the same name is ignored.
        final ChildIterator children = new ChildIterator(parent);
        while ( true )
        {
            final Element element = children.get();
            if ( null == element ) break;
            if (DeserializationUtilities.isExpected(element,
                "http://namespace.raldevik.com/amf", childName, false))
                return element;
            children.consume();
        }

        return null;
    }

    /**
     * Initialize the appenders in the list of appenders.
     *
     * @return a Map of references to initialized appenders keyed by their name
     * @param element the appenderList element
     */
    public Map initializeAppenderList(Element element)
    {
        final Map appenders = new HashMap();
        // getElementsByTagNameNS searches all descendants, not only direct children. An appender
        // element nested at any depth under appenderList is therefore included.
        final NodeList appenderElements = element.getElementsByTagNameNS("http://namespace.raldevik.com/amf", APPENDER);
        for ( int i = 0; i < appenderElements.getLength(); i++ )
        {
            final Element appender = (Element)appenderElements.item(i);
            // If an appender has no name attribute, DOM getAttribute returns "" and "" becomes its
            // key. When two appenders share a name, both are created but only the later one stays
            // in the map.
            final String appenderName = appender.getAttribute(NAME);
            final IMessageAppender messageAppender = getAppender(appender);
            appenders.put(appenderName, messageAppender);
        }

        return appenders;
    }

    /**
     * Returns an Appender from an appender element.
     * @return An Appender
     * @param appenderElement the appender element
     */
    public IMessageAppender getAppender(Element appenderElement)
    {
        // The type attribute takes precedence. The class attribute is consulted only when type is
        // absent, which DOM reports as "".
        String type = appenderElement.getAttribute(TYPE);
        final AppenderFactory factory = AppenderFactory.getFactory();
        if ( null == type || type.equals("") )
        {
            final String name = appenderElement.getAttribute(CLASS);
            if ( name == null || name.equals("") )
            {
                throw new DeserializationException(errors.getTextStrict("typeAttributeInAppenderMissing"));
            }

            try
            {
                // The class needs an accessible no-argument constructor and must implement
                // IAppenderConfigurationHandler. A failed cast throws ClassCastException, which
                // these catch clauses do not cover.
                final Class appenderClass = Class.forName(name);
                final IAppenderConfigurationHandler handler = (IAppenderConfigurationHandler) appenderClass.newInstance();
                // The handler is registered under its own class name, and type is then set to that
                // name so createAppender below can find it. The handler is registered again each
                // time an element names the same class.
                factory.registerAppenderConfigurationHandler("XML",
                    name, handler);
                type = name;
            }
            catch (InstantiationException instantiationException)
            {
                throw new IllegalArgumentException(errors.getTextStrict(
                    "appenderInstantiationException", name));
            }
            catch (IllegalAccessException illegalAccessException)
            {
                throw new IllegalArgumentException(errors.getTextStrict(
                    "invalidAccessToAppenderClass", name));
            }
            catch (ClassNotFoundException cnfe)
            {
                throw new IllegalArgumentException(errors.getTextStrict(
                    "invalidClass", name));
            }
        }

        // The factory receives the whole appender element through this map. The same map is passed
        // on every connection call below.
        final Map properties = new HashMap();
        properties.put("APPENDER_ELEMENT", appenderElement);
        IMessageAppender appender;
        // Set initial Appender parameters based on config file
        final Element asyncConfig = getSingleChild( appenderElement, ASYNC_ELEMENT );
        // With an asyncConfiguration child, one inner appender per connection is built from the
        // same element, and the AsyncAppender that holds them is returned in their place. For
        // example, numberOfConnections="3" means three createAppender calls. With 0 or a negative
        // count, the loop does not run and the wrapper holds no inner appenders.
        if ( asyncConfig != null )
        {
            AsyncAppender asyncAppender = createAsyncAppender(asyncConfig);
            int numCons = asyncAppender.getNumberOfConnections();
            for ( int i = 0; i < numCons; i++ )
            {
                appender = factory.createAppender("XML",
                    type, properties);

                // Add an individual appender for the Async Connection
                asyncAppender.addAppender(appender);
            }
            appender = asyncAppender;
        }
        else
        {
            appender = factory.createAppender("XML",
                type, properties);
        }
        return appender;
    }


    private AsyncAppender createAsyncAppender( Element asyncConfig )
    {
        AsyncAppender asyncAppender = new AsyncAppender();
        // Example: queueLength "5" is raised to 10 with a warning, while "50" is kept. A value
        // that fails Integer.parseInt, including a null string, falls back to
        // AsyncAppender.DEFAULT_QUEUE_LENGTH.
        String queueLengthStr = DOM.getAttr(asyncConfig, null, QUEUE_LENGTH_ATTRIBUTE);
        try
        {
            int queueLength = Integer.parseInt(queueLengthStr);
            if ( queueLength > 9 )
            {
                asyncAppender.setAsyncQueueLength(queueLength);
            }
            else
            {
                asyncAppender.setAsyncQueueLength(10);
                logger.log( Level.WARNING, "The minimum queueLength should be " +  
                                           "10 but got " + queueLengthStr + ". " +
                                           "Defaulting to 10");
            } 
        }
        catch ( NumberFormatException nfe )
        {
            logger.log( Level.WARNING, "The queueLength value could not be " + 
                                       "parsed as a valid value : " + queueLengthStr + ". "+
                                       "Defaulting to " + AsyncAppender.DEFAULT_QUEUE_LENGTH );
            asyncAppender.setAsyncQueueLength( AsyncAppender.DEFAULT_QUEUE_LENGTH );
        }

        String numConnectionsStr = DOM.getAttr(asyncConfig, null, NUM_CONNECTIONS_ATTRIBUTE);
        try
        {
            // The connection count is passed on as parsed, with no range check here. Only a value
            // that cannot be parsed falls back to the default.
            int numConnections = Integer.parseInt(numConnectionsStr);
            asyncAppender.setNumberOfConnections(numConnections);
        }
        catch ( NumberFormatException nfe )
        {
            logger.log( Level.WARNING, "The number of connections could not " +
                                       "be parsed as a valid value : " + numConnectionsStr + ". "+
                                       "Defaulting to " + AsyncAppender.DEFAULT_NUM_CONNECTIONS );
            asyncAppender.setNumberOfConnections( AsyncAppender.DEFAULT_NUM_CONNECTIONS );
        }

        String lossStr = DOM.getAttr(asyncConfig, null, NO_LOSS_ATTRIBUTE);
        // Boolean.valueOf is true only for "true" in any letter case. A missing or other value
        // gives false, so waiting on a full queue stays off unless it is requested exactly.
        Boolean wait = Boolean.valueOf(lossStr);
        asyncAppender.setNoLoss(wait);

        // The level check skips building the argument array when INFO messages would be discarded
        // anyway.
        if ( logger.isLoggable( Level.INFO ))
        {
            Object[] args = { 
                              String.valueOf(asyncAppender.getAsyncQueueLength()), 
                              String.valueOf(asyncAppender.getNumberOfConnections()),
                              asyncAppender.getNoLoss() ? Boolean.TRUE : Boolean.FALSE
                            };
            logger.log( Level.INFO, "Async Appender: queueSize={0}, " +
                                    "numConnections={1}, waitOnFullQueue={2}",
                                    args );
        }

        return asyncAppender;
    }

    /**
     * Returns logging Handler based on the logger Element in the DOM
     * @return A Handler
     * @param loggerElement The top-level config file element that contains log config info.
     * @param logDirBaseName if not null, base name of a specified log file.
     */
    public Handler getLogHandler(Element loggerElement, final String logDirBaseName)
    {
        // Without a logger element no file logger is created, and the caller receives null as its
        // handler.
        if (loggerElement != null)
        {
            final String levelS = DOM.getAttr(loggerElement, null, "level");
            Level level = null;
            // If the level attribute is absent, level stays null and is passed as null to
            // getOrCreateFileLogger. A string that APLevel cannot parse becomes INFO.
            if (levelS != null)
            {
                try
                {
                    level = APLevel.parse(levelS);
                }
                catch (Exception e)
                {
                    // Bad level string. Default to INFO - put message to log about the bad string
                    level = Level.INFO;
                    logger.log(Level.WARNING,
                        "Configuration specified a wrong level string ('" + levelS +
                        "') - defaulting to INFO.");
                }
            }

            // Example: <logFileCount>5</logFileCount> gives 5, while "five" or a missing element
            // gives 2. Each fallback logs a warning, and the value is not range-checked.
            int fileCount = DEFAULT_FILE_COUNT;
            final Element logFileCountElement = getSingleChild(loggerElement, LOGFILECOUNT);
            if ( logFileCountElement != null)
            {
                final String logFileCount = XMLUtils.getNodeString( logFileCountElement );
                try
                {
                    fileCount = Integer.parseInt( logFileCount );
                }
                catch ( NumberFormatException nfe )
                {
                    logger.log(Level.WARNING, "Could not parse logFileCount, using a default value of " + DEFAULT_FILE_COUNT );
                    fileCount = DEFAULT_FILE_COUNT;
                }
            }
            else
            {
                logger.warning("Configuration did not specify logFileCount, using a default value of " + DEFAULT_FILE_COUNT );
            }

            // The logFileSize fallback follows the same pattern as the count. The value goes to
            // getOrCreateFileLogger as an integer, and the constant name suggests megabytes.
            int fileSize = DEFAULT_LOG_FILE_SIZE_MB;
            final Element logFileSizeElement = getSingleChild( loggerElement, LOGFILESIZE );
            if ( logFileSizeElement != null )
            {
                final String logFileSize = XMLUtils.getNodeString( logFileSizeElement );
                try
                {
                    fileSize = Integer.parseInt( logFileSize );
                }
                catch ( NumberFormatException nfe )
                {
                    logger.log(Level.WARNING, "Could not parse logFileSize, using a default value of " + DEFAULT_LOG_FILE_SIZE_MB );
                    fileSize = DEFAULT_LOG_FILE_SIZE_MB;
                }
            }
            else
            {
                logger.warning("Configuration did not specify logFileSize, using a default value of "+ DEFAULT_LOG_FILE_SIZE_MB );
            }

            // The level, count and size go to TraceImpl.getOrCreateFileLogger, which returns the
            // handler.
            return TraceImpl.getOrCreateFileLogger( level, fileCount, fileSize);
        }

        return null;
    }

    /**
     * Deserializes the extension properties from the DOM element.
     *
     * @param element - the DOM element representing the extension
     *                          properties
     * @param extensionProps - ref to extension properties collection
     * @throw DeserializationException if the extension properties are improperly configured.
     */
    @SuppressWarnings({"unchecked"})
    public void populateExtProps( final Element element, final Map extensionProps )
    {
        // Only the last property whose name ends in dumpOverheadRecords sets these flags. If there
        // is no such property, both enableMetrics and disableMetrics stay false and the conductor
        // is left untouched.
        boolean enableMetrics = false;
        boolean enableMetricsToMonitor = false;
        boolean disableMetrics = false;
        // Reporting is started or stopped only where the properties name dumpOverheadRecords.
        if (element != null && extensionProps != null)
        {
            // Property elements are collected from all descendants of extensionProps, not only its
            // direct children.
            final NodeList propertyElements = element.getElementsByTagNameNS("http://namespace.raldevik.com/amf", "property");
            for (int i = 0; i < propertyElements.getLength(); i++)
            {
                final Element propertyElement = (Element)propertyElements.item(i);
                if ( propertyElement != null )
                {
                    final String name = propertyElement.getAttribute("name");
                    final String value = propertyElement.getAttribute("value");
                    // A missing name aborts parsing with DeserializationException. A missing value
                    // reads as "" and is accepted. All values are stored as strings, and a
                    // repeated name overwrites the earlier value.
                    if ( StringUtil.isEmpty(name) || value == null)
                    {
                        throw new DeserializationException(errors.getTextStrict("errorExtensionProperties"));
                    }
                    extensionProps.put(name, value);

                    // special-case to turn on/off overhead reporting
                    if ( name.endsWith( "dumpOverheadRecords" ))
                    {
                        // Example: "monitor" sets both enable flags, "true" enables reporting
                        // without monitor mode, and "false" or any other text sets disableMetrics.
                        enableMetricsToMonitor = value.equalsIgnoreCase("monitor");
                        enableMetrics = Boolean.parseBoolean( value ) || enableMetricsToMonitor;
                        disableMetrics = !enableMetrics;
                    }
                }
            }
        }

        // The conductor is called once per call, after all properties are read. It is not called
        // once per property.
        if ( m_overheadThreadConductor != null )
        {
            if ( enableMetrics )
            {
                m_overheadThreadConductor.startOverheadReportingThread(enableMetricsToMonitor);
            }
            else if ( disableMetrics )
            {
                m_overheadThreadConductor.stopOverheadReportingThread();
            }
        }
    }

    /**
     * Internal method that deserializes the extensions
     *
     * @param element a reference to the extensions element
     * @param extensions a reference to the extension collection
     * @throw DeserializationException if the extension is improperly configured.
     */
    @SuppressWarnings({"unchecked"})
    public void populateExtensions(final Element element, final Map extensions)
    {
        // The factory is fetched before the null checks. With a null element or a null map,
        // nothing is created.
        final ExtensionFactory factory = ExtensionFactory.getFactory();
        if ( element != null && extensions != null )
        {
            final NodeList extElements = element.getElementsByTagNameNS("http://namespace.raldevik.com/amf", EXTENSION);
            for (int i = 0; i < extElements.getLength(); i++)
            {
                final Element extensionElement = (Element)extElements.item(i);
                String type = extensionElement.getAttribute(TYPE);
                // The type attribute comes first, then handlerClass, then class. Whitespace-only
                // values count as missing because they are trimmed before the check.
                if ( null == type || type.trim().equals(""))
                {
                    String className = extensionElement.getAttribute(HANDLER_CLASS);
                    className = (className == null || className.trim().length() == 0) ? extensionElement.getAttribute(CLASS) : className;
                    if ( className == null || className.trim().length() == 0)
                    {
                        throw new DeserializationException(errors.getTextStrict("typeAttributeInExtensionMissing"));
                    }

                    try
                    {
                        // Any failure while loading, instantiating or casting the handler becomes
                        // a DeserializationException. Appender failures become
                        // IllegalArgumentException instead.
                        final Class extensionClass = Class.forName(className);
                        final IExtensionConfigurationHandler handler = (IExtensionConfigurationHandler) extensionClass.newInstance();

                        factory.registerExtensionConfigurationHandler("XML", className, handler);
                        type = className;
                    }
                    catch (Exception e)
                    {
                        throw new DeserializationException(errors.getTextStrict("invalidClass", className), e);
                    }
                }

                // The name is checked only after the class is loaded and registered. A class-only
                // element without a name therefore still registers its handler before the
                // exception is thrown.
                final String name = extensionElement.getAttribute(NAME);
                if ( name == null || "".equals(name))
                {
                    throw new DeserializationException(errors.getTextStrict("nameAttributeInExtensionrMissing"));
                }

                // Only the first child element is handed to the factory as the extension's
                // configuration. A later extension with the same name replaces the earlier entry
                // in the map.
                final Element extensionConfig = DOM.getFirstChildElement( extensionElement );
                final Map properties = new HashMap();
                properties.put("EXTENSION_CONFIG_ELEMENT", extensionConfig);
                final IExtension extension = factory.createExtension("XML", type, properties);
                extensions.put(name, extension);
            }
        }
    }

    /**
     * Configures the thread that periodically updates specific measurements collected by the 
     * MeasurementManager.
     * @param extensionProps a Map representing specific extension properties retrieved from a configuration file.
     * @param owner If not null, the owner whose measurement thread is configured instead of the global one.
     */
    public void configureMeasurements( Map extensionProps, PolicyAgentConfigurationHandler.PolicyAgentConfigurationOwner owner )
    {
        if ( extensionProps != null )
        {
            // The interval is read from the extension properties as a string. Integer.valueOf
            // throws NumberFormatException for non-numeric text, and this method does not catch
            // it.
            final String interval = (String)extensionProps.get( ExtensionNames.MEASUREMENTUPDATEINTERVAL.toString() );
            if ( interval != null )
            {
                int i = Integer.valueOf( interval );
                // Zero or negative intervals are rejected. For example, "30" is passed on as 30,
                // while "0" throws DeserializationException.
                if ( i <= 0 )
                {
                    throw new DeserializationException( errors.getTextStrict("illegal-value-attribute",
                        new Object[]{ ExtensionNames.MEASUREMENTUPDATEINTERVAL, interval } ) );
                }

                // With no owner, the global MeasurementManager thread is configured. With an
                // owner, only that owner's measurement thread changes.
                if ( owner == null )
                {
                    MeasurementManager.getInstance().configMeasurementThread(i);                 
                }
                else
                {
                    // sim agent case
                    owner.configMeasurementThread(i);   
                }

            }
        }
    }

}
