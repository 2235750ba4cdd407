package com.raldevik.nanoagent.utils;

/**
 * Sets the interface for retrieving ContainerVersionInfo regarding the
 * container that the observer is running in. The container should be
 * defaulted to "Unknown" if this data is not found.
 *
 */
public interface IContainerVersionInfo {

    /**
     * return the version of the app server the client is currently running in
     *
     */
    String getVersion();


    /**
     * These are prefixes for matching version strings. For example WAS_MAJOR_5 is "WebSphere
     * Application Server Release 5.".
     */
    public static final String CONTAINER_WAS = "WebSphere Application Server Release ";
    public static final String WAS_MAJOR_5 = CONTAINER_WAS + "5.";
    public static final String WAS_MAJOR_6 = CONTAINER_WAS + "6.";
 
 
    public static final String MAJOR_VERSION_5 = "5.";
    public static final String MAJOR_VERSION_6 = "6.";

	/**
	 * Value to report when the container version cannot be determined.
	 */
	public static final String CONTAINER_UNKNOWN =  "Unknown";
}
