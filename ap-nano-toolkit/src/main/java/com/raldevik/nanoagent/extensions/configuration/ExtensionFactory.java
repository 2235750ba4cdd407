package com.raldevik.nanoagent.extensions.configuration;

import com.raldevik.nanoagent.extensions.IExtension;

import java.util.HashMap;
import java.util.Map;

/**
 * Factory for registering IExtensionConfigurationHandler objects and using them to create
 * IExtension objects.
 *
 */
public class ExtensionFactory {

    /**
     * Created once, when the class loads, so getFactory always returns this same instance.
     */
    private static ExtensionFactory factory = new ExtensionFactory();
    public static final String EXTENSION_CONFIG_ELEMENT = "EXTENSION_CONFIG_ELEMENT";
    public static final String XML_CONFIG = "XML";

    // registered configuration handlers for creating extensions
    private Map handlers = null;

    private ExtensionFactory() {
        // Two levels: configuration type maps to a map from extension type to handler.
        handlers = new HashMap();
    }

    /**
     * Get the extension factory singleton.
     *
     * @return The singleton.
     */
    public static synchronized ExtensionFactory getFactory() {
        return factory;
    }

    /**
     * Register a configuration handler for creating a particular extension. The configuration type
     * helpfully disambiguates the mapping. The extension type determines which handler to use. The
     * IExtensionConfigurationHandler object then handles taking the configuration to build
     * an extension object of that type.
     *
     * @param configurationType The type of configuration data.
     * @param extensionType The name/type of the extension to create.
     * @param handler The handler for creating the particular type of extension.
     */
    public void registerExtensionConfigurationHandler(String configurationType, String extensionType,
                                                             IExtensionConfigurationHandler handler) {
        // Registering an existing pair again replaces the earlier handler. The inner map is put
        // back even when it already existed, which leaves the outer map unchanged.
        Map extensions = (Map) handlers.get(configurationType);
        if (null == extensions) {
            extensions = new HashMap();
        }
        extensions.put(extensionType, handler);
        handlers.put(configurationType, extensions);
    }

    /**
     * Create an extension using the handler registered for the given configuration and extension type.
     *
     * @param configurationType The type of configuration data.
     * @param extensionType The name/type of the extension to create.
     * @param configProperties The filter properties for the extension to create.
     *
     * @return The extension created.
     *
     * @throws IllegalArgumentException If no handler is registered for the types.
     */
    public IExtension createExtension(String configurationType,
                                             String extensionType,
                                             Map configProperties) {
        Map extensions = (Map) handlers.get(configurationType);
        // An unknown configuration type is reported with the same exception as an unknown
        // extension type.
        IExtensionConfigurationHandler handler = extensions == null ? null
                : (IExtensionConfigurationHandler) extensions.get(extensionType);
        if (handler == null) {
            System.out.println("handler is null");
            throw new IllegalArgumentException("No extension configuration handler found for type " + extensionType);
        }
        // The properties are passed to the handler as given; this method does not check them.
        return handler.handleConfiguration(configProperties);
    }
}
