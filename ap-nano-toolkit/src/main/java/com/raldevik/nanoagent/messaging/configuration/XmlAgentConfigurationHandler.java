package com.raldevik.nanoagent.messaging.configuration;

import com.raldevik.nanoagent.appenders.IMessageAppender;
import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.util.Resources;
import com.raldevik.util.StringUtil;
import com.raldevik.util.UTCDate;
import com.raldevik.util.text.TextManager;
import com.raldevik.util.xml.deser.DeserializationException;
import com.raldevik.util.xmlaccess.DocumentInstance;
import com.raldevik.util.xmlaccess.DocumentInstanceFactory;
import com.raldevik.util.xmlaccess.ParserFeatures;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The purpose of this class is to retrieve from the Nano Agent
 * configuration the appenders, logger, extension properties and
 * extensions
 */

public class XmlAgentConfigurationHandler implements IAgentConfigurationHandler
{
    protected static final String CONFIG_NAME_ATTRIBUTE = "name";

    protected static final String CLASS_NAME = XmlAgentConfigurationHandler.class.getName();
    protected static final Logger logger = Trace.getLogger(Trace.FunctionalArea.CONFIG);
    protected static final TextManager errors = com.raldevik.nanoagent.Package.errors;

    private static final String DEFAULT_CONFIG_FILENAME = "nanoagent.configuration";

    protected final Map xmlCompositeConfigsMap = new HashMap();

    // Empty constructor
    public XmlAgentConfigurationHandler()
    {
    }

    /**
     * Parse the configuration file to get the configuration
     * information for the Nano Agent.
     *
     * If the name is not found, this will try the second parameter
     *
     * @return the information parsed from the configuration file.
     * @param properties a Map of properties
     * @throw ConfigurationException if there is a parsing error.
     */
    @SuppressWarnings({"unchecked", "boxing"})
    public AgentConfigurationBase handleConfiguration( final Map properties ) throws ConfigurationException
    {
        // Both keys must be present, but their values may be null. A null CONFIG_FILE loads the
        // default resource, and a null CONFIG_NAME simply matches nothing. This check and the one
        // for a missing element both throw IllegalArgumentException before the try block, so
        // neither is wrapped in a ConfigurationException.
        if ( null == properties || !properties.containsKey( "CONFIG_FILE" ) || !properties.containsKey( "CONFIG_NAME" ) )
        {
            throw new IllegalArgumentException( errors.getTextStrict( "nullArgument", "properties" ) );
        }

        // determine configuration to use
        final String configFilePath = (String)properties.get( "CONFIG_FILE" );
        // Each file is parsed once per handler instance and cached by its path. Later calls with
        // the same path reuse the cached elements, appenders and log handler, and never re-read
        // the file. HashMap accepts a null key, so the default resource is cached under null.
        XmlCompositeConfiguration xmlCompositeConfiguration = (XmlCompositeConfiguration)xmlCompositeConfigsMap.get( configFilePath );
        if ( xmlCompositeConfiguration == null )
        {
            xmlCompositeConfiguration = getXmlCompositeConfiguration( configFilePath );
            xmlCompositeConfigsMap.put( configFilePath, xmlCompositeConfiguration );
        }

        final Map configElementsMap = xmlCompositeConfiguration.agentConfigElements;

        Element agentConfigElement = null;
        final String configName = (String)properties.get( "CONFIG_NAME" );
        agentConfigElement = (Element)configElementsMap.get( configName );

        final String altConfigName = (String)properties.get( "CONFIG_NAME_ALT" );

        // The alternate name is tried only when the primary name finds nothing and the alternate
        // is non-empty.
        if ( agentConfigElement == null && !StringUtil.isEmpty( altConfigName ) )
        {
            agentConfigElement = (Element)configElementsMap.get( altConfigName );
        }

        if ( agentConfigElement == null )
        {
            throw new IllegalArgumentException( "Config Element named " + configName + " could not be found.  Also tried: " + altConfigName );
        }

        final String name = agentConfigElement.getAttribute( CONFIG_NAME_ATTRIBUTE );
        final XmlAgentConfiguration xmlConfig = new XmlAgentConfiguration( name );
        // Global appenders and the log handler are passed by reference, so every agent
        // configuration from the same file shares the same instances. That is why parse marks the
        // appenders as shared.
        xmlConfig.setGlobalAppenders( xmlCompositeConfiguration.globalAppenders );

        xmlConfig.setLogHandler( xmlCompositeConfiguration.logHandler );
        // The property and extension maps are copied for each call, so one configuration adding or
        // removing entries leaves the cached composite unchanged. The copy is shallow, so the
        // extension objects themselves are still shared.
        xmlConfig.setExtProps( new HashMap( xmlCompositeConfiguration.extensionProps ) );
        xmlConfig.setExtensions( new HashMap( xmlCompositeConfiguration.extensions ) );
        xmlConfig.setModelConfiguration( xmlCompositeConfiguration.getModelConfiguration() );
        try
        {
            // Both failure types from configure are reported as invalid configuration XML, with
            // the cause kept.
            xmlConfig.configure( agentConfigElement );
            return xmlConfig;
        }
        catch ( final DeserializationException xe )
        {
            throw new ConfigurationException( errors.getTextStrict( "invalidConfigurationXml" ), xe );
        }
        catch ( final IllegalArgumentException iae )
        {
            throw new ConfigurationException( errors.getTextStrict( "invalidConfigurationXml" ), iae );
        }
    }

