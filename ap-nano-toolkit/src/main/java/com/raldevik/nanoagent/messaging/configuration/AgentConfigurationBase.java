/*
 * Holds the state one agent needs at runtime: filter, preprocessor and appender maps keyed by
 * Flow, startup and discovery modes, extension properties, and a map of managed endpoints keyed by
 * AuthorityFreeURL. The endpoint map starts null, and initializeManagedEndpointList must create it
 * before addManagedEndpoint has any effect. Each addition copies the map and swaps in the copy, so
 * getManagedEndpoint reads it without locking. The collecting methods combine the discovery mode
 * with each endpoint's OnOff and MeasurementMode settings to decide what to observe. Message ids
 * come from a counter shared by all instances in the JVM, and shutdown stops each appender
 * container.
 */
package com.raldevik.nanoagent.messaging.configuration;

import com.raldevik.container.ContainerNotReadyException;
import com.raldevik.nanoagent.appenders.IAppenderContainer;
import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.configuration.IManagedEndpoint;
import com.raldevik.nanoagent.configuration.MeasurementMode;
import com.raldevik.nanoagent.configuration.OnOff;
import com.raldevik.nanoagent.discovery.IDiscovery;
import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.nanoagent.messaging.configuration.summary.ISummaryConfiguration;
import com.raldevik.nanoagent.messaging.configuration.summary.SummaryConfigurationFactory;
import com.raldevik.nanoagent.messaging.core.exception.InitializationException;
import com.raldevik.nanoagent.utils.TraceImpl;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.util.RaldeVikBuild;
import com.raldevik.util.AuthorityFreeURL;
import com.raldevik.util.ObjectUtil;
import com.raldevik.util.UUID;
import com.raldevik.util.text.TextManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * All info needed to run agent
 *
 * @exclude - not public yet
 */
public abstract class AgentConfigurationBase
{
    protected static final Logger logger = Trace.getLogger(Trace.FunctionalArea.PROCESSING);
    protected static final TextManager errors = com.raldevik.nanoagent.Package.errors;

    /**
     * Static, so the startup messages in initLogger are written by the first configuration whose
     * initLogger runs with a handler set, not once per configuration.
     */
    private static boolean systemInited = false;

    protected String name;
    protected Mode startupMode = Mode.ON;
    /**
     * Null means dynamic discovery is off, and collectingMessagesFor then reports every endpoint
     * as collected.
     */
    protected Mode discoveryMode = null;
    protected boolean managementRequested = true;
    protected boolean mtoProcessingNeeded = true; // default to on

    protected boolean enableCombineRequestResponse = true;

    protected Map filters = new HashMap();
    protected Map preprocessors = new HashMap();
    protected Map appenders = new HashMap();
    /**
     * Null until initializeManagedEndpointList runs. After that this class only replaces it with a
     * new map and never changes it in place.
     */
    protected Map managedEndpointList;
    protected IDiscovery discovery = null;
    protected Handler logHandler;

    protected Map extensionProps = new HashMap();

    protected Map extensions = new HashMap();

    private IModelConfiguration m_modelConfiguration;

    private ISummaryConfiguration jdbcSummaryConfiguration;

    private String configurationName;

    protected AgentConfigurationBase(String name)
    {
        if (null == name)
        {
            // The name must not be null; it is also passed to the summary configuration factory.
            throw new IllegalArgumentException(errors.getTextStrict("nullArgument", "name"));
        }

        this.name = name;
    }

    /**
     * Initialize the logger and this class for execution.
     * This method must be called before the configuration is used.
     * @throws com.raldevik.nanoagent.messaging.core.exception.InitializationException
     * @exclude
     */
    public void initLogger() throws InitializationException
    {

        // Does nothing when no handler was set through setLogHandler, and that includes skipping
        // the one-time startup messages.
        if (logHandler != null)
        {
            TraceImpl.setHandler(logHandler);
            // only log start messages once per client VM
            if (!systemInited)
            {
                systemInited = true;
                Logger initLogger = Trace.getLogger(Trace.FunctionalArea.CONFIG);
                initLogger.log(Level.INFO, "Initializing Observer Runtime");
                initLogger.log(Level.INFO, RaldeVikBuild.getFullBuildString());

                try
                {
                    initLogger.log(Level.INFO, "Container baseAddress=" + Utils.getBaseAddress());
                }
                catch (ContainerNotReadyException ce)
                {
                    initLogger.log(Level.INFO, "Container baseAddress=not ready yet");
                    if (initLogger.isLoggable(Level.FINE))
                    {
                        initLogger.log(Level.FINE, "Failed to get container information", ce);
                    }
                }
            }
        }
    }

    public String getName()
    {
        return name;
    }

