package com.raldevik.nanoagent.fabric.bootstrap;

/**
 * Define required content for fabric communication
 */

public interface EDNCommonInfo {

    //common
    String LOGGER_NAME = "com.raldevik.nanoagent.fabric.edn";
    /**
     * Ends in a slash, as does EVENT_BASE_URI, so any text joined after them needs no slash of its
     * own.
     */
    String NAMESPACE_target = "http://namespace.raldevik.com/soa/edn/";
    String EVENT_OPERATION_NAME = "publish";
    String EVENT_BASE_URI = "apedn://edn-server/event/";

    //Properties
    //EDN publisher/subscriber configuration, part of the fabric

    enum PROPS
    {

        PublisherCDI,
                EventCDI,
                PreprocessorContext;
    }

    /**
     * Reordering these constants changes their ordinal() values.
     */
    enum MANAGEMENT
    {
        StartupMode,
        DiscoveryMode,
        MeasurementMode,
        DependencyMode,
        MessageMode;
    }
}
