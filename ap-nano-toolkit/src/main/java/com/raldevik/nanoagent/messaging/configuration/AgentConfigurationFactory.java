package com.raldevik.nanoagent.messaging.configuration;

import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This creates AgentConfiguration instances using the handler
 * registered for the requested configuration type.
 *
 * @exclude - not public yet
 */
public final class AgentConfigurationFactory
{
    private static final Logger logger = Trace.getLogger(Trace.FunctionalArea.CONFIG);
    /**
     * Created lazily. clear() drops it, so the next getInstance builds fresh handlers.
     */
    private static AgentConfigurationFactory factory;

    public static final String CONFIG_FILE_PROPERTY = "CONFIG_FILE";
    public static final String CONFIG_NAME_PROPERTY = "CONFIG_NAME";
    public static final String CONFIG_NAME_ALT_PROPERTY = "CONFIG_NAME_ALT";
    public static final String POLICY_CONFIG = "POLICY";
    public static final String XML_CONFIG = "XML";
    public static final String NO_OP_CONFIG = "NO_OP";

    private Map handlers = new HashMap();
    private PolicyAgentConfigurationHandler m_policyHandler;

    /**
     * The policy handler is also kept in a field so clear() can stop its configuration thread.
     */
    private AgentConfigurationFactory()
    {
        m_policyHandler = new PolicyAgentConfigurationHandler();
        // registering default handlers
        registerAgentConfigurationHandler(POLICY_CONFIG, m_policyHandler);
        registerAgentConfigurationHandler(XML_CONFIG, new XmlAgentConfigurationHandler());
        registerAgentConfigurationHandler(NO_OP_CONFIG, new NoOpAgentConfigurationHandler());
    }

    /**
     * Synchronized together with clear, so creating and resetting the factory never interleave.
     */
    public static synchronized AgentConfigurationFactory getInstance()
    {
        if (factory == null)
        {
            factory = new AgentConfigurationFactory();
        }
        return factory;
    }

    public static synchronized void clear()
    {
        // give the config policy thread a chance to stop.
        if (factory != null)
        {
            // The policy thread is stopped before the factory is dropped; afterwards nothing here
            // holds a reference that could stop it.
            factory.m_policyHandler.stopConfigurationThread();
        }
        factory = null;
        // The cached config location is cleared as well, so a new factory starts without it.
        Utils.clearConfigCacheLocation();
    }

    /**
     * Register an AgentConfigurationHandler for the provided
     * configuration type, replacing any handler already registered for it.
     */
    public void registerAgentConfigurationHandler(String configurationType, IAgentConfigurationHandler handler)
    {
        boolean finest = logger.isLoggable(Level.FINEST);
        if (finest)
        {
            logger.log(Level.FINEST,
                    "Registering Agent Configuration handler " + handler.getClass().getName() +
                            " for configuration type " + configurationType);
        }
        // A handler registered for an existing type replaces the earlier one.
        handlers.put(configurationType, handler);
    }

    /**
     * Creates an AgentConfigruation instance using an AgentConfigurationHandler associated
     * with the configurationType argument. The type argument is either <code>POLICY_CONFIG</code>,
     * <code>XML_CONFIG</code>, <code>NO_OP_CONFIG</code>, or any other type that a
     * handler has been registered for.
     *
     * @throws ConfigurationException
     */
    public AgentConfigurationBase createAgentConfiguration(String configurationType, Map configProperties)
            throws ConfigurationException
    {
        boolean finest = logger.isLoggable(Level.FINEST);
        // The type must have a registered handler. The built-in types are POLICY, XML and NO_OP.
        IAgentConfigurationHandler handler = (IAgentConfigurationHandler) handlers.get(configurationType);
        if (handler == null)
        {
            throw new ConfigurationException("No Agent Configuration handler registered for configuration type " + configurationType);
        }
        if (finest)
        {
            logger.log(Level.FINEST, "Creating Agent Configuration using handler " + handler.getClass().getName() +
                    " for configuration type " + configurationType);
        }
        AgentConfigurationBase configuration = handler.handleConfiguration(configProperties);
        if (finest)
        {
            logger.log(Level.FINEST, "Created Agent configuration of type " + configuration.getClass().getName());
        }
        return configuration;
    }
}
