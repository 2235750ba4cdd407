/*
 * Runs discovery tasks on a named, bounded ThreadPoolExecutor and lists each running pool in a
 * static map keyed by name, which the getActivePool methods read. reset builds the executor and a
 * thread factory whose DiscoveryThread instances carry a lease start time. DiscoveryRunnable sets
 * that time before each task and clears it after. When execute finds every thread busy, one caller
 * at a time stops threads whose task has outlived the lease timeout. A full queue drops its oldest
 * task to admit the new one.
 */
package com.raldevik.nanoagent.discovery;

import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.discovery.management.DiscoveryThreadPoolMXBean;
import com.raldevik.nanoagent.discovery.management.DiscoveryThreadPoolMXBeanImpl;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

/**
 *
 * Simple named thread pool for discovery work. Threads that hold a task longer
 * than the lease timeout are forcibly stopped when the pool is saturated.
 *
 */
@SuppressWarnings({"StringConcatenation"})
public class DiscoveryThreadPool
{
    private static boolean _apDoNotTranslate;
	public static final int DEFAULT_THREAD_COUNT = 5;
	public static final int DEFAULT_QUEUE_SIZE = 50;
	// 180000 ms, three minutes; a thread whose current task started longer ago than the lease
	// timeout can be force-stopped.
	public static final long DEFAULT_LEASE_TIMEOUT = 3*60*1000;     //milliseconds
    // Minimum gap between two lease scans in execute, counted from the end of the previous scan.
    private static final long POOL_CLEANUP_DELAY = 30000; //milliseconds
    
    protected static final Logger logger = 
            Trace.getLogger(Trace.FunctionalArea.DISCOVERY);

    // Shared by all instances and keyed by pool name, so a later pool with the same name replaces
    // the earlier entry; reset adds the instance and stop removes whatever entry holds the name.
    private static final ConcurrentMap<String,DiscoveryThreadPool> poolMap =
                                            new ConcurrentHashMap<String,DiscoveryThreadPool>();

    // Returns a snapshot array; pools started or stopped afterwards do not change it.
    public static DiscoveryThreadPool[] getActivePools()
    {
        return poolMap.values().toArray(new DiscoveryThreadPool[0]);
    }

    public static String[] getActivePoolNames()
    {
        return poolMap.keySet().toArray(new String[0]);
    }

    public static DiscoveryThreadPool getActivePool(String poolName)
    {
        return poolMap.get(poolName);
    }

	private final String _poolName;
	private final int _threadCount;
	private final int _queueSize;
	private final long _leaseTimeout;
    // Replaced by each reset and set to null by stop, so the getters and execute need a pool that
    // has been reset since its last stop.
    private ThreadPoolExecutor threadPool;
    // Earliest time for the next lease scan in execute; the scan needs the current time to be
    // strictly later.
    private long _nextPoolCleanupTime;
    // Only the caller that flips this from false to true runs the lease scan; recreated by each
    // reset.
    private AtomicBoolean _cleanupLock;

    // Runs once at class load; nothing is registered unless the system property is set to true.
    static
    {
        boolean mbeanEnabled =
                Boolean.getBoolean("nanoagent.discovery.DiscoveryThreadPool.enableMBean");

        if (mbeanEnabled)
        {
            try
            {
                // Register the thread pool MBean.
                logger.log(Level.FINE, "DiscoveryThreadPool MBean being started.");

                MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
                ObjectName mxbeanName = new ObjectName("nanoagent.observer:type=DiscoveryThreadPool");

                // If an MBean already exists under this name, getObjectInstance succeeds and
                // nothing new is registered, so a second registration under the same name is not
                // attempted.
                ObjectInstance objectInstance = null;
                try
                {
                    objectInstance = mbs.getObjectInstance(mxbeanName);
                }

                // if mbean is not found, then just create it.
                catch (InstanceNotFoundException e)
                {
                    // Create mbean
                    DiscoveryThreadPoolMXBean mxbean = new DiscoveryThreadPoolMXBeanImpl();

                    mbs.registerMBean(mxbean, mxbeanName);
                }
            }

            // Catch anything so that it is never thrown up the layers
            catch (Throwable e)
            {
                // Any failure, registration errors included, is only logged, with the stack trace
                // at FINEST, so class loading continues.
                logger.log(Level.FINE, "DiscoveryThreadPool MBean is not started.");
                if (logger.isLoggable(Level.FINEST))
                {
                    logger.log(Level.FINEST, "", e);
                }
            }
        }
    }


    // Reads thread count, queue size and lease timeout from system properties, falling back to 5,
    // 50 and 180000 ms when a property is absent or not a number.
    public DiscoveryThreadPool(String poolName)
    {
        this(poolName,
             Integer.getInteger("nanoagent.discovery.DiscoveryThreadPool.threadCount", DEFAULT_THREAD_COUNT),
				Integer.getInteger("nanoagent.discovery.DiscoveryThreadPool.queueSize", DEFAULT_QUEUE_SIZE),
				Long.getLong("nanoagent.discovery.DiscoveryThreadPool.leaseTimeout", DEFAULT_LEASE_TIMEOUT));
    }