    /**
     * Given the path to the configuration file, returns an instance of
     * XmlCompositeConfiguration.
     *
     * @return An XmlCompositeConfiguration instance which holds information
     *         shared among configurations defined in the configuration file.
     * @param configFilePath The path to the configuration file, or null to load the default resource.
     * @throw ConfigurationException if a parsing error occurs.
     */
    private XmlCompositeConfiguration getXmlCompositeConfiguration(final String configFilePath) throws ConfigurationException
    {
        DocumentInstance xmlDocument = null;
        InputStream inputStream = null;

        try
        {
            // With no path, the document comes from the class-path resource
            // "nanoagent.configuration", looked up relative to this class.
            if ( configFilePath != null )
            {
                inputStream = new FileInputStream( configFilePath );
            }
            else
            {
                inputStream = Resources.getResourceAsStream( DEFAULT_CONFIG_FILENAME, getClass() );
                if ( null == inputStream )
                {
                    // This exception is neither a SAXException nor an IOException, so it passes
                    // through the catch blocks below unchanged.
                    throw new ConfigurationException( errors.getTextStrict( "configFileNotFound", DEFAULT_CONFIG_FILENAME ) );
                }

            }

            final InputSource is = new InputSource( inputStream );

            // No encoding was set on the InputSource, so is.getEncoding() is null here, and the
            // parser decides how the bytes are decoded from the document itself.
            xmlDocument = DocumentInstanceFactory.create( is, is.getEncoding(), false, ParserFeatures.AP_INCREMENTAL );

            // xmlDocument is non-null here because every failure above throws.
            final Element element = xmlDocument.getDOM().getDocumentElement();

            return parse( element );
        }
        catch ( final SAXException se )
        {
            throw new ConfigurationException( errors.getTextStrict( "invalidConfigurationXml" ), se );
        }
        catch ( final IOException e )
        {
            throw new ConfigurationException( errors.getTextStrict("invalidConfigurationXml"), e );
        }
        finally
        {
            if ( inputStream != null )
            {
                try
                {
                    inputStream.close();
                }
                catch ( final IOException ignored )
                {
                }
            }
        }
    }

