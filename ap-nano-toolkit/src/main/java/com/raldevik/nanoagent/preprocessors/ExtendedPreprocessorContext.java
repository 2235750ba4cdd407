package com.raldevik.nanoagent.preprocessors;

import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.utils.HostPort;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ServiceGenre;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds WSDL text, accumulated discovery properties, a discovery decision and the agent
 * configuration to PreprocessorContext.
 */
public class ExtendedPreprocessorContext extends PreprocessorContext {
    private String wsdlText;

    /**
     * Never exposed directly. Readers get copies and writers merge into it.
     */
    private Map additionalProperties = new HashMap();

    /**
     * Stays IGNORE unless a preprocessor sets another value.
     */
    private DiscoveryProcessing discoveryProcessing = DiscoveryProcessing.IGNORE;

    private AgentConfigurationBase agentConfiguration;

    public ExtendedPreprocessorContext(String serviceName, String operationName, String serviceNamespace, String operationNamespace, Class clazz,
                                       ServiceGenre serviceGenre, EndpointGenre epGenre, DetectionMode detectionMode,
                                       String requestUri, String requestPath, HostPort hostPort,
                                       AgentConfigurationBase agentConfiguration) {
        super(serviceName, operationName, serviceNamespace, operationNamespace, clazz, serviceGenre, epGenre, detectionMode,
                requestUri,requestPath, hostPort);
        // Held by reference and has no setter, so it is fixed for the life of the context.
        this.agentConfiguration = agentConfiguration;
    }

    /**
     * Creates a new context and, if a previous request context is given,
     * copies its state into the new context.
     * 
     * @param requestPreprocessorContext A previous request context, may be null
     * @param serviceName
     * @param operationName Name of operation this context will be used for
     * @param serviceNamespace 
     * @param operationNamespace
     * @param clazz
     * @param serviceGenre
     * @param epGenre 
     * @param detectionMode
     * @param requestUri
     * @param requestPath 
     * @param hostPort
     * @param agentConfiguration
     */
    public ExtendedPreprocessorContext(PreprocessorContext requestPreprocessorContext,
               String serviceName, String operationName, String serviceNamespace, String operationNamespace,
               Class clazz, ServiceGenre serviceGenre, EndpointGenre epGenre, 
               DetectionMode detectionMode, String requestUri, String requestPath, 
               HostPort hostPort, AgentConfigurationBase agentConfiguration) {        
        
        // this() must come first. copyFrom runs afterwards, so anything it sets takes precedence
        // over the constructor arguments. A null previous context just leaves the plain
        // constructor state.
        this(serviceName, operationName, serviceNamespace, operationNamespace, clazz, serviceGenre, epGenre, detectionMode,
                requestUri,requestPath, hostPort,agentConfiguration);        
        if (requestPreprocessorContext != null) {
            copyFrom(requestPreprocessorContext);
        }
    }

    public String getWsdlText() {
        return wsdlText;
    }

    public void setWsdlText(String wsdlText) {
        this.wsdlText = wsdlText;
    }


    /**
     * Get a Map of the discovery properties that the preprocessors built.
     * Note: the Map is copied, so modifying it won't affect the internal state.
     *
     * @return Map of discovery properties. (possibly) empty.
     */
    public Map getDiscoveryProperties() {
        // A shallow copy: the caller can add or remove keys freely, but the values are shared.
        return new HashMap(additionalProperties);
    }

    /**
     * Add to the Map of the discovery properties that the preprocessor has
     *   already built.
     *
     * @param additionalProperties
     */
    public void addDiscoveryProperties(Map additionalProperties) {
        // A null map is ignored. Keys already present are replaced by the new values.
        if (additionalProperties != null) {
            this.additionalProperties.putAll(additionalProperties);
        }
    }

    public DiscoveryProcessing getDiscoveryProcessing() {
        return discoveryProcessing;
    }

    public void setDiscoveryProcessing(DiscoveryProcessing discoveryProcessing) {
        this.discoveryProcessing = discoveryProcessing;
    }

    public AgentConfigurationBase getAgentConfiguration() {
        return agentConfiguration;
    }

}
