/*
 * Rate-limits discovery sends for each identifier and tracks each discovery from start to finish.
 * shouldSendDiscovery finds or creates a DiscoveryEntry in a concurrent map. Under a non-blocking
 * per-entry lock, it checks whether the entry's next allowed time has passed and computes the
 * following one. The same thread then calls updateDiscoveryStart, optionally
 * updateDiscoveryContent, and finally updateDiscoveryEnd or updateDiscoveryFailure; a thread-local
 * DiscoveryEvent links these calls. Unchanged content raises the entry's schedule level so delays
 * grow, changed content resets it, and too many failures or stale cycles switch to a longer
 * failure delay.
 */
package com.raldevik.nanoagent.discovery;

import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.configuration.ExtensionNames;
import com.raldevik.nanoagent.discovery.management.DiscoveryControllerMXBean;
import com.raldevik.nanoagent.discovery.management.DiscoveryControllerMXBeanImpl;
import com.raldevik.nanoagent.discovery.management.DiscoveryEntryWriter;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.core.MessageServiceBase;
import com.raldevik.util.DigestHelper;
import com.raldevik.util.ObjectUtil;

import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

/**
 * Mutable state lives in _map and in the shared DiscoveryEntry objects. The check and start locks
 * are try-locks, so a caller that loses a race gets false at once instead of waiting.
 */
public class DiscoveryController
{
	private static boolean _apDoNotTranslate;
	final static Logger logger;
	/**
	 * Each switch is read once at class load and is true only when the system property equals
	 * "true", ignoring case; later changes to the property have no effect.
	 */
	final static boolean mbeanEnabled = Boolean.getBoolean("nanoagent.discovery.DiscoveryController.enableMBean");
	final static boolean metricCollectionEnabled = Boolean.getBoolean("nanoagent.discovery.DiscoveryController.enableMetricCollection");
	final static boolean localLogEnabled =  Boolean.getBoolean("nanoagent.discovery.DiscoveryController.enableLocalLog");
	/**
	 * Period in milliseconds passed to DiscoveryEntryWriter.start when local logging is on; 60000
	 * unless the property holds a parsable long.
	 */
	final static long localLogInterval = Long.getLong("nanoagent.discovery.DiscoveryController.localLogInterval", 60000L).longValue();
	/**
	 * Starting ocpDiscoveryDelay of every new DiscoveryEntry, kept until a service's discovery TTL
	 * or a reschedule interval replaces it.
	 */
	public static final long DEFAULT_DISCOVERY_DELAY = 180000L; // 3 minutes
	public static final long DEFAULT_MAX_DISCOVERY_DELAY = 86400000L; // 24 hours
	public static final int DEFAULT_DISCOVERY_DELAY_MULTIPLIER_BASE = 2;
	/**
	 * Caps scheduleLevel. With base 2, the multiplier peaks at 2 << 4 = 32, so 180000 ms can grow
	 * to 5760000 ms, still under the 24 hour cap.
	 */
	public static final int DEFAULT_MAX_DISCOVERY_DELAY_SCHEDULE_LEVEL = 5;
	public static final long DEFAULT_DISCOVERY_TIMEOUT = 180000L; // 3 minutes
	public static final int DEFAULT_FAILURE_THRESHOLD = 3;
	/**
	 * Used in place of the schedule once failures plus stale cycles exceed the threshold; with
	 * defaults, 180000 * 20 = 3600000 ms.
	 */
	public static final int DEFAULT_FAILURE_DISCOVERY_DELAY_MULTIPLIER = 20;
	/**
	 * Exclusive upper bound of the jitter that rng.nextInt adds to dynamic-interval delays.
	 */
	public static final int DEFAULT_RANDOM_ADDITIONAL_DELAY_RANGE = 60000; // 1 minute
	/**
	 * Replaces any computed delay that comes out negative, so the next discovery moves far into
	 * the future.
	 */
	public static final long DEFAULT_EXTENDED_DISCOVERY_DELAY = 315360000000L; // 10 years
	/**
	 * Built in the static block and returned by getInstance; the public constructors can still
	 * create separate controllers.
	 */
	private static DiscoveryController _INSTANCE;

	/**
	 * Carries the in-flight discovery from updateDiscoveryStart to the content, end or failure
	 * call on the same thread; those calls match it to an entry by identifier and event id.
	 */
	private static final ThreadLocal<DiscoveryEvent> _discoveryEventTL;
	/**
	 * The first id handed out is 1000001; an entry's discoveryEventId of 0 means no discovery is
	 * in flight.
	 */
	private static final AtomicInteger discoveryEventIdGenerator;

	/**
	 * Source of the random extra delay in determineNextDiscoveryTime.
	 */
	private final Random rng;

	/**
	 * The tuning fields are written only by the validating reset(...), so each one is
	 * non-negative.
	 */
	private int _discoveryDelayMultiplierBase;
	private int _maxDiscoveryDelayScheduleLevel;
	private long _maxDiscoveryDelay;
	private long _discoveryTimeout;
	private int _failureThreshold;
	private long _failureDiscoveryDelayMultiplier;
	private int _randomAdditionalDelayRange;

