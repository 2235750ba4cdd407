package com.raldevik.nanoagent.fabric.bootstrap;

/**
 * Define required content for fabric communication
 */

public interface EDNPublisherCommonClientInfo extends EDNCommonInfo {

    //Args
    public enum ARGS
    {
        /**
         * Reordering these constants changes their ordinal() values.
         */
        ComponentId,
                BusinessEvent,
                Priority;
    }
}