    public Mode getStartupMode()
    {
        return startupMode;
    }

    public Mode getDiscoveryMode()
    {
        return discoveryMode;
    }

    public List getFilters(Flow flow)
    {
        // Returns the stored list, not a copy, or null when no list is mapped for the flow.
        return (List) filters.get(flow);
    }

    public List getPreprocessors(Flow flow)
    {
        List preprocessorList = (List) preprocessors.get(flow);
        // Returns a copy, so callers can change it without affecting the configuration. A list
        // must be mapped for the flow, because the ArrayList copy constructor throws
        // NullPointerException on null.
        return new ArrayList(preprocessorList);
    }

    public IAppenderContainer getAppenderContainer(Flow flow)
    {
        return (IAppenderContainer) appenders.get(flow);
    }

    public void setLogHandler(Handler logHandler)
    {
        this.logHandler = logHandler;
    }

    /**
     * @exclude
     */
    public void setExtProps(Map extensionProps)
    {
        this.extensionProps = extensionProps;
    }

    public IDiscovery getDiscoveryObject()
    {
        return discovery;
    }

    public boolean getManagementRequested()
    {
        return managementRequested;
    }

    public boolean getMtoProcessingNeeded()
    {
        return mtoProcessingNeeded;
    }

    public boolean getEnableCombineRequestResponse()
    {
        return enableCombineRequestResponse;
    }

    public void setEnableCombineRequestResponse(boolean enableIt)
    {
        enableCombineRequestResponse = enableIt;
    }

    /**
     * @exclude - not public yet
     */
    public ISummaryConfiguration getJdbcSummaryConfiguration()
    {
        // Built on first call from the name and the extension properties of that moment, then
        // cached; later changes to the extension properties do not affect it.
        if (jdbcSummaryConfiguration == null)
        {
            jdbcSummaryConfiguration = SummaryConfigurationFactory.createConfiguration(getName(), extensionProps);
        }
        return jdbcSummaryConfiguration;
    }

    // message id counter, shared by all configurations in this VM
    private static long next_message_id = 1;
    /**
     * Serves only as the lock guarding next_message_id.
     */
    private static Long idSync = new Long(0);


    /**
     * @exclude - not public yet
     */
    public String getNextMessageId(DetectionMode mode)
    {
        // Only the increment is locked, because the prefix and suffix need no shared state. For
        // example, with mode SERVER and the counter at 7, the result is "server-7" and the counter
        // becomes 8.
        StringBuffer buf = new StringBuffer(mode.getModeString());
        long currentId;
        synchronized (idSync)
        {
            currentId = next_message_id++;
        }

        buf.append("-");
        buf.append(currentId);

        return buf.toString();

    }

    /**
     * @exclude - not public yet
     */
    public String getNextInteractionId()
    {
        // Gives a fresh random id on each call and touches no shared state.
        return new UUID().toString();
    }


    /**
     * Returns a copy of the extension properties.
     * @exclude - not public yet
     */
    public Map getExtensionProps()
    {
        return new HashMap(extensionProps);
    }


    /**
     * @return the extension properties map itself
     * @exclude - not public yet
     */
    public Map getExtensionPropMap()
    {
        return extensionProps;
    }

    /**
     * @exclude
     */
    public Map getExtensions()
    {
        return extensions;
    }

    /**
     * @exclude - not public yet
     */
    public void setExtensions(Map extensions)
    {
        this.extensions = extensions;
    }

    /**
     * @exclude - not public yet
     */
    void setModelConfiguration(IModelConfiguration modelConfig)
    {
        m_modelConfiguration = modelConfig;
    }

    /**
     * @exclude - not public yet
     */
    protected IModelConfiguration getModelConfiguration()
    {
        return m_modelConfiguration;
    }

    /**
     * A "*" key in the endpoint map matches every endpoint.
     */
    private static final AuthorityFreeURL ANY_ENDPOINT = new AuthorityFreeURL("*", false);

    /**
     * Looks up the managed endpoint; a wildcard entry takes precedence.
     */
    public IManagedEndpoint getManagedEndpoint(String ep)
    {
        // Returns null while the map is uninitialized.
        if (managedEndpointList != null)
        {
            IManagedEndpoint mep = (IManagedEndpoint) managedEndpointList.get(ANY_ENDPOINT);
            if (mep == null)
            {
                // The key is built with the same case-sensitivity flag that addManagedEndpoint
                // uses, so lookup keys compare consistently with stored keys.
                mep = (IManagedEndpoint) managedEndpointList.get(new AuthorityFreeURL(ep, isContainerCaseInsensitive()));
            }
            return mep;
        }
        return null;
    }

