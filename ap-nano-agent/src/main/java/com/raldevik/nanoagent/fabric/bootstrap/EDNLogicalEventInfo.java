package com.raldevik.nanoagent.fabric.bootstrap;

/**
 * Define required content for fabric communication
 */

public interface EDNLogicalEventInfo extends EDNCommonInfo {
    //Args
    public enum ARGS
    {
        /**
         * This is the only argument key for logical events.
         */
        BusinessEvent;
    }
}
