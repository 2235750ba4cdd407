/*
 * Watches targets against a timeout and tells registered listeners once a target has waited too
 * long. addMonitorTarget records each target with its arrival time in a concurrent map.
 * startMonitor launches a background thread that, once a second, compares every entry with the
 * current time, notifies each listener and removes the target, so each target fires once. dueTime
 * starts at Long.MAX_VALUE, which the check skips, so nothing expires until setDueTime sets a
 * smaller value in seconds.
 */
package com.raldevik.nanoagent.summary.impl;

import com.raldevik.nanoagent.bootstrap.summary.timeout.ITimeoutListener;
import com.raldevik.nanoagent.bootstrap.summary.timeout.ITimeoutMonitor;
import com.raldevik.nanoagent.bootstrap.summary.timeout.ITimeoutTarget;
import com.raldevik.util.ObjectUtil;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TimeoutMonitor<E extends ITimeoutTarget> implements
	ITimeoutMonitor<E> {

    private long dueTime;

    private Map<E, Long> targets;

    private MonitorWorker worker = null;

    private Set<ITimeoutListener<E>> listeners;

    private Logger logger;

    private Thread timeoutThread;

    public TimeoutMonitor() {
	targets = new ConcurrentHashMap<E, Long>();
	listeners = new CopyOnWriteArraySet<ITimeoutListener<E>>();
	dueTime = Long.MAX_VALUE;
    }

    public Logger getLogger() {
	return logger;
    }

    public void setLogger(Logger logger) {
	this.logger = logger;
    }

    public void setDueTime(long timeout) {
	this.dueTime = timeout;
    }

    public void addMonitorTarget(E target) {
	targets.put(target, target.getArriveTime());
    }

    public void removeMonitorTarget(E target) {
	if (targets.containsKey(target)) {
	    targets.remove(target);
	}
    }

    public void startMonitor() {
	// A second call while a worker exists does nothing.
	if (worker == null) {
	    worker = new MonitorWorker();
	    worker.start();
	}
    }

    /**
     * Must follow startMonitor. It clears running and interrupts the sleeping thread so the loop
     * ends.
     */
    public void stopMonitor() {
	worker.stop();
	worker = null;
    }

    public void registerListener(ITimeoutListener<E> listener) {
	listeners.add(listener);
    }

    public void unRegisterListener(ITimeoutListener<E> listener) {
	if (listeners.contains(listener)) {
	    listeners.remove(listener);
	}
    }

    private class MonitorWorker implements Runnable {
	private static final long MONITOR_SLEEP_TIME = 1000L;
	private boolean running = true;

	private void notifyListeners(E target) {
	    for (ITimeoutListener<E> listener : listeners) {
		listener.onTimeOut(target);
	    }
	}

	public void run() {
	    while (true) {
		if (running) {
		    try {
			try {
			    // Removing entries while iterating a ConcurrentHashMap is allowed. Entries added
			    // during a pass may or may not be seen until the next pass.
			    for (E key : targets.keySet()) {
				if (key == null) {
				    continue;
				}
				// dueTime is given in seconds
				if (targets.containsKey(key)
					&& targets.get(key) != null
						&& dueTime <= Long.MAX_VALUE / 1000L
						&& (ObjectUtil.currentTimeMillis() - targets
							.get(key)) >= dueTime * 1000L) {
				    // Fires when the current time minus the arrival time is at least dueTime*1000.
				    // With dueTime 30 and arrival at 1000 ms, the target fires at 31000 ms or
				    // later. The bound on dueTime keeps that multiplication from overflowing a
				    // long.
				    notifyListeners(key);
				    removeMonitorTarget(key);
				}

			    }
			} catch (Exception ex) {
			    // A failing listener or lookup is logged, and scanning resumes on the next pass
			    // instead of ending the thread.
			    if (logger != null) {
				logger.log(Level.WARNING,
					"timeout monitor working thread error:",
					ex);
			    }

			}

			Thread.sleep(MONITOR_SLEEP_TIME);
		    } catch (InterruptedException e) {
			if (logger != null && logger.isLoggable(Level.FINEST)) {
			    logger.log(Level.FINEST,
				    "time out monitor thread interrupted", e);
			}
			// An interrupt ends the loop only after stop has cleared running; otherwise the worker
			// keeps polling.
			if (!running)
			    break;
		    }
		} else {
		    break;
		}
	    }
	}

	public void stop() {
	    running = false;
	    timeoutThread.interrupt();
	}

	public void start() {
	    timeoutThread = new Thread(this);
	    timeoutThread.start();
	}
    }
}