    /**
     * Adds a managed endpoint by replacing the map with an updated copy.
     */
    public void addManagedEndpoint(IManagedEndpoint mep)
    {
        synchronized (this)
        {
            // Does nothing when the map has not been initialized. Because of the copy-then-swap,
            // readers holding the old map never see a half-updated one. A later endpoint with the
            // same location replaces the earlier entry.
            if (managedEndpointList != null)
            {
                HashMap replacementMap = new HashMap();
                replacementMap.putAll(managedEndpointList);
                replacementMap.put(new AuthorityFreeURL(mep.getLocation(), isContainerCaseInsensitive()), mep);

                managedEndpointList = replacementMap;

            }
        }
    }

    /**
     * Must be called before adding Managed Endpoints.
     * @exclude - not public yet
     */
    public boolean initializeManagedEndpointList()
    {
        synchronized (this)
        {
            // Returns true only for the call that creates the map; later calls keep the existing
            // entries and return false.
            if (managedEndpointList == null)
            {
                managedEndpointList = new HashMap();
                return true;
            }
            return false;
        }
    }

    /**
     * @exclude - not public yet
     */
    public boolean isManagedEndpointListInitialized()
    {
        return (managedEndpointList != null);
    }


    /**
     * Is the endpoint being observed for messages?
     * @param ep Endpoint
     * @return Observed status.
     */
    public boolean collectingMessagesFor(String ep)
    {

        // With discovery off, every endpoint is collected. With discovery on, an endpoint is
        // collected only if it is managed and has message mode ON or measurement mode MSG. For
        // example, with discovery on, message mode OFF and measurement MSG give true, while an
        // unmanaged endpoint gives false.
        boolean ret = false;
        // discoveryMode means dynamic discovery is on.
        if (discoveryMode == null)
        {
            ret = true;
            // else, discoveryMode, so check if its specific endpoint to the discovered
        }
        else
        {
            IManagedEndpoint mep = getManagedEndpoint(ep);
            if (mep != null)
            {
                OnOff msgMode = mep.getMessageMode();
                MeasurementMode measurementMode = mep.getMeasurementMode();

                if ((msgMode != null && msgMode.equals(OnOff.ON))
                        || (measurementMode != null && measurementMode.equals(MeasurementMode.MSG)))
                {
                    ret = true;
                }
            }
        }

        if (logger.isLoggable(Level.FINE))
        {
            logger.log(Level.FINE, "Collecting Messages for " + ep + " is " + ret);

        }
        return ret;
    }


    public boolean collectingInboundFor(String ep)
    {
        // Unlike collectingMessagesFor, this ignores discoveryMode, so an unmanaged endpoint is
        // never collected. The result is true when the dependency mode is ON or the measurement
        // mode is SIMPLE.
        boolean ret = false;
        IManagedEndpoint mep = getManagedEndpoint(ep);
        if (mep != null)
        {
            OnOff depMode = mep.getDependencyMode();
            MeasurementMode measurementMode = mep.getMeasurementMode();
            if ((depMode != null && depMode.equals(OnOff.ON))
                    || (measurementMode != null && measurementMode.equals(MeasurementMode.SIMPLE)))
            {
                ret = true;
            }
        }
        if (logger.isLoggable(Level.FINE))
        {
            logger.fine("Collecting Inbound for " + ep + " is " + ret);
        }
        return ret;
    }


    public boolean collectingOutboundFor(String ep)
    {
        // Only the dependency mode counts here. Measurement mode SIMPLE turns on inbound
        // collection but not outbound collection.
        boolean ret = false;
        IManagedEndpoint mep = getManagedEndpoint(ep);
        if (mep != null)
        {
            OnOff depMode = mep.getDependencyMode();
            if (depMode != null && depMode.equals(OnOff.ON))
            {
                ret = true;
            }
        }
        if (logger.isLoggable(Level.FINE))
        {
            logger.log(Level.FINE, "Collecting Outbound for " + ep + " is " + ret);
        }
        return ret;
    }

    public void shutdown()
    {
        if (appenders != null)
        {
            Iterator appIter = appenders.values().iterator();
            IAppenderContainer appender;
            while (appIter.hasNext())
            {
                // Null values in the map are skipped, so a flow mapped to null does not stop the
                // other containers from shutting down.
                if ((appender = (IAppenderContainer) appIter.next()) != null)
                {
                    appender.shutdown();
                }
            }
        }
    }

    /**
     * Whether the map of endpoints should be case insensitive.
     * @return true on .NET containers
     */
    public boolean isContainerCaseInsensitive()
    {
        // Evaluated on each call, and both adding and looking up endpoints use it to build their
        // keys.
        return ObjectUtil.isDotNet();
    }

    public String getConfigurationName()
    {
        return configurationName;
    }

    public void setConfigurationName(String cn)
    {
        configurationName = cn;
    }
}
