package com.raldevik.nanoagent.messaging.configuration;

/**
 * The model configuration interface. This represents the fine-grained configuration.
 *
 */
public interface IModelConfiguration
{
    /**
     * Return whether a global mode exists, e.g. observable.
     *
     * @param ext extension
     * @return whether the mode exists at the global level
     */
    boolean hasGlobalMode(int ext);

    /**
     * Return whether a mode exists at a given genre, e.g. if protocol is observed.
     *
     * @param genre the genre
     * @param ext extension
     * @return whether the mode exists at the genre level
     */
    boolean hasGenreMode(String genre, int ext);

    /**
     * Return whether a mode exists at a particular endpoint, e.g. if endpoint is observed
     *
     * @param genre the genre
     * @param ep the endpoint
     * @param ext extension
     * @return whether the mode exists at the endpoint level
     */
    boolean hasEndpointMode(String genre, String ep, int ext);

    /**
     * Return whether an inbound flow mode exists for a particular source endpoint.
     *
     * @param genre the genre
     * @param ep the endpoint
     * @param sourceEp the source endpoint
     * @param ext extension
     * @return whether the inbound flow mode exists
     */
    boolean hasInboundFlowMode(String genre, String ep, String sourceEp, int ext);

    /**
     * Return whether an outbound flow mode exists for a particular target endpoint.
     *
     * @param genre the genre
     * @param ep the endpoint
     * @param targetGenre the target genre
     * @param targetEp the target endpoint
     * @param flowUri the output flow URI
     * @param ext extension
     * @return whether the output flow mode exists
     */
    boolean hasOuboundFlowMode(String genre, String ep, String targetGenre, String targetEp, String flowUri, int ext);

    /**
     * Return the last state version of the model.
     *
     * @return the last state version number
     */
    int getVersion();

    /**
     * Dump the current fine-grain model for debug purposes.
     *
     * @return a string representation of the model.
     */
    String dump();
}
