/*
 * Answers each management call by looking up the named pool through
 * DiscoveryThreadPool.getActivePool and forwarding to it; no state is held here.
 */
package com.raldevik.nanoagent.discovery.management;

import com.raldevik.nanoagent.discovery.DiscoveryThreadPool;

public class DiscoveryThreadPoolMXBeanImpl implements DiscoveryThreadPoolMXBean {
    private static boolean _apDoNotTranslate;

    public String[] getNames() {
        return DiscoveryThreadPool.getActivePoolNames();
    }

    /**
     * Each getter reads the live pool at call time, so values can change between calls while tasks
     * run.
     */
    public int getMaxThreadCount(String poolName) {
        return DiscoveryThreadPool.getActivePool(poolName).getMaxThreadCount();
    }

    public int getMaxQueueSize(String poolName) {
        return DiscoveryThreadPool.getActivePool(poolName).getMaxQueueSize();
    }

    public int getPoolSize(String poolName) {
        return DiscoveryThreadPool.getActivePool(poolName).getPoolSize();
    }

    public int getQueueSize(String poolName) {
        return DiscoveryThreadPool.getActivePool(poolName).getQueueSize();
    }

    public int getActiveThreadCount(String poolName) {
        return DiscoveryThreadPool.getActivePool(poolName).getActiveThreadCount();
    }

    public long getTaskCount(String poolName) {
        return DiscoveryThreadPool.getActivePool(poolName).getTaskCount();
    }

    /**
     * reset and stop act on the live pool directly; DiscoveryThreadPool defines what each does to
     * queued and running tasks.
     */
    public void reset(String poolName) {
        DiscoveryThreadPool.getActivePool(poolName).reset();
    }

    public void stop(String poolName) {
        DiscoveryThreadPool.getActivePool(poolName).stop();
    }
}
