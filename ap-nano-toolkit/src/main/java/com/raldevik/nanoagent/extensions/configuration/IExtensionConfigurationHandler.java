package com.raldevik.nanoagent.extensions.configuration;

import com.raldevik.nanoagent.extensions.IExtension;

import java.util.Map;

/**
 * Interface to handle extension types and build extensions from their configuration.
 *
 */
public interface IExtensionConfigurationHandler {

    /**
     * Method to process the configuration information of an extension and build the extension.
     *
     * @param configProperties The properties needed for the particular extension type in order to build
     * the extension.
     *
     * @return The extension built.
     */
    IExtension handleConfiguration(Map configProperties);

}
