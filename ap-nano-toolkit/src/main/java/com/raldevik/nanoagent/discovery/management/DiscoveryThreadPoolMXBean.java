/*
 * JMX management interface for the named discovery thread pools: it lists pool names, reads one
 * pool's size, queue, thread and task counts, and can reset or stop that pool. MBEAN_NAME holds
 * its object name.
 */
package com.raldevik.nanoagent.discovery.management;

public interface DiscoveryThreadPoolMXBean {
    public static final boolean _apDoNotTranslate = false;
    public static final String MBEAN_NAME = "nanoagent.observer:type=DiscoveryThreadPool";

    public String[] getNames();

    public int getMaxThreadCount(String poolName);

    public int getMaxQueueSize(String poolName);

    public int getPoolSize(String poolName);

    public int getQueueSize(String poolName);

    public int getActiveThreadCount(String poolName);

    public long getTaskCount(String poolName);

    public void reset(String poolName);

    public void stop(String poolName);
}