	// The pool starts running here through reset; a null name becomes the string "null" through
	// String.valueOf.
	public DiscoveryThreadPool(String poolName, int threadCount, int queueSize, long leaseTimeout)
    {
		_poolName = String.valueOf(poolName);
		_threadCount = threadCount;
		_queueSize = queueSize;
		_leaseTimeout = leaseTimeout;

        logger.log(Level.FINE, "New ThreadPool "
                + "[poolName=" + _poolName + "]"
                + "[threadCount=" + _threadCount + "]"
                + "[queueSize=" + _queueSize + "]"
                + "[leaseTimeout=" + _leaseTimeout + "]");

        reset();
    }

	// Stops any current executor first, so reset on a running pool drops its queued tasks and
	// interrupts its threads before a fresh executor with a new queue and thread group takes over.
	public void reset()
    {
        synchronized(this)
        {
            stop();

            logger.log(Level.FINE, "Reset ThreadPool "
                  + "[poolName=" + _poolName + "]"
                  + "[threadCount=" + _threadCount + "]"
                  + "[queueSize=" + _queueSize + "]"
                  + "[leaseTimeout=" + _leaseTimeout + "]");

            // Create new Array Blocking Queue
            BlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(_queueSize);

            // Create ThreadPool Executor
            threadPool = new ThreadPoolExecutor(_threadCount,
                    _threadCount,
					60,
                    TimeUnit.SECONDS,
                    queue,
                    new DiscoveryThreadFactory(_poolName),
                    new DiscardOldestPolicy());

            // Allow core threads to time out, if the method is available
            try
            {
                // Looked up reflectively so core threads can expire after the 60-second keep-alive
                // where the runtime offers the method; if lookup or call fails, the threads simply
                // stay alive.
                Method m = ThreadPoolExecutor.class.getMethod("allowCoreThreadTimeOut",
                            boolean.class);
                m.invoke(threadPool, Boolean.TRUE);
            }
            catch (Exception ignore) {}

            //Set the cleanup time
            _nextPoolCleanupTime = System.currentTimeMillis();
            // With the cleanup time just set to now and the flag clear, the first saturated
            // execute after reset can scan without waiting POOL_CLEANUP_DELAY.
            _cleanupLock = new AtomicBoolean(false);

            // The pool is listed only after its new executor exists; between stop's removal and
            // this put, getActivePool does not find it.
            poolMap.put(_poolName, this);
        }
    }

    public void stop()
    {
        synchronized(this)
        {
            logger.log(Level.FINE, "Stop ThreadPool "
                  + "[poolName=" + _poolName + "]"
                  + "[threadCount=" + _threadCount + "]"
                  + "[queueSize=" + _queueSize + "]"
                  + "[leaseTimeout=" + _leaseTimeout + "]");

            // Removes by name, so this also removes another instance registered under the same
            // name.
            poolMap.remove(_poolName);

            // Stop Existing Thread Pool
            try
            {
                if (threadPool != null)
                {
                    // shutdownNow interrupts running tasks and drops queued ones; any exception is
                    // ignored so the reference is still cleared.
                    threadPool.shutdownNow();
                }
            }
            catch (Exception ignore) {}
            threadPool = null;
        }
    }

    public int getMaxThreadCount()
    {
        return _threadCount;
    }

    public int getMaxQueueSize()
    {
        return _queueSize;
    }

    public String getName()
    {
        return _poolName;
    }

    public int getPoolSize()
    {
        return threadPool.getPoolSize();
    }

    public int getQueueSize()
    {
        return threadPool.getQueue().size();
    }

    public int getActiveThreadCount()
    {
        return threadPool.getActiveCount();
    }

    public long getTaskCount()
    {
        return threadPool.getTaskCount();
    }

    public long getLeaseTimeout()
    {
        return _leaseTimeout;
    }