	/**
	 * Keyed by discovery identifier. A null key is never stored, because getDiscoveryEntry and
	 * shouldSendDiscovery reject null first.
	 */
	private ConcurrentMap<String, DiscoveryEntry> _map;
	/**
	 * Decides whether new entries get a DiscoveryMetric; changing it through setCollectMetric
	 * rebuilds every entry.
	 */
	private boolean _collectMetric;

	long _lastLocalLogTime = currentTimeMillis();

	public static DiscoveryController getInstance()
	{
		return _INSTANCE;
	}

	/**
	 * Every timestamp here comes from ObjectUtil, so all time comparisons use the same clock.
	 */
	private static long currentTimeMillis()
	{
		return ObjectUtil.currentTimeMillis();
	}

	static
	{
		logger = Trace.getLogger(Trace.FunctionalArea.DISCOVERY);

		// The MXBean is registered only when the system property enables it.
		if (mbeanEnabled) {
			try {
				logger.log(Level.FINE, "DiscoveryController MBean being started.");
				MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
				ObjectName mxbeanName = new ObjectName("nanoagent.observer:type=DiscoveryController");
				ObjectInstance objectInstance = null;
				// getObjectInstance throws InstanceNotFoundException when the name is free, and
				// only that path registers a new MXBean, so an existing registration under this
				// name is left in place.
				try {
					objectInstance = mbs.getObjectInstance(mxbeanName);
				} catch (InstanceNotFoundException e) {
					DiscoveryControllerMXBean mxbean = new DiscoveryControllerMXBeanImpl();
					mbs.registerMBean(mxbean, mxbeanName);
				}
			} catch (Throwable e) {
				logger.log(Level.FINE, "DiscoveryController MBean is not started.");
				if (logger.isLoggable(Level.FINEST))
					logger.log(Level.FINEST, "", e);
			}
		}

		if(localLogEnabled) {
			try {
				DiscoveryEntryWriter.getInstance().start(localLogInterval);
			} catch (Throwable e) {
				logger.log(Level.FINE, "DiscoveryController Log Wtriter is not started.");
				if (logger.isLoggable(Level.FINEST))
					logger.log(Level.FINEST, "", e);
			}
		}

		// This runs before _discoveryEventTL and the id generator are assigned, so construction
		// must not use them; the constructor's reset() only walks the still-empty map.
		_INSTANCE = new DiscoveryController();

		_discoveryEventTL = new ThreadLocal<>();
		discoveryEventIdGenerator = new AtomicInteger(1000000);
	}

	/**
	 * Reads each tuning value from a system property, falling back to the matching DEFAULT_
	 * constant, and hands them to the validating constructor.
	 */
	public DiscoveryController() {
		this(Integer.getInteger("nanoagent.discovery.DiscoveryController.discoveryDelayMultiplierBase", DEFAULT_DISCOVERY_DELAY_MULTIPLIER_BASE), 
				Integer.getInteger("nanoagent.discovery.DiscoveryController.maxDiscoveryDelayScheduleLevel", DEFAULT_MAX_DISCOVERY_DELAY_SCHEDULE_LEVEL), 
				Long.getLong("nanoagent.discovery.DiscoveryController.maxDiscoveryDelay", DEFAULT_MAX_DISCOVERY_DELAY), 
				Long.getLong("nanoagent.discovery.DiscoveryController.discoveryTimeout", DEFAULT_DISCOVERY_TIMEOUT), 
				Integer.getInteger("nanoagent.discovery.DiscoveryController.failureThreshold", DEFAULT_FAILURE_THRESHOLD), 
				Integer.getInteger("nanoagent.discovery.DiscoveryController.failureDiscoveryDelayMultiplier", 
						DEFAULT_FAILURE_DISCOVERY_DELAY_MULTIPLIER), 
						Integer.getInteger("nanoagent.discovery.DiscoveryController.randomAdditionalDelayRange", 
								DEFAULT_RANDOM_ADDITIONAL_DELAY_RANGE)
				);
	}

	/**
	 * The map starts empty, so reset(...) here only validates and stores the values; an
	 * out-of-range value makes the constructor throw IllegalArgumentException.
	 */
	public DiscoveryController(
			int discoveryDelayMultiplierBase,
			int maxDiscoveryDelayScheduleLevel,
			long maxDiscoveryDelay,
			long discoveryTimeout,
			int failureThreshold,
			int failureDiscoveryDelayMultiplier,
			int randomAdditionalDelayRange
	) {
		rng = new Random();
		_collectMetric = metricCollectionEnabled;

		// Initial capacity of 1000 entries, sized for many identifiers without early resizing.
		_map = new ConcurrentHashMap<String, DiscoveryEntry>(1000);
		reset(
				discoveryDelayMultiplierBase,
				maxDiscoveryDelayScheduleLevel,
				maxDiscoveryDelay,
				discoveryTimeout,
				failureThreshold,
				failureDiscoveryDelayMultiplier,
				randomAdditionalDelayRange
		);
	}

	public int getDiscoveryDelayMultiplierBase() {
		return _discoveryDelayMultiplierBase;
	}

	public long getDiscoveryTimeout() {
		return _discoveryTimeout;
	}

	public int getFailureThreshold() {
		return _failureThreshold;
	}

	public long getFailureDiscoveryDelayMultiplier() {
		return _failureDiscoveryDelayMultiplier;
	}

