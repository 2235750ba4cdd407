/*
 * Adds names for subscriber-side arguments and for the SOA composite and component on top of the
 * shared EDN keys.
 */
package com.raldevik.nanoagent.fabric.bootstrap;

/**
 * Define required content for fabric communication
 */

public interface EDNSubscriberCommonServerInfo extends EDNCommonInfo {
    /**
     * Unlike the publisher ARGS, this one has no Priority.
     */
    public enum ARGS
    {
        ComponentId,
                BusinessEvent;
    }

    //SOA
    public enum SOA
    {
        CompositeName,
                ComponentName,
                ComponentTopologyNodePath;
    }
}
