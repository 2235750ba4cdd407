/*
 * Keeps a two-level registry of discovery configuration handlers, keyed first by configuration
 * type and then by discovery type, and builds IDiscovery objects by passing a property map to the
 * matching handler. One instance is created when the class loads. Its constructor registers the
 * XML basic-discovery handler and the no-op handler, both under XML_CONFIG. Callers reach it
 * through getFactory, can register more handlers, and then call createDiscovery.
 */
package com.raldevik.nanoagent.discovery.configuration;

import com.raldevik.nanoagent.discovery.IDiscovery;

import java.util.HashMap;
import java.util.Map;

public final class DiscoveryFactory {
    private static DiscoveryFactory factory = new DiscoveryFactory();
    public static final String DISCOVERY_ELEMENT = "DISCOVERY_ELEMENT";
    public static final String XML_BASIC_DISCOVERY_WITH_WSDL_URL = "urn:nanoagent.ap.discovery.types.BasicDiscovery";
    public static final String NO_OP_DISCOVERY = "NO_OP_DISCOVERY";

    public static final String XML_CONFIG = "XML";

    /**
     * Keys of the property map passed to createDiscovery; XmlDiscoveryConfigurationHandler reads
     * each of these from that map.
     */
    public static final String PROP_COMBINATOR = "PROP_COMBINATOR";
    public static final String PROP_APPENDERS = "PROP_APPENDERS";
    public static final String PROP_FILTERS = "PROP_FILTERS";
    public static final String PROP_PREPROCESSORS = "PROP_PREPROCESSORS";
    public static final String PROP_MIN_TTL = "PROP_MIN_TTL";
    public static final String PROP_MAX_TTL = "PROP_MAX_TTL";
    public static final String PROP_TTL_INCREMENT = "PROP_TTL_INCREMENT";
    public static final String PROP_PUBLISH_WSDL_AS_TEXT = "PROP_PUBLISH_WSDL_AS_TEXT";

    /**
     * Maps a configuration type to an inner Map from discovery type to
     * IDiscoveryConfigurationHandler.
     */
    private Map handlers = null;

    private DiscoveryFactory() {
        handlers = new HashMap();
        registerDiscoveryConfigurationHandler(XML_CONFIG,
                XML_BASIC_DISCOVERY_WITH_WSDL_URL,
                new XmlDiscoveryConfigurationHandler());
        registerDiscoveryConfigurationHandler(XML_CONFIG,
                NO_OP_DISCOVERY,
                new NoOpDiscoveryConfigurationHandler());
    }
    public static synchronized DiscoveryFactory getFactory() {
        return factory;
    }

    /**
     * Adds the handler to the inner map for configurationType, creating that map on first use;
     * registering the same pair again replaces the earlier handler, because HashMap.put overwrites
     * an existing key.
     */
    public void registerDiscoveryConfigurationHandler(String configurationType,
                                            String type,
                                            IDiscoveryConfigurationHandler handler) {
        Map discoverers = (Map)handlers.get(configurationType);
        if (null == discoverers) {
            discoverers = new HashMap();
        }
        discoverers.put(type, handler);
        handlers.put(configurationType, discoverers);
    }
    /**
     * Finds the inner map by configurationType, then the handler by discoveryType, and returns
     * what that handler builds from configProperties; for example, (XML_CONFIG, NO_OP_DISCOVERY,
     * any map) gives a new NoOpDiscovery.
     */
    public IDiscovery createDiscovery(String configurationType,
                                String discoveryType,
                                Map configProperties) {
        Map discoverers = (Map)handlers.get(configurationType);
        IDiscoveryConfigurationHandler handler = (IDiscoveryConfigurationHandler)discoverers.get(discoveryType);
        return handler.handleConfiguration(configProperties);
    }

}