	public int getRandomAdditionalDelayRange() {
		return _randomAdditionalDelayRange;
	}

	public boolean isCollectMetric() {
		return _collectMetric;
	}

	/**
	 * Entries are rebuilt only on a real change, so existing entries gain or drop their
	 * DiscoveryMetric to match the new setting.
	 */
	public void setCollectMetric(boolean collectMetric) {
		if (_collectMetric != collectMetric) {
			_collectMetric = collectMetric;
			reset();
		}
	}

	public void reset(
			int discoveryDelayScheduleMultiplierBase, 
			int maxDiscoveryDelayScheduleLevel, 
			long maxDiscoveryDelay,
			long discoveryTimeout,
			int failureThreshold,
			int failureDiscoveryDelayMultiplier,
			int randomAdditionalDelayRange
	){
		if (discoveryDelayScheduleMultiplierBase < 0)
			throw new IllegalArgumentException("Invalid discoveryDelayScheduleMultiplierBase");
		// The 0 to 20 range keeps the shift in getDelayMultiplier at 19 bits or fewer.
		if (maxDiscoveryDelayScheduleLevel < 0 || maxDiscoveryDelayScheduleLevel > 20)
			throw new IllegalArgumentException("Invalid maxDiscoveryDelayScheduleLevel");
		if (maxDiscoveryDelay < 0)
			throw new IllegalArgumentException("Invalid maxDiscoveryDelay");
		if(discoveryTimeout < 0)
			throw new IllegalArgumentException("Invalid discoveryTimeout");
		if(failureThreshold < 0)
			throw new IllegalArgumentException("Invalid failureThreshold");
		if(failureDiscoveryDelayMultiplier < 0)
			throw new IllegalArgumentException("Invalid failureDiscoveryDelay");
		if(randomAdditionalDelayRange < 0)
			throw new IllegalArgumentException("Invalid randomAdditionalDelayRange");

		_discoveryDelayMultiplierBase = discoveryDelayScheduleMultiplierBase;
		_maxDiscoveryDelayScheduleLevel = maxDiscoveryDelayScheduleLevel;
		_maxDiscoveryDelay = maxDiscoveryDelay;
		_discoveryTimeout = discoveryTimeout;
		_failureThreshold = failureThreshold;
		_failureDiscoveryDelayMultiplier = failureDiscoveryDelayMultiplier;
		_randomAdditionalDelayRange = randomAdditionalDelayRange;

		// Rebuilds every existing entry so the new limits start from a clean schedule.
		reset();
	}

	/**
	 * Replaces an entry with a fresh one that keeps only the creation time and, when collecting,
	 * the old metric. The new entry has nextDiscoveryTime 0, so its next check is allowed at once.
	 * Returns false for an unknown identifier or a lost race.
	 */
	public boolean reset(String discoveryIdentifier) {
		DiscoveryEntry oldDiscoveryEntry = getDiscoveryEntry(discoveryIdentifier);
		DiscoveryEntry newDiscoveryEntry;

		if (oldDiscoveryEntry != null) {
			// No collection drops the metric, collection without a prior metric creates one, and
			// otherwise the existing metric is carried over so its totals survive.
			if (!_collectMetric) {
				newDiscoveryEntry = new DiscoveryEntry(discoveryIdentifier, oldDiscoveryEntry.getCreationTime(), false);
			} else if (_collectMetric && oldDiscoveryEntry.discoveryMetric == null) {
				newDiscoveryEntry = new DiscoveryEntry(discoveryIdentifier, oldDiscoveryEntry.getCreationTime(), true);
			} else {
				newDiscoveryEntry = new DiscoveryEntry(discoveryIdentifier, oldDiscoveryEntry.getCreationTime(), 
						oldDiscoveryEntry.discoveryMetric);
			}

			// Counted on the new entry, so a carried-over metric adds one reset while a freshly
			// created metric starts at 1.
			collectResetMetric(newDiscoveryEntry);

			// The atomic replace succeeds only if the map still holds oldDiscoveryEntry, so a
			// concurrent clear or reset is not overwritten.
			return _map.replace(discoveryIdentifier, oldDiscoveryEntry, newDiscoveryEntry);
		}
		return false;
	}