    @SuppressWarnings({"SynchronizationOnLocalVariableOrMethodParameter"})
	public void execute(final Runnable command)
    {
        // The lease scan runs only when every thread is busy and the pool is not shut down;
        // otherwise the task goes straight to the executor.
        if (!threadPool.isShutdown() && threadPool.getActiveCount() >= threadPool.getMaximumPoolSize())
        {
            //early check and only one thread would enter
            long currentTime = System.currentTimeMillis();
            // Callers that lose compareAndSet skip the scan and submit their task at once instead
            // of waiting.
            if (currentTime > _nextPoolCleanupTime &&
                    _cleanupLock.compareAndSet(false, true))
            {
                try
                {
                    //re-check after acquiring the cleanup lock
                    if (currentTime > _nextPoolCleanupTime)
                    {
                        DiscoveryThreadFactory threadFactory = (DiscoveryThreadFactory) threadPool.getThreadFactory();
                        // enumerate fills at most this many entries and drops any further threads
                        // of the group.
                        DiscoveryThread[] threads = new DiscoveryThread[_threadCount];
                        // Each reset creates a new factory and thread group, so only threads of
                        // the current executor are scanned.
                        ThreadGroup group = threadFactory.group;
                        int count = group.enumerate(threads);

                        for (int i=0; i<count; i++)
                        {
                            DiscoveryThread t = threads[i];
                            // A lease start of 0 marks a thread idle between tasks. Example with a
                            // 180000 ms timeout: a task started at 1000 and scanned at 200000 has
                            // run 199000 ms and is stopped; one started at 30000 has run 170000 ms
                            // and survives.
                            if (t != null && t.leaseStartTime > 0 &&
                                    (currentTime - t.leaseStartTime) > _leaseTimeout)
                            {
                                logger.log(Level.FINE, "Forced stop a thread "
                                        + "[poolName=" + _poolName + "]"
                                        + "[leaseStartTime=" + t.leaseStartTime + "]"
                                        + "[leaseTime=" + (currentTime - t.leaseStartTime) + "]"
                                        + "[leaseTimeout=" + _leaseTimeout + "]");

                                // Any throwable from stop is discarded so the scan goes on to the
                                // next thread.
                                try { t.stop(); } catch (Throwable discard) {}
                            }
                        }
                    }
                }
                catch (Exception ex)
                {
                    if (logger.isLoggable(Level.FINE))
                        logger.log(Level.FINE, "Unexpected pooled threads cleanup failure", ex);
                }
                finally
                {
                    //schedule the next cleanup and release the lock
                    _nextPoolCleanupTime = System.currentTimeMillis() + POOL_CLEANUP_DELAY;
                    // The delay counts from the scan's end: with the 30000 ms delay, a scan ending
                    // at 200000 allows the next one only after 230000.
                    _cleanupLock.set(false);
                }
            }
        }
        // Every task is wrapped so its thread records a lease start; when the queue is full the
        // executor hands it to DiscardOldestPolicy.
        threadPool.execute(new DiscoveryRunnable(command));
    }

    /**
     * Thread factory creating non-daemon, minimum priority
     * {@link DiscoveryThread} instances.
     *
     */
    class DiscoveryThreadFactory implements ThreadFactory
    {
        /**
         * One group per factory; execute enumerates this group for the lease scan.
         */
        final ThreadGroup group;
        /**
         * Starts at 1, so threads of pool "scan" are named scan-thread-1, scan-thread-2 and so on
         * for the life of this factory.
         */
        final AtomicInteger threadNumber = new AtomicInteger(1);
        final String namePrefix;


        DiscoveryThreadFactory(String poolName)
        {
            namePrefix = poolName + "-thread-";
            group = new ThreadGroup(poolName);
        }

        /**
         * New threads inherit daemon status and priority from the creating thread, so both are
         * overwritten here; a stack size of 0 leaves the JVM default.
         */
        public Thread newThread(Runnable r)
        {
            Thread t = new DiscoveryThread(group, r,
                    namePrefix + threadNumber.getAndIncrement(),
                    0);
            if (t.isDaemon())
            {
                t.setDaemon(false);
            }
            if (t.getPriority() != Thread.MIN_PRIORITY)
            {
                t.setPriority(Thread.MIN_PRIORITY);
            }
            return t;
        }
    }

    class DiscoveryThread extends Thread
    {
        /**
         * Millisecond start of the current task, or 0 while idle; written by the pool thread and
         * read by the scanning thread in execute.
         */
        long leaseStartTime;

        public DiscoveryThread(ThreadGroup group, Runnable target, String name, long stackSize)
        {
            super(group, target, name, stackSize);
        }
    }

    class DiscoveryRunnable implements Runnable
    {
        private final Runnable runnable;

        public DiscoveryRunnable(Runnable runnable)
        {
            this.runnable = runnable;
        }

        /**
         * The cast relies on the executor running this only on threads from
         * DiscoveryThreadFactory.
         */
        public void run()
        {
            DiscoveryThread localThread = (DiscoveryThread)Thread.currentThread();
            localThread.leaseStartTime = System.currentTimeMillis();
            try
            {
                runnable.run();
            }
            finally
            {
                // Cleared in finally so a task that throws does not leave the thread looking
                // leased and get it stopped later while idle.
                localThread.leaseStartTime = 0;
            }
        }
    }

    /**
    *
    *  Like java.util.concurrent.ThreadPoolExecutor.DiscardOldestPolicy, with a log statement.
    *
    */
    class DiscardOldestPolicy implements RejectedExecutionHandler
    {
        public DiscardOldestPolicy() {}

        /**
         * After shutdown nothing happens, so a rejected task is dropped without a log entry.
         */
        public void rejectedExecution(Runnable r, ThreadPoolExecutor e)
        {
            if (!e.isShutdown())
            {
                logger.log(Level.FINE, "Queue full. Remove oldest task from queue "
                        + "[poolName=" + _poolName + "]"
                        + "[remainingCapacity=" + e.getQueue().remainingCapacity() + "]"
                        + "[queueSize=" + e.getQueue().size() + "]");

                // Removes the queue head, the oldest waiting task, then resubmits; if the
                // resubmission is rejected again, this handler runs again.
                e.getQueue().poll();
                e.execute(r);
            }
        }
    }
}