    /**
     * Parses the configuration file re-using existing values for some entities
     * if they have not been updated.
     *
     * @param element A reference to the DOM element which represents the top level node in the file.
     * @return Returns an instance of an XmlCompositeConfiguration which contains entities shared across
     *         configurations defined in the XML document.
     */
    @SuppressWarnings({"unchecked", "boxing"})
    protected XmlCompositeConfiguration parse(final Element element)
    {
        final XmlCompositeConfiguration xmlCompositeConfiguration = new XmlCompositeConfiguration( element );
        final XmlAgentConfigurator xmlConfigurator = new XmlAgentConfigurator();

        // This search covers all descendants, not only direct children. Configurations are keyed
        // by their name attribute; with duplicate names the later element wins, and an element
        // without a name is stored under the empty string.
        final NodeList agentConfigs = element.getElementsByTagNameNS("http://namespace.raldevik.com/amf", "nanoAgentConfiguration");
        if (agentConfigs != null)
        {
            final int count = agentConfigs.getLength();
            for (int i = 0; i < count; i++)
            {
                final Element agentConfigElement = (Element)agentConfigs.item(i);
                final String name = agentConfigElement.getAttribute( XmlAgentConfigurator.NAME );
                xmlCompositeConfiguration.agentConfigElements.put(name, agentConfigElement);
            }
        }

        final Element appenderList = xmlConfigurator.getSingleChild( element, XmlAgentConfigurator.APPENDER_LIST );
        if ( appenderList != null )
        {
            xmlCompositeConfiguration.globalAppenders = xmlConfigurator.initializeAppenderList(appenderList);

            final Iterator iterator = xmlCompositeConfiguration.globalAppenders.values().iterator();
            while (iterator.hasNext())
            {
                final IMessageAppender appender = (IMessageAppender)iterator.next();
                appender.setShared( true );
            }
        }

        // Create the logging Handler
        final Element loggerElement = xmlConfigurator.getSingleChild( element, XmlAgentConfigurator.LOGGER );
        // When the file has no logger element, loggerElement is null and the shared handler is
        // null.
        xmlCompositeConfiguration.logHandler = xmlConfigurator.getLogHandler(loggerElement, getLogDirBaseName());

        final Element extPropElement = xmlConfigurator.getSingleChild(element, XmlAgentConfigurator.EXT_PROPS );
        // Extension properties must be filled in before configureMeasurements, which reads the
        // update interval from this map.
        xmlConfigurator.populateExtProps( extPropElement, xmlCompositeConfiguration.extensionProps );

        PolicyAgentConfigurationHandler.PolicyAgentConfigurationOwner simulator = null;
        if ( this instanceof PolicyAgentConfigurationHandler )
        {
            // for the case when we are initializing a config from the PolicyRuntime, we need to
            // configure local measurements instead of global ones.
            simulator = ((PolicyAgentConfigurationHandler)this).getOwner();
        }
        xmlConfigurator.configureMeasurements( xmlCompositeConfiguration.extensionProps, simulator );

        final Element extElement = xmlConfigurator.getSingleChild(element, XmlAgentConfigurator.EXTENSIONS );
        xmlConfigurator.populateExtensions( extElement, xmlCompositeConfiguration.extensions );

        return xmlCompositeConfiguration;
    }

    /**
     * Subclasses override this method to control the base name of a log file for any logger
     * defined in the configuration file.
     *
     * @return If not null, the base name of a log file.  Otherwise, a default value.
     */
    protected String getLogDirBaseName()
    {
        // Returning null lets the log handler use its default base name.
        return null;
    }

    /**
     * Class to represent configuration information which is shared amongst agent configurations.
     * For example, all agents configurations defined in a configuration XML have the same logger.
     */
    protected class XmlCompositeConfiguration
    {
        Map globalAppenders = new HashMap();
        Map agentConfigElements = new HashMap();
        Handler logHandler = null;
        Map extensionProps = new HashMap();
        Map extensions = new HashMap();
        Element docElement;
        long lastUpdated; 
        private ModelConfiguration m_modelConfig;
        String configurationName;
        String configScope;

        public XmlCompositeConfiguration(final Element documentElement)
        {
            this.docElement = documentElement;
            // A missing or non-numeric lastUpdated attribute leaves the value at 0. Zero or a
            // negative value skips the policy logging below.
            String ts = docElement.getAttribute("lastUpdated");
            try {
            	if (!StringUtil.isEmpty(ts))
            		lastUpdated = Long.valueOf(ts);
            }
            catch (NumberFormatException n) {
            	System.err.println("Error parsing timestamp " + ts + " on observer configuration: " + n.getMessage());
            }
        	if (lastUpdated>0) {
        		configurationName = docElement.getAttribute("policyName");
        		String policyID = docElement.getAttribute("policyID"); 
        		logger.log(Level.INFO,"Parsing configuration '"+configurationName+"' from policy ID '"+policyID+"'");
        		logger.log(Level.INFO,"Configuration update time is "+UTCDate.formatUTCDate(lastUpdated)+"  ["+lastUpdated+"]");
        	}
        }
        
        public long getLastUpdated() {
			return lastUpdated;
		}
        
        IModelConfiguration getModelConfiguration() {
        	return m_modelConfig;
        }
        
        public Element getDocElement() {
        	return docElement;
        }
        
    }
}