	public void reset() {
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, "Reset All");
		// The ConcurrentHashMap key view is weakly consistent, so entries added or removed during
		// the loop may or may not be reset.
		for (String di : _map.keySet()) {
			reset(di);
		}
	}

	private void collectResetMetric(DiscoveryEntry discoveryEntry) {
		if (discoveryEntry.discoveryMetric != null)
			discoveryEntry.discoveryMetric.totalResetCount++;
	}

	/**
	 * Returns true only when an entry for the identifier was present and removed.
	 */
	public boolean clear(String discoveryIdentifier) 
	{
		DiscoveryEntry discoveryEntry = _map.remove(discoveryIdentifier);
		return discoveryEntry != null;
	}

	public void clear() 
	{
		_map.clear();
	}

	/**
	 * Applies the interval to every current entry, always ignoring the failure threshold and
	 * moving each next time only earlier.
	 */
	public void reschedule(long discoveryInterval, boolean resetScheduleLevel) {
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, "Reschedule All");
		for (String di : _map.keySet()) {
			reschedule(di, discoveryInterval, resetScheduleLevel, false, true);
		}
	}

	public boolean reschedule(String discoveryIdentifier, long discoveryInterval, boolean resetScheduleLevel) {
		return reschedule(discoveryIdentifier, discoveryInterval, resetScheduleLevel, false, true);
	}

	/**
	 * Updates the delay inputs, then recomputes the next time under the check lock. Returns false
	 * when the entry is missing or another thread holds the lock; in both cases nextDiscoveryTime
	 * is unchanged.
	 */
	private boolean reschedule(String discoveryIdentifier, 
			long discoveryInterval, 
			boolean resetScheduleLevel, 
			boolean forceUpdate,
			boolean ignoreFailureThreshold) 
	{
		long currentTime = currentTimeMillis();
		DiscoveryEntry discoveryEntry = getDiscoveryEntry(discoveryIdentifier);

		if (discoveryEntry != null) {
			// These writes happen before the lock, so they persist even when the lock is busy and
			// no new time is computed.
			if (resetScheduleLevel)
				discoveryEntry.scheduleLevel = 0;
			// A negative interval keeps the stored delay, so callers can reset the level without
			// changing the delay.
			if (discoveryInterval >= 0)
				discoveryEntry.ocpDiscoveryDelay = discoveryInterval;

			if (discoveryEntry.acquireCheckLock()) {
				try {
					long nextDiscoveryTime = discoveryEntry.nextDiscoveryTime;
					// With no service, the stored ocpDiscoveryDelay and dynamic-interval flag
					// drive the computation.
					long newNextDiscoveryTime = determineNextDiscoveryTime(currentTime, discoveryEntry, null, ignoreFailureThreshold);

					// Without forceUpdate, the new time is taken only if it comes earlier. For
					// example, a stored time 1 hour away and a new one 3 minutes away gives 3
					// minutes, but not the reverse.
					if (forceUpdate || newNextDiscoveryTime < nextDiscoveryTime)
						discoveryEntry.nextDiscoveryTime = newNextDiscoveryTime;

					collectRescheduleMetric(discoveryEntry);

					return true;
				} finally {
					discoveryEntry.releaseCheckLock();
				}
			}
		}

		return false;
	}

	private void collectRescheduleMetric(DiscoveryEntry discoveryEntry) {
		if (discoveryEntry.discoveryMetric != null)
			discoveryEntry.discoveryMetric.totalRescheduleCount++;
	}

	/**
	 * ConcurrentHashMap.get rejects a null key with NullPointerException, so null is answered with
	 * null here.
	 */
	public DiscoveryEntry getDiscoveryEntry(String discoveryIdentifier) {
		if (discoveryIdentifier == null)
			return null;

		return _map.get(discoveryIdentifier);
	}

	/**
	 * Copies the map so callers can iterate without seeing later additions or removals; the entry
	 * objects themselves are still the live ones.
	 */
	public Map<String, DiscoveryEntry> getAllDiscoveryEntries() {
		return new HashMap<String, DiscoveryEntry>(_map);
	}

	/**
	 * Returns DiscoveryHolder's answer and never touches this controller's map.
	 */
	public boolean shouldSendDiscovery(String discoveryIdentifier) {
		// uses different implementation
		return DiscoveryHolder.addHolder(discoveryIdentifier, null);
	}

	/**
	 * Returns true when a discovery may be sent now, and records that it was allowed by setting
	 * discoveryTime. The caller is then expected to call updateDiscoveryStart on the same thread.
	 */
	public boolean shouldSendDiscovery(String discoveryIdentifier, MessageServiceBase service) {
		if (discoveryIdentifier == null)
			return false;

		long currentTime = currentTimeMillis(); 
		DiscoveryEntry discoveryEntry = getDiscoveryEntry(discoveryIdentifier);

		if (discoveryEntry == null) {
			discoveryEntry = new DiscoveryEntry(discoveryIdentifier, currentTime, _collectMetric);
			// If another thread inserted an entry first, this call returns false and leaves the
			// decision to that thread.
			if (_map.putIfAbsent(discoveryIdentifier, discoveryEntry) != null) {
				return false;
			}
		}

		collectCheckMetric(discoveryEntry);

		// Unlocked pre-check so most calls inside the delay window return without contending for
		// the lock.
		if (currentTime >= discoveryEntry.nextDiscoveryTime) {
			if (discoveryEntry.acquireCheckLock()) {
				try {
					// Re-checked under the lock because another thread may have advanced
					// nextDiscoveryTime between the first check and lock acquisition.
					if (currentTime >= discoveryEntry.nextDiscoveryTime) {
						long discoveryElapsedTime = discoveryEntry.discoveryStartTime > 0 ? 
								currentTime - discoveryEntry.discoveryStartTime : 0;

						// A discovery started within _discoveryTimeout is still in flight, so no
						// second one is allowed.
						if (discoveryEntry.discoveryStartTime > 0 && discoveryElapsedTime <= _discoveryTimeout) {
							return false;
						} else if ((discoveryEntry.discoveryTime > 0 && discoveryEntry.discoveryStartTime == 0) ||
								discoveryElapsedTime > _discoveryTimeout) {
							collectStaleMetric(discoveryEntry);
							discoveryEntry.staleCount++;
							discoveryEntry.completeLastDiscovery();
							discoveryEntry.nextDiscoveryTime = 0;
						}

						// Any event left in this thread's slot from an earlier discovery is
						// dropped so it cannot be matched later.
						collectAllowMetric(discoveryEntry);
						_discoveryEventTL.remove();

						updateNextDiscoveryTime(currentTime, discoveryEntry, service);

						// Allows only when the computed next time is not before now; any
						// non-negative delay and jitter make this true.
						if (discoveryEntry.nextDiscoveryTime >= currentTime)
							return true;
					}
				} finally {              
					discoveryEntry.releaseCheckLock();
				}
			}
		}

		return false;
	}

	/**
	 * Setting discoveryTime without discoveryStartTime marks the entry as allowed but not started,
	 * which is the state updateDiscoveryStart requires.
	 */
	private void updateNextDiscoveryTime(long currentTime, DiscoveryEntry discoveryEntry, MessageServiceBase service) {
		long nextDiscoveryTime = determineNextDiscoveryTime(currentTime, discoveryEntry, service, false);

		discoveryEntry.discoveryEventId = 0;
		discoveryEntry.discoveryTime = currentTime;
		discoveryEntry.nextDiscoveryTime = nextDiscoveryTime;
	}

	/**
	 * Returns currentTime plus a clamped delay plus optional jitter. For example, delay 180000,
	 * base 2 and level 3 give 180000 * 8 = 1440000, which stays under the 86400000 cap, plus up to
	 * 59999 ms of jitter.
	 */
	private long determineNextDiscoveryTime(long currentTime, 
			DiscoveryEntry discoveryEntry, 
			MessageServiceBase service,
			boolean ignoreFailureThreshold) 
	{
		long delay;
		boolean addRandomDelay = false;

		// With the default threshold of 3, the failure delay applies from the fourth combined
		// failure or stale cycle onward.
		if (!ignoreFailureThreshold && 
				discoveryEntry.failureCount + discoveryEntry.staleCount > _failureThreshold) {
			delay = discoveryEntry.ocpDiscoveryDelay * _failureDiscoveryDelayMultiplier;
		}else {
			// When a config exists but lacks the extension property, String.valueOf gives "null",
			// which parses to false, so the stored flag is used only when there is no config.
			AgentConfigurationBase config = service == null ? null : service.getAgentConfiguration();
			IDiscovery discovery = config == null ? null : config.getDiscoveryObject();
			Boolean enableDDI = config == null ? null : 
				Boolean.parseBoolean(String.valueOf(config.getExtensionPropMap().get(ExtensionNames.ENABLEDYNAMICDISCOVERYINTERVAL.toString())));
			boolean ocpEnableDynamicDiscoveryInterval = 
					enableDDI == null ? discoveryEntry.ocpEnableDynamicDiscoveryInterval : enableDDI.booleanValue();
			long ocpDiscoveryDelay = 
					discovery == null ? discoveryEntry.ocpDiscoveryDelay : discovery.getMinTtl();

			// Only dynamic intervals scale with the schedule level and get jitter; a fixed
			// interval uses the delay as is.
			if (ocpEnableDynamicDiscoveryInterval) {
				delay = ocpDiscoveryDelay * getDelayMultiplier(_discoveryDelayMultiplierBase, discoveryEntry.scheduleLevel);
				addRandomDelay = true;
			} else
				delay = ocpDiscoveryDelay;

			// Stored on the entry so later calls without a service, such as reschedule, reuse the
			// last known delay and flag.
			discoveryEntry.ocpDiscoveryDelay = ocpDiscoveryDelay;
			discoveryEntry.ocpEnableDynamicDiscoveryInterval = ocpEnableDynamicDiscoveryInterval;
		}

		// A negative delay, for example from a negative TTL or an overflowing product, becomes the
		// extended delay; anything above _maxDiscoveryDelay is cut to it.
		if (delay < 0)
			delay = DEFAULT_EXTENDED_DISCOVERY_DELAY;
		else if (delay > _maxDiscoveryDelay)
			delay = _maxDiscoveryDelay;

		// nextInt requires a positive bound, so a range of 0 skips the jitter; a zero delay also
		// gets none.
		int random = addRandomDelay && delay > 0 && _randomAdditionalDelayRange > 0 ? rng.nextInt(_randomAdditionalDelayRange) : 0;

		return currentTime+delay+random;
	}

	// base * 2^(level-1) for positive levels, 1 otherwise
	static long getDelayMultiplier(int base, int level) {
		// Casting to long before shifting keeps the result in 64 bits. For example, base 2 and
		// level 3 give 2 << 2 = 8; a level of 0 or less gives 1, so the plain delay applies.
		if (level <= 0)
			return 1;

		return (long) base << (level - 1);
	}

	private void collectCheckMetric(DiscoveryEntry discoveryEntry) {
		if (discoveryEntry.discoveryMetric != null)
			discoveryEntry.discoveryMetric.totalCheckCount++;
	}

	private void collectStaleMetric(DiscoveryEntry discoveryEntry) {
		if (discoveryEntry.discoveryMetric != null)
			discoveryEntry.discoveryMetric.totalStaleCount++;
	}

	private void collectAllowMetric(DiscoveryEntry discoveryEntry) {
		if (discoveryEntry.discoveryMetric != null)
			discoveryEntry.discoveryMetric.totalAllowCount++;
	}

	/**
	 * Marks an allowed discovery as started, gives it a new event id and stores a matching event
	 * in the thread-local. Returns false when the entry was not allowed, is already started, or
	 * another thread holds the start lock.
	 */
	public boolean updateDiscoveryStart(String discoveryIdentifier) {
		if (discoveryIdentifier == null) {
			// no identifier: only record the event for this thread
			int discoveryEventId = discoveryEventIdGenerator.incrementAndGet();
			long discoveryStartTime = currentTimeMillis();
			// This event has no entry, so a later updateDiscoveryEnd or updateDiscoveryFailure
			// finds none and returns false, though it still clears the slot.
			_discoveryEventTL.set(new DiscoveryEvent(null, discoveryEventId, discoveryStartTime));

			return true;
		} else {
			DiscoveryEntry discoveryEntry = getDiscoveryEntry(discoveryIdentifier);

			// Unlocked pre-check, repeated under the start lock so only one thread can start a
			// given allowed discovery.
			if (discoveryEntry != null && discoveryEntry.discoveryTime > 0 && discoveryEntry.discoveryStartTime == 0) {
				if (discoveryEntry.acquireStartLock()) {
					try {
						if (discoveryEntry.discoveryTime > 0 && discoveryEntry.discoveryStartTime == 0) {
							collectStartMetric(discoveryEntry);
							discoveryEntry.discoveryEventId = discoveryEventIdGenerator.incrementAndGet();
							discoveryEntry.discoveryStartTime = currentTimeMillis();

							_discoveryEventTL.set(new DiscoveryEvent(discoveryIdentifier, 
									discoveryEntry.discoveryEventId, 
									discoveryEntry.discoveryStartTime));

							return true;
						}
					} finally {
						discoveryEntry.releaseStartLock();
					}
				}
			}
		}

		return false;
	}

	private void collectStartMetric(DiscoveryEntry discoveryEntry) {
		if (discoveryEntry.discoveryMetric != null)
			discoveryEntry.discoveryMetric.totalStartCount++;
	}

	/**
	 * Stores the digest and character count of the content on this thread's event for comparison
	 * in updateDiscoveryEnd; returns false when no discovery was started on this thread.
	 */
	public boolean updateDiscoveryContent(String discoveryContent) {
		DiscoveryEvent discoveryEvent = _discoveryEventTL.get();

		if (discoveryEvent != null) {
			discoveryEvent.discoveryContentHash = discoveryContent == null ? null :  DigestHelper.digest(discoveryContent);
			discoveryEvent.discoveryContentSize = discoveryContent == null ? 0 : discoveryContent.length();

			return true;
		}

		return false;
	}

	/**
	 * True only when this thread has a started discovery that is tied to an entry, not one created
	 * with a null identifier.
	 */
	public boolean hasDiscoveryEventAndDiscoveryIdentifier() {
		DiscoveryEvent discoveryEvent = _discoveryEventTL.get();

		if (discoveryEvent != null) {
			return discoveryEvent.discoveryIdentifier != null;
		}

		return false;
	}

	DiscoveryEvent getDiscoveryEvent() {
		return _discoveryEventTL.get();
	}

	/**
	 * Completes this thread's discovery. The event id must match the entry's, so an event from a
	 * cycle already marked stale or replaced does not alter the current entry.
	 */
	public boolean updateDiscoveryEnd() 
	{
		DiscoveryEvent discoveryEvent = _discoveryEventTL.get();
		if(discoveryEvent == null) return false;
		// The slot is cleared before any checks, so even an unmatched event is consumed.
		_discoveryEventTL.remove();

		String discoveryIdentifier = discoveryEvent.discoveryIdentifier;
		int discoveryEventId = discoveryEvent.discoveryEventId;
		int discoveryContentSize = discoveryEvent.discoveryContentSize;
		String discoveryContentHash = discoveryEvent.discoveryContentHash;
		DiscoveryEntry discoveryEntry = getDiscoveryEntry(discoveryIdentifier);

		if (discoveryEntry != null && 
				discoveryEntry.discoveryStartTime > 0 && 
				discoveryEntry.discoveryEventId == discoveryEventId) 
		{
			collectEndMetric(discoveryEntry);

			// Hashes are equal when both references are the same, including both null, or the
			// strings are equal. Unchanged content raises the level, for example from 2 to 3 with
			// a cap of 5, while changed content resets the level and moves the next time only
			// earlier. The entry starts with "UNKNOWN", so the first comparison normally counts as
			// changed.
			if (discoveryEntry.discoveryHash == discoveryContentHash || 
					(discoveryContentHash != null && discoveryContentHash.equals(discoveryEntry.discoveryHash)))
				discoveryEntry.scheduleLevel = 
					discoveryEntry.ocpEnableDynamicDiscoveryInterval ?
							Math.min(discoveryEntry.scheduleLevel+1, _maxDiscoveryDelayScheduleLevel) : 0;
			else 
				reschedule(discoveryIdentifier, discoveryEntry.ocpDiscoveryDelay, true, false, true);


			// Stored after the comparison so the next discovery is compared against this content.
			discoveryEntry.discoveryHash = discoveryContentHash;
			discoveryEntry.discoverySize = discoveryContentSize;
			// A successful discovery clears both counters, so the failure delay stops applying.
			discoveryEntry.failureCount = 0;
			discoveryEntry.staleCount = 0;

			// Returns the entry to idle so a later shouldSendDiscovery does not count it as stale.
			discoveryEntry.completeLastDiscovery();

			return true;
		}

		return false;
	}

	/**
	 * Duration is measured from discoveryStartTime, so this must run before completeLastDiscovery
	 * sets that time to zero.
	 */
	private void collectEndMetric(DiscoveryEntry discoveryEntry) {
		if (discoveryEntry.discoveryMetric != null) {
			DiscoveryMetric discoveryMetric = discoveryEntry.discoveryMetric;

			discoveryMetric.totalEndCount++;

			long duration = currentTimeMillis() - discoveryEntry.discoveryStartTime;

			discoveryMetric.totalTime += duration;

			// A shortestTime of -1 means no sample yet, so the first duration always replaces it.
			if(discoveryMetric.shortestTime < 0 || duration < discoveryMetric.shortestTime)
				discoveryMetric.shortestTime = duration;
			if(duration > discoveryMetric.longestTime)
				discoveryMetric.longestTime = duration;
		}
	}

	/**
	 * Records a failed discovery for this thread's event, using the same event-id match as
	 * updateDiscoveryEnd.
	 */
	public boolean updateDiscoveryFailure() {
		DiscoveryEvent discoveryEvent = _discoveryEventTL.get();

		if (discoveryEvent == null) {
			return false;
		}

		_discoveryEventTL.remove();

		String discoveryIdentifier = discoveryEvent.discoveryIdentifier;
		int discoveryEventId = discoveryEvent.discoveryEventId;
		DiscoveryEntry discoveryEntry = getDiscoveryEntry(discoveryIdentifier);

		if (discoveryEntry != null && 
				discoveryEntry.discoveryStartTime > 0 && 
				discoveryEntry.discoveryEventId == discoveryEventId) 
		{
			collectFailureMetric(discoveryEntry);

			// Counted before rescheduling so the threshold check sees it. With a threshold of 3,
			// the fourth failure gives 180000 * 20 = 3600000 ms, and forceUpdate lets that later
			// time replace an earlier one.
			discoveryEntry.failureCount++;

			reschedule(discoveryIdentifier, discoveryEntry.ocpDiscoveryDelay, true, true, false);

			// Runs after reschedule so the entry ends idle whether or not the check lock was free.
			discoveryEntry.completeLastDiscovery();

			return true;
		}

		return false;
	}

	private void collectFailureMetric(DiscoveryEntry discoveryEntry) {
		if (discoveryEntry.discoveryMetric != null)
			discoveryEntry.discoveryMetric.totalFailureCount++;
	}

	/**
	 * Accumulates handler timings only for entries that collect metrics; unknown identifiers and
	 * entries without metrics are ignored.
	 */
	public void updateHandlerMetrics(String discoveryIdentifier, long handlerTime) {
		DiscoveryEntry discoveryEntry = getDiscoveryEntry(discoveryIdentifier);

		if (discoveryEntry != null && discoveryEntry.discoveryMetric != null) {
			DiscoveryMetric discoveryMetric = discoveryEntry.discoveryMetric;

			discoveryMetric.totalHandlerCount++;
			discoveryMetric.totalHandlerTime += handlerTime;

			if(discoveryMetric.shortestHandlerTime < 0 || handlerTime < discoveryMetric.shortestHandlerTime)
				discoveryMetric.shortestHandlerTime = handlerTime;
			if(handlerTime > discoveryMetric.longestHandlerTime)
				discoveryMetric.longestHandlerTime = handlerTime;
		}
	}

	/**
	 * Schedule and in-flight state for one identifier. Both times at 0 means idle; discoveryTime
	 * set without a start time means allowed but not started; a start time set means in flight.
	 */
	public static class DiscoveryEntry {
		String discoveryIdentifier;
		long creationTime;

		/**
		 * Exponent for the dynamic delay multiplier, kept between 0 and
		 * _maxDiscoveryDelayScheduleLevel by updateDiscoveryEnd.
		 */
		int scheduleLevel;
		long ocpDiscoveryDelay;
		boolean ocpEnableDynamicDiscoveryInterval;

		/**
		 * Zero for a new or reset entry, so its first check is allowed at once.
		 */
		long nextDiscoveryTime;

		long discoveryTime;
		long discoveryStartTime;
		int discoveryEventId;
		/**
		 * Content digest from the last successful discovery, compared with the next one to decide
		 * whether the schedule level rises or resets.
		 */
		String discoveryHash;
		int discoverySize;

		/**
		 * Their sum is compared against _failureThreshold; both return to 0 after a successful
		 * end.
		 */
		int failureCount;
		int staleCount;

		DiscoveryMetric discoveryMetric;
		/**
		 * The check lock guards scheduling decisions, and the start lock guards marking a
		 * discovery as started.
		 */
		AtomicBoolean checkLock;
		AtomicBoolean startLock;

		public DiscoveryEntry(String discoveryIdentifier, long creationTime, boolean collectMetric) {
			this(discoveryIdentifier, creationTime, collectMetric ? new DiscoveryMetric() : null);
		}

		/**
		 * A null metric disables all per-entry counting; the collect helpers test for it.
		 */
		public DiscoveryEntry(String discoveryIdentifier, long creationTime, DiscoveryMetric discoveryMetric) {
			this.discoveryIdentifier = discoveryIdentifier;
			this.creationTime = creationTime;
			this.discoveryMetric = discoveryMetric;
			discoveryHash = "UNKNOWN";
			ocpDiscoveryDelay = DEFAULT_DISCOVERY_DELAY;
			ocpEnableDynamicDiscoveryInterval = false;

			checkLock = new AtomicBoolean(false);
			startLock = new AtomicBoolean(false);
		}

		/**
		 * Non-blocking: returns false at once if the lock is already held.
		 */
		public boolean acquireCheckLock(){
			return checkLock.compareAndSet(false, true);
		}
		/**
		 * Returns false when the lock was not held, which callers ignore.
		 */
		public boolean releaseCheckLock(){
			return checkLock.compareAndSet(true, false);
		}
		public boolean acquireStartLock(){
			return startLock.compareAndSet(false, true);
		}
		public boolean releaseStartLock(){
			return startLock.compareAndSet(true, false);
		}

		public String getDiscoveryIdentifier() {
			return discoveryIdentifier;
		}

		public long getCreationTime() {
			return creationTime;
		}

		public int getScheduleLevel() {
			return scheduleLevel;
		}

		public long getNextDiscoveryTime() {
			return nextDiscoveryTime;
		}

		public long getDiscoveryTime() {
			return discoveryTime;
		}

		public long getDiscoveryStartTime() {
			return discoveryStartTime;
		}

		public int getDiscoveryEventId() {
			return discoveryEventId;
		}

		public int getDiscoverySize() {
			return discoverySize;
		}

		public int getFailureCount() {
			return failureCount;
		}

		public int getStaleCount() {
			return staleCount;
		}

		public DiscoveryMetric getDiscoveryMetric() {
			return discoveryMetric;
		}

		/**
		 * Clears the in-flight state so the entry is idle and any outstanding event id no longer
		 * matches.
		 */
		public void completeLastDiscovery() {
			discoveryEventId = 0;
			discoveryTime = 0;
			discoveryStartTime = 0;
		}
	}

	/**
	 * Running totals for one entry, kept across resets while collection stays enabled.
	 */
	public static class DiscoveryMetric {
		int totalResetCount;
		int totalRescheduleCount;
		int totalCheckCount;
		int totalAllowCount;
		int totalStartCount;
		int totalEndCount;
		int totalFailureCount;
		int totalStaleCount;
		long shortestTime;
		long longestTime;
		long totalTime;
		long totalHandlerCount;
		long shortestHandlerTime;
		long longestHandlerTime;
		long totalHandlerTime;

		public DiscoveryMetric() {
			totalResetCount = 0;
			totalRescheduleCount = 0;
			totalCheckCount = 0;
			totalAllowCount = 0;
			totalStartCount = 0;
			totalEndCount = 0;
			totalFailureCount = 0;
			totalStaleCount = 0;
			// A value of -1 marks that no duration has been recorded yet, unlike 0, which would
			// always count as shortest.
			shortestTime = -1;
			longestTime = 0;
			totalTime = 0;
			totalHandlerCount = 0;
			shortestHandlerTime = -1;
			longestHandlerTime = 0;
			totalHandlerTime = 0;
		}

		public int getTotalResetCount() {
			return totalResetCount;
		}

		public int getTotalRescheduleCount() {
			return totalRescheduleCount;
		}

		public int getTotalCheckCount() {
			return totalCheckCount;
		}

		public int getTotalAllowCount() {
			return totalAllowCount;
		}

		public int getTotalStartCount() {
			return totalStartCount;
		}

		public int getTotalEndCount() {
			return totalEndCount;
		}

		public int getTotalFailureCount() {
			return totalFailureCount;
		}

		public int getTotalStaleCount() {
			return totalStaleCount;
		}

		public long getShortestTime() {
			return shortestTime;
		}

		public long getLongestTime() {
			return longestTime;
		}

		public long getTotalTime() {
			return totalTime;
		}

		public long getTotalHandlerCount() {
			return totalHandlerCount;
		}

		public long getShortestHandlerTime() {
			return shortestHandlerTime;
		}

		public long getLongestHandlerTime() {
			return longestHandlerTime;
		}

		public long getTotalHandlerTime() {
			return totalHandlerTime;
		}
	}

	/**
	 * Per-thread record of a started discovery, holding the identifier and event id to match
	 * against the entry, plus the content digest and size filled in by updateDiscoveryContent.
	 */
	public static class DiscoveryEvent {
		String discoveryIdentifier;
		int discoveryEventId;
		long discoveryStartTime;
		String discoveryContentHash;
		int discoveryContentSize;

		public DiscoveryEvent(String discoveryIdentifier, int discoveryEventId, long discoveryStartTime) {
			this.discoveryIdentifier = discoveryIdentifier;
			this.discoveryEventId = discoveryEventId;
			this.discoveryStartTime = discoveryStartTime;
		}
	}
}
