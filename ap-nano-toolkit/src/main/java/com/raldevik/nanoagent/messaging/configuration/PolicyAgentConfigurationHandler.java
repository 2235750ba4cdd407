/*
 * Polls a monitor location for an XML composite configuration on a daemon thread, keeps the latest
 * parsed result in xmlCompositeConfigsMap keyed by location, mirrors it to a cache file, and
 * builds per-probe agent configurations from that entry on request. The inner manager's
 * constructor fills the map first, from the disk cache or from one fetch, falling back to a
 * bundled default. Only after that does the handler start the polling thread. Each later poll
 * sleeps and asks for anything newer than the current entry's timestamp. It then reparses,
 * triggers reconfiguration through the owner or the message service factory, rewrites the cache
 * and sends status reports from callbacks held in a static map.
 */
package com.raldevik.nanoagent.messaging.configuration;

import com.raldevik.agentservice.services.AgentServiceProxy;
import com.raldevik.container.ContainerNotReadyException;
import com.raldevik.cpop.types.IGetObserverConfigurationRequest;
import com.raldevik.cpop.types.IGetObserverConfigurationResponse;
import com.raldevik.cpop.types.IReportObserverStatusRequest;
import com.raldevik.cpop.types.ObserverStatusCode;
import com.raldevik.cpop.types.impl.GetObserverConfigurationRequest;
import com.raldevik.cpop.types.impl.ReportObserverStatusRequest;
import com.raldevik.nanoagent.appenders.AppenderContainerBase;
import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.configuration.ExtensionNames;
import com.raldevik.nanoagent.container.ContainerInformationFactory;
import com.raldevik.nanoagent.container.NanoContainerInformation;
import com.raldevik.nanoagent.discovery.DiscoveryController;
import com.raldevik.nanoagent.measurements.MeasurementManager;
import com.raldevik.nanoagent.messaging.configuration.servlet.ServletXmlAgentConfiguration;
import com.raldevik.nanoagent.messaging.core.AlertReporting;
import com.raldevik.nanoagent.messaging.core.MessageServiceFactory;
import com.raldevik.nanoagent.messaging.core.ObserverReportStatus;
import com.raldevik.nanoagent.utils.TraceImpl;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.protocol.TransportException;
import com.raldevik.protocol.creds.APCredentialSet;
import com.raldevik.protocol.creds.SimpleAssertionCredentialSet;
import com.raldevik.util.FileUtil;
import com.raldevik.util.ObjectUtil;
import com.raldevik.util.Resources;
import com.raldevik.util.StringUtil;
import com.raldevik.util.UTCDate;
import com.raldevik.util.nanoagent.ProbeType;
import com.raldevik.util.xml.DocumentPrettyPrinter;
import com.raldevik.util.xml.deser.DeserializationException;
import com.raldevik.util.xmlaccess.DocumentInstance;
import com.raldevik.util.xmlaccess.DocumentInstanceFactory;
import com.raldevik.util.xmlaccess.ParserFeatures;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public final class PolicyAgentConfigurationHandler extends XmlAgentConfigurationHandler {
	/**
	 * Shared by the handler and its inner manager, so every message here goes to the CONFIG
	 * functional area.
	 */
	private static final Logger logger = Trace.getLogger(Trace.FunctionalArea.CONFIG);
	
	/**
	 * Classpath resource parsed when neither the cache nor the monitor yields a configuration.
	 */
	private static String DEFAULT_CONFIG_RESOURCE =
		"com/raldevik/nanoagent/messaging/configuration/resources/defaultConfiguration.xml";
	/**
	 * Extension property key whose absence marks a cached configuration as one that came from a
	 * real monitor policy.
	 */
	private static String IS_DEFAULT_POLICY = "isDefaultPolicy";
	
	//----------------- owner --------------------------------------
	public interface
	PolicyAgentConfigurationOwner {
		/**
		 * Called from the polling thread right after a newer configuration has been parsed and
		 * stored in the map, so implementations read the new entry. When no owner is set,
		 * MessageServiceFactory is reconfigured instead.
		 */
		void reconfigure();
		
		//start/cancel measurements thread according to the indicated period
		void configMeasurementThread(int period);

		/**
		 * Consulted by getLogDirBaseName below whenever an owner is present, replacing the
		 * inherited value.
		 */
		String getLogDirBaseName();
	}
	
	//----------------------- private class ---------------------
	private class ConfigurationManager implements Runnable {
		/**
		 * Initialised from Utils before either constructor body runs; the two-argument constructor
		 * then overwrites it.
		 */
		private String currentLocation = Utils.getConfigUrlLocation();
		/**
		 * Cache files are created as this string concatenated with the encoded URL, with no
		 * separator added, so the value must already end with a path separator.
		 */
		private String cachedir = Utils.getConfigCacheLocation();
    // Container url associated with this config manager - typically null, but can be set
    // via Observation Generator.
    private String containerBaseUrl;
    // Set if container url is set, i.e for Observation Generator purposes
    private boolean fromObservationGenerator = false;

		/**
		 * Modification time of the last local file read; it starts at 0 so the first read of an
		 * existing file always happens.
		 */
		private long fileLastMod = 0;
		/**
		 * Shared throttle counter for failure warnings: a warning is logged when the count before
		 * incrementing is a multiple of 10. For example, failures 1, 11 and 21 are logged, and the
		 * ones between are silent.
		 */
		private long msgCount = 0;
		/**
		 * In milliseconds; run replaces it from the POLICYPOLLINTERVAL extension property whenever
		 * a new configuration arrives.
		 */
		private long pollInterval = 10 * 1000; //poll every 10 secs by default
		
		public long getPollInterval() {
			return pollInterval;
		}
		
		/**
		 * Returns null when no location is known. The handler then never starts the polling
		 * thread, and lookups in the map use a null key.
		 */
		protected String getLocation() {
			if (currentLocation == null) {
				logger.log(Level.WARNING, "No value found for system property AP_NANO_CONFIG_URL");
				return null;
			}
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "NanoAgent configuration being served from "+currentLocation);
			}
			return currentLocation;
		}
		
	    private APCredentialSet creds = null;
	    /**
	     * Builds the credential set lazily on first use and reuses the same instance for every
	     * proxy this manager creates.
	     */
	    protected APCredentialSet getCredentials() {
	        if(creds == null) {
	            creds = new SimpleAssertionCredentialSet("example-user", "PLACEHOLDER_PASSWORD", "Observer");
	        }
	        return creds;
	    }
	    
	    /**
	     * Keeps the location read from Utils, with no container URL override, and loads the disk
	     * cache.
	     */
	    public ConfigurationManager() {
	    	initialize();
	    }
	    
	    /**
	     * For the Observation Generator path. The given container URL is returned by
	     * getContainerAddress, and the disk cache is neither read during start-up.
	     */
	    public ConfigurationManager(String location, String baseUrl) {
	    	currentLocation = location;
	    	containerBaseUrl = baseUrl;
	    	fromObservationGenerator = true;
	    	initialize();
	    }
	    
	    /**
	     * Stops early without a location, leaving the alert rate at 0 and the map without an entry
	     * for this manager.
	     */
	    private void initialize() {
    		if (currentLocation == null) {
    			  logger.log(Level.WARNING, "The monitor URL address cannot be found. Please, check that the system property AP_NANO_CONFIG_URL is properly set");
    			return;
    		}
        	
			logger.log(Level.INFO, "The observer is setup to get configurations from the monitor URL " + currentLocation);
			if (!StringUtil.isEmpty(AgentConfiguration.configurationLabel)) {
				logger.log(Level.INFO, "The observer is setup for a configuration labeled " +
						AgentConfiguration.configurationLabel);
			}

			try {
				// The property is in seconds. A value that is zero, negative or unparseable falls
				// back to 10. The result is then multiplied by 1000, so the default gives 10000 ms
				// between repeated missing-configuration alerts.
				_alertRateInMilliSec =
						Integer.parseInt(System.getProperty("ap.nano.config.alert.intervalInSeconds", "10"));
				if (_alertRateInMilliSec <= 0)
					_alertRateInMilliSec = 10;
			} catch (Exception ee) {
				_alertRateInMilliSec = 10; // [default]
			}
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "Configuration alert interval is set to " + _alertRateInMilliSec + " seconds");
			}
			// Work in millisec
			_alertRateInMilliSec *= 1000;

			// Set the container address before the start-up alerts use it
			AlertReporting.setContainerAddress(getContainerAddress());

			// Runs from the constructor, so the map holds an entry, when one could be obtained,
			// before the handler starts the polling thread.
			initializeCache();

		}

	    /**
	     * Prefers the disk cache. When nothing is cached, it fetches with timestamp 0 so the
	     * monitor treats any policy as newer, then falls back to the bundled default, records the
	     * returned scope and writes the result to disk.
	     */
	    private void initializeCache () {
	    	// For ObservationGenerator don't load from local cache
	    	if (!fromObservationGenerator)
	    		loadConfigFromDisk();

	    	String configUrl = getLocation();
	    	XmlCompositeConfiguration xmlCompositeConfiguration = (XmlCompositeConfiguration) xmlCompositeConfigsMap.get(configUrl);
	    	if (xmlCompositeConfiguration == null) {
	    		logger.log(Level.INFO, "No cached configuration has been found. Trying to retrieve configuration from remote monitor.");
	    		AgentServiceProxy asp = createAgentServiceProxy(configUrl);
	    		StringBuilder newScope = new StringBuilder();
	    		// newScope is filled by getCompositeConfiguration only when the monitor returns a
	    		// newer configuration; otherwise it stays empty.
	    		String s = getCompositeConfiguration(asp, configUrl, 0, newScope);
	    		if (s != null) {
					try {
						xmlCompositeConfiguration = parseCompositeConfiguration(s);
						logger.log(Level.INFO, "Successfully retrieved and parsed configuration from monitor.");
					} catch (ConfigurationException e) {
						logger.log(Level.WARNING, "Cannot parse composite config at " +
								s + ": " + ObjectUtil.getMessage(e));
					}
				}
				boolean emptyConfig = false;
				if (xmlCompositeConfiguration == null) {
					try {
						xmlCompositeConfiguration = parseCompositeConfiguration(getDefaultConfig());
						logger.log(Level.WARNING, "Unable to fetch an observer configuration from " + currentLocation + " The handler will continue polling this location for a valid configuration.");
						logger.log(Level.INFO, "The observer is getting initialized with an empty configuration.");
						// Only changes the log wording in writeConfigToDisk; the default
						// configuration is still cached and stored like a real one.
						emptyConfig = true;
					} catch (ConfigurationException e) {
						logger.log(Level.WARNING, "Unable to fetch default configuration: " + e);
					}
				}
				if (xmlCompositeConfiguration != null) {
					// Stored so that the next request reports this scope as the one in use.
					xmlCompositeConfiguration.configScope = newScope.toString();
					xmlCompositeConfigsMap.put(configUrl, xmlCompositeConfiguration);
					writeConfigToDisk(configUrl, xmlCompositeConfiguration, emptyConfig);
				}
			}
		}
	    
	    /**
	     * Scans every file in the cache directory and URL-decodes each file name. Only the file
	     * whose decoded name equals the current location is parsed; the others belong to other
	     * observers. A failure on one file is logged and the scan continues.
	     */
	    private void loadConfigFromDisk() {
	    	String configUrl = getLocation();
	    	if (ensureCacheDirOnDisk() && (configUrl != null)) {
	    		File f = new File(cachedir);
	    		File[] files = f.listFiles();
	    		for (int i=0; i < files.length; i++) {
	    			try {
	    				File file = files[i];
	    				String filePath = file.getAbsolutePath();
	    				String configFileURN = StringUtil.urlDecode(file.getName());
	    				if (configFileURN.equals(configUrl)) {
	    				    logger.log(Level.INFO, "Loading cached configuration "+filePath);
	    				    String configString = FileUtil.copyToString(file, "UTF-8");
	    				    XmlCompositeConfiguration config = parseCompositeConfiguration(configString);
	    				    // Set last updated time from file to 0 so we are sure we want any newer configuration
	    				    config.lastUpdated = 0;
	    				    xmlCompositeConfigsMap.put(configFileURN, config);
	    				} else {
	    				    if (logger.isLoggable(Level.FINER)) {
	    				        logger.log(Level.FINER, "Skipping other observer cached configuration " + configFileURN);
	    				    }
	    				}
	    			} catch(Exception e) {
	    			    logger.log(Level.WARNING, "Failed to load cached configurations " + e.getMessage());
	    			}
	    	    }
	    	}
	    }
	    
	    /**
	     * One file per location, named by the URL-encoded location. The whole pretty-printed
	     * document replaces the previous content.
	     */
	    private void writeConfigToDisk(String configUrl, XmlCompositeConfiguration xmlConfig, boolean emptyConfig) {
	    	if (ensureCacheDirOnDisk()) {
	    		try {
        		    File f = new File(cachedir+StringUtil.urlEncode(configUrl));
        		    if (!f.exists()) {
        		    	f.createNewFile();
        		    }
        		    String content = new DocumentPrettyPrinter(xmlConfig.getDocElement()).toString();
        		    FileUtil.writeToFile(f, content);
					if (!emptyConfig) {
						logger.log(Level.INFO, "A new configuration for " + configUrl + " has been cached on disk.");
					}
					else {
						logger.log(Level.INFO, "The empty configuration has been cached on disk as a temporary configuration for " + configUrl);
					}
        	    } catch(IOException e) {
        	        logger.log(Level.WARNING, "Failed to write config to cache: "+e.getMessage());
        	    }
	    	}
	    }	    
	    
	    /**
	     * Returns true when the directory already exists or was created. On false, both loading
	     * and writing the cache are skipped.
	     */
	    private boolean ensureCacheDirOnDisk() {
	    	boolean ret = true;
	    	File f= new File(cachedir);
	    	if (!f.exists()) {
		    	if (f.mkdirs()) {
		    		logger.log(Level.INFO, "Created cache directory: "+f.getAbsolutePath());
		    	} else {
		    	    logger.log(Level.WARNING, "Failed to create cache directory: "+f.getAbsolutePath());
		    	    System.out.println("Failed to create cache directory: "+f.getAbsolutePath());
		    	    ret = false;
		    	}
	    	}
	    	return ret;
	    }
	    
	    /**
	     * Holds the callback map's lock for the whole report, so register and unregister calls
	     * wait until every callback has been drained. Without a proxy, it tries the URL in the
	     * system property SYSPROP_REPORT_MESSAGE_LOSS_URL. It returns quietly when there is still
	     * no proxy or no callback is registered.
	     */
	    private void reportStatus(AgentServiceProxy asp) {		
			synchronized (m_observerReportStatusCallback) {
				try {
					if (asp == null) {
						String location = System.getProperty(
								SYSPROP_REPORT_MESSAGE_LOSS_URL);
						if (!StringUtil.isEmpty(location)) {
							asp = createAgentServiceProxy(location);
						}
					}

					if ((asp == null) || (m_observerReportStatusCallback.size() == 0)) {
						return;
					}

					Set keys = m_observerReportStatusCallback.keySet();
					Iterator it = keys.iterator();
					while (it.hasNext()) {
						// The map holds at most one callback per status code, because registering
						// a code again replaces the earlier callback.
						ObserverStatusCode code = (ObserverStatusCode) it.next();
						ObserverReportStatus.IReportStatusCallback callback = 
								(ObserverReportStatus.IReportStatusCallback) m_observerReportStatusCallback
										.get(code);
						// Repeats while the callback reports hasMore. Because continue in a
						// do-while jumps to that test, a null or failed status skips sending that
						// round but still asks the callback for more.
						do {
							ObserverReportStatus.ReportStatus rs = null;
							try {
								rs = callback.getReportStatus();
							} catch (Exception e) {
								logger.log(Level.INFO, "Status callback failed for '"
										+ code.toString() + "' with the following error: " 
										+ e.getMessage() 
										+ " - status reporting is therefore ignored.");
								if (logger.isLoggable(Level.FINE))
									logger.log(Level.FINE, "Status callback failed", e);
							}
							if (rs == null)
								continue; // skip
	
							IReportObserverStatusRequest sReq = 
									new ReportObserverStatusRequest();
							sReq.setStatusCode(code);
							String containerUrl = getContainerAddress();
							sReq.setContainerUrl(containerUrl);
							
							// The status object is cast to the subtype that matches its code, so a
							// callback registered under LOSTMESSAGES, ALERT or METRICS must return
							// that code's report type.
							if (code == ObserverStatusCode.LOSTMESSAGES) {
								ObserverReportStatus.ReportLostMessage rlm = (ObserverReportStatus.ReportLostMessage) rs;
								sReq.setMessageLostInfo(rlm.getLostMessageStatus());
							}
							if (code == ObserverStatusCode.ALERT) {
								ObserverReportStatus.ReportAlertMessage ram = (ObserverReportStatus.ReportAlertMessage) rs;
								sReq.setAlertInfo(ram.getAlertInfo());
							}
							if (code == ObserverStatusCode.METRICS) {
								ObserverReportStatus.ReportMetricsMessage rmm = (ObserverReportStatus.ReportMetricsMessage) rs;
								sReq.setStatusInfo(rmm.getMetricsMessage());
							}
	
							try {
								// Keep silence to avoid spamming the log
								asp.reportObserverStatus(sReq);
							} catch (Exception e) {
								if ((msgCount++ % 10 == 0)) {
									logger.log(Level.WARNING, "Failed sending report observer status: "
													+ ObjectUtil.getMessage(e));
								}
							}
						} while (callback.hasMore());
	
					}
				} catch (Exception ee) {
					if ((msgCount++ % 10 == 0)) {
						logger.log(Level.WARNING, "Unable to report observer status: "
								+ ObjectUtil.getMessage(ee));
					}
				}
			} // sync
		}
	    
	    /**
	     * Only locations starting with "http" or "aplocaltest" get a proxy. Anything else returns
	     * null, which getCompositeConfiguration treats as a local file path.
	     */
	    private AgentServiceProxy createAgentServiceProxy(String location) {
	    	try {
	    		if (location.startsWith("http") || location.startsWith("aplocaltest")) {
	    			AgentServiceProxy as = new AgentServiceProxy(location);
	    			as.setApplicationCreds(getCredentials());
	    			return as;
	    		} 
	    	} catch (TransportException ee) {
	    		if ((msgCount++ % 10 == 0)) {
	    			logger.log(Level.WARNING, "Unable to create a proxy agent service", ee);
	        	}
	    	}
	    	return null;
	    }

		/**
		 * Last measurement period override received from the monitor; null until one is sent.
		 */
		private Long measurementOverrideValue = null;
		
		public Long getMeasurementOverrideValue() {
			return measurementOverrideValue;
		}
		
		/**
		 * Together with the clock below and _alertRateInMilliSec, this limits
		 * missing-configuration alerts to one per interval. Once a newer policy arrives it is
		 * cleared and the "available" alert is sent.
		 */
		private boolean _signaledMissingConfigAlert = false;
		private int _alertRateInMilliSec;
		private long _startClockForMissingConfigAlert;

		/**
		 * Last value seen of AppenderContainerBase.appenderCounter, used to tell the monitor
		 * whether appenders changed since the previous query.
		 */
		private int _lastActivityCount = 0;
		
		/**
		 * Returns configuration text, or null when nothing newer is available or any step fails.
		 * With a proxy it queries the monitor, passing ts as lastUpdated. A remote-looking
		 * location without a proxy yields null. Any other location is read as a file when its
		 * modification time is later than the last one read.
		 */
		private String getCompositeConfiguration(
				AgentServiceProxy asp, 
				String location, 
				long ts, 
				StringBuilder newConfigScope) {
			String config = null;
			try {
				if (asp != null) {
					IGetObserverConfigurationRequest req =
                        new GetObserverConfigurationRequest();
					String containerAddress = getContainerAddress();

					// Set the configScope last retrieved.
					XmlCompositeConfiguration xmlCompositeConfiguration =
						(XmlCompositeConfiguration) xmlCompositeConfigsMap.get(location);
					if (xmlCompositeConfiguration != null && xmlCompositeConfiguration.configScope != null) {
						req.setConfigScopeInUse(xmlCompositeConfiguration.configScope);
					}
					
					// Submit what Container url we are associated with. Typically this is empty,
					// but may be set in advanced situations - such as in the Observation Generator.
					req.setLastUpdated(ts);
					req.setCallerId(containerAddress);
					if (!StringUtil.isEmpty(AgentConfiguration.configurationLabel)) {
						req.setConfigLabelRequested(AgentConfiguration.configurationLabel);
					}
					// Each change of the appender counter is reported as activity exactly once,
					// because the counter is copied before the flag is set.
					if (_lastActivityCount != AppenderContainerBase.appenderCounter) {
						_lastActivityCount = AppenderContainerBase.appenderCounter;
						req.setActivitySinceLastQuery(Boolean.TRUE.toString());
					} else {
						req.setActivitySinceLastQuery(Boolean.FALSE.toString());
					}

					String configLabel = AgentConfiguration.configurationLabel;
					// Kept so the measurement thread is only reset when the override actually
					// changes.
					Long oldOverrideValue = measurementOverrideValue;
					IGetObserverConfigurationResponse resp = asp.getObserverConfiguration(req);
					if (!resp.getIsPolicyApplied()) {
						// inform the monitor and the observer user through log messages that no policy
						// is available - only do it once in a while.
						if (!_signaledMissingConfigAlert || System.currentTimeMillis() - _startClockForMissingConfigAlert
								> _alertRateInMilliSec) {
							// first check if there is a non-default configuration in the observer config
							// cache, meaning that the previous state of the observer was valid and had
							// successfully configured itself. This means that the monitor policy
							// configuration is now broken.
							XmlCompositeConfiguration existingConfig =
									(XmlCompositeConfiguration) xmlCompositeConfigsMap.get(location);
							// A cached entry without isDefaultPolicy counts as a configuration
							// that worked before, so the softer "missing" alert is used; otherwise
							// the "no configuration" warning is sent.
							if (existingConfig != null &&
									existingConfig.extensionProps.get(IS_DEFAULT_POLICY) == null) {
								// Alert about missing config	
								if (StringUtil.isEmpty(configLabel)) {
									AlertReporting.reportAlert("info:misscfg",
										"observer-missing-configuration-no-label",
										new String[] {location}, false);
								}
								else {
									AlertReporting.reportAlert("info:misscfg",
										"observer-missing-configuration",
										new String[] { configLabel, location }, false);
								}
								logger.log(Level.WARNING, "The monitor does not have a configuration available for this observer anymore.");
							} else {
								// warning alert and log message
								if (StringUtil.isEmpty(configLabel)) {
									AlertReporting.reportAlert("warning:nocfg",
										"observer-no-configuration-no-label",
										new String[] {location}, false);
								} else {
									AlertReporting.reportAlert("warning:nocfg",
										"observer-no-configuration",
										new String[] { configLabel, location }, false);
								}
								logger.log(Level.WARNING, "The monitor does not have a configuration available for this observer, therefore the observer cannot be configured. The observer will keep polling the monitor for a configuration.");
							}
							_startClockForMissingConfigAlert = System.currentTimeMillis();
							_signaledMissingConfigAlert = true;
						}
					}
					else {
						if (resp.getIsNewer()) {
							if (_signaledMissingConfigAlert) {
								// inform the monitor and the observer user through log messages 
								// that the policy is now available
								if (StringUtil.isEmpty(configLabel)) {
									AlertReporting.reportAlert("info:availcfg",
										"observer-available-configuration-no-label",
										new String[] {location}, false);
								}
								else {
									AlertReporting.reportAlert("info:availcfg",
										"observer-available-configuration",
										new String[] { configLabel, location }, false);
								}
								_signaledMissingConfigAlert = false;
								logger.log(Level.INFO, "Sent alert to signal that the monitor has a configuration available for the observer.");
							}
							String configName = resp.getConfigName();
							String configScope = resp.getConfigScope();
						        	// Appended, not assigned, so callers must pass a fresh builder
						        	// for each request.
						        	if (configScope != null) {
						        		newConfigScope.append(configScope);
						        	}
							if (StringUtil.isEmpty(configName)) {
								configName = "";
							}
							logger.log(Level.INFO, "Retrieved new configuration "+configName+" from "+location);
							if (!StringUtil.isEmpty(configScope)) {
								if (configScope.equals("LABEL")) {
									logger.log(Level.INFO, "Monitor selected configuration by label matching: " + AgentConfiguration.configurationLabel);
								} else if (configScope.equals("ADDRESS")) {
									logger.log(Level.INFO, "Monitor selected configuration by address matching: " + req.getCallerId());
								} else if (configScope.equals("GLOBAL")) {
									logger.log(Level.INFO, "Monitor selected the default observer configuration");
								}

							}
							
							// Set only when a policy is applied and marked newer; all other
							// monitor responses leave config null.
							config = resp.getConfiguration();
						}
					}
					
					measurementOverrideValue = resp.getMeasurementPeriodOverride();
					if (measurementOverrideValue != null) {
						logger.log(Level.INFO, "Received measurement override of "+measurementOverrideValue);
						// When a new configuration was returned, the override reaches it through
						// addExtensionProperties during parsing instead. Here only a changed
						// override with no new configuration restarts the measurement thread
						// directly.
						if ((config == null) && (!ObjectUtil.equals2(oldOverrideValue, measurementOverrideValue))) {
							logger.log(Level.INFO, "Resetting measurement override from "+oldOverrideValue+" to "+measurementOverrideValue);
							if (m_owner == null) {
								MeasurementManager.getInstance().configMeasurementThread(measurementOverrideValue.intValue());
							}
							else {
								m_owner.configMeasurementThread(measurementOverrideValue.intValue());
							}
						}
					}
				} else if (location.startsWith("http") || location.startsWith("aplocaltest")) {
					// remote location without a proxy: nothing to fetch
				} else {
				    File f = new File(location);
				    // File.lastModified returns 0 for a missing file, so with fileLastMod at 0 a
				    // missing file is skipped and null is returned.
				    if (f.lastModified() > fileLastMod) {
				    	logger.log(Level.INFO, "Processing a configuration from: "+location);
				    	FileReader fr = new FileReader(f.getAbsolutePath());
				    	char[] buf = new char[(int)f.length()];
				    	StringBuilder sb = new StringBuilder();
				    	int n;
				    	while ((n = fr.read(buf)) > 0) {
				    		sb.append(buf, 0, n);
				    	}
				    	config = sb.toString();
				    	fr.close();
				    	fileLastMod = f.lastModified();
				    }
				}
			} catch (Exception e) {
				if ((msgCount++ % 10 == 0)) {
					logger.log(Level.WARNING, "Unable to fetch configuration from "+location+": "+e.getMessage());
				}
			}
			return config;
		}

		/**
		 * Never returns null. It prefers the Observation Generator URL, then the container's plain
		 * base address, then its SSL address, and gives an empty string when the container is not
		 * ready or has neither.
		 */
		private String getContainerAddress() {
			// If set from observation generator always use that value
			if (containerBaseUrl != null)
				return containerBaseUrl;
			String id = null;
			try {
				NanoContainerInformation nci = ContainerInformationFactory.getInstance();
				id = nci.getBaseAddressLocation();
				if (id == null) {
					id = nci.getSslBaseAddressLocation();					
				}
			} catch (ContainerNotReadyException e) {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "Cannot get container information ", e);
				}
			}
			
			if (id == null) {
				id = "";
			}

			return id;
		}
		
		/**
		 * Any parse failure becomes a ConfigurationException. The element is passed to parse, and
		 * the current measurement override is then written into the result's extension properties.
		 */
		private XmlCompositeConfiguration parseCompositeConfiguration(String xmlConfigString) throws ConfigurationException {
			DocumentInstance xmlDocument;
			
			try {
			    	StringReader sr = new StringReader(xmlConfigString);
			    	InputSource is = new InputSource(sr);
			        xmlDocument = DocumentInstanceFactory.create(is, is.getEncoding(), 
			        		false, ParserFeatures.AP_INCREMENTAL);
			} catch(Exception e) {
				throw new ConfigurationException(errors.getTextStrict("invalidConfigurationXml"), e);
			}

			Element element = xmlDocument.getDOM().getDocumentElement();
			XmlCompositeConfiguration xcc = parse(element);
			// Add some extension properties, for example the measurement override value.
			addExtensionProperties(xcc);
			return xcc;
		}
		
		/**
		 * Also called from handleConfiguration, so the override received at the latest poll is
		 * copied into the cached entry before its properties are handed out.
		 */
		void addExtensionProperties(XmlCompositeConfiguration xcc) {
			if (measurementOverrideValue != null) {
				xcc.extensionProps.put(ExtensionNames.MEASUREMENTUPDATEINTERVAL.toString(), measurementOverrideValue.toString());
			}
		}
		
		private String defaultConfigStr = null;
		
		/**
		 * Reads the resource once and caches the string. When the resource is missing, it logs and
		 * returns null, and the next call tries again.
		 */
		private String getDefaultConfig() throws ConfigurationException {
			try {
				if (defaultConfigStr == null) {
					defaultConfigStr = 
							Resources.getResourceAsString(DEFAULT_CONFIG_RESOURCE, this.getClass());
					if (defaultConfigStr == null) {
						logger.log(Level.WARNING, "Unable to get resource " + DEFAULT_CONFIG_RESOURCE);
					}
				}
				return defaultConfigStr;
			}
			catch (Exception e) {
				throw new ConfigurationException("Unable to get resource " + DEFAULT_CONFIG_RESOURCE, e);
			}
		}
	    
	    /**
	     * Set by stopConfigurationThread and checked at the top of each loop pass; the loop also
	     * sets it itself on exit.
	     */
	    protected boolean stopped = false;
	    
	    /**
	     * Each pass re-reads settings only after a configuration change, sleeps the poll interval,
	     * and polls only while the handler still references the thread. Exceptions other than
	     * interruption are swallowed so polling continues.
	     */
	    public void run() {
	    	boolean updatedConfig = true;
	    	long lastUpdate = 0;
	    	logger.log(Level.INFO, "The configuration thread started.");
	        for (;!stopped;) {
	    	    try {
	    			String configUrl = getLocation();
	    	    	XmlCompositeConfiguration xmlCompositeConfiguration = (XmlCompositeConfiguration) xmlCompositeConfigsMap.get(configUrl);
	    	    	// updatedConfig starts true, so the first pass applies the cached entry's
	    	    	// interval and timestamp; after that, only a newly parsed configuration does.
	    	    	if (xmlCompositeConfiguration != null && updatedConfig) {
	    	    		String intervalStr =
	    	    				(String) xmlCompositeConfiguration.extensionProps.get(ExtensionNames.POLICYPOLLINTERVAL.toString());
	    	    		if (!StringUtil.isEmpty(intervalStr)) {
	    	    			try {
	    	    				long intervalLong = Long.parseLong(intervalStr);
	    	    				if (intervalLong > 0) {
	    	    				    // Seconds to milliseconds: a value of "30" gives 30000 ms.
	    	    				    // Zero or negative values keep the previous interval.
	    	    				    pollInterval = intervalLong * 1000l;
	    	    				}
	    	    				else {
	    	    					logger.log(Level.INFO, "The configuration poll interval must be set to at least 1 second. The value " + 
	    	    							pollInterval + " will be used instead.");
	    	    				}
	    	    			}
	    	    			catch (NumberFormatException e) {
	    	    				logger.log(Level.WARNING, "Configuration poll interval format error. The value " + 
	    	    						pollInterval + " will be used instead.", e);
	    	    			}
	    	    			if (logger.isLoggable(Level.FINE)) {
	    	    				logger.log(Level.FINE, "NanoAgent configuration poll interval: " + pollInterval);
	    	    			}
	    	    		}
	    	    		else {
	    	    			if (logger.isLoggable(Level.FINE)) {
	    	    				logger.log(Level.FINE, "The configuration poll interval specified in the " +
	    	    						"configuration is empty. Using default value: " + pollInterval);
	    	    			}
	    	    		}
	    	    		// Sent as lastUpdated in the next request, so the monitor only returns
	    	    		// something newer than this.
	    	    		lastUpdate = xmlCompositeConfiguration.getLastUpdated();
	    	    		logger.log(Level.INFO, "The configuration update interval is set to " + pollInterval / 1000l + " seconds.");
	    	    		if (lastUpdate == 0) {
	    	    			logger.log(Level.INFO, "The observer configuration is marked as a new configuration (no update date specified.");
	    	    		}
	    	    		else {
	    	    			logger.log(Level.INFO, "The configuration is marked with an updated date value of " + UTCDate.formatUTCDate(lastUpdate));
	    	    		} 
	    	    		updatedConfig = false;
	    	    	}
	                // Interruption during this sleep is how stopConfigurationThread ends the loop
	                // promptly.
	                Thread.sleep(pollInterval);
	                // stopConfigurationThread clears this reference, so a thread that wakes after
	                // a stop closes the cached log handler and leaves the loop.
	                if (m_cMgrThread != null) {
		    			AgentServiceProxy asp = createAgentServiceProxy(configUrl);
						StringBuilder newScope = new StringBuilder();
		    			String newConfigString = getCompositeConfiguration(asp, configUrl, lastUpdate, newScope);
	    				if (newConfigString != null) {
	    					// Stored before the owner is notified, so reconfigure and
	    					// handleConfiguration see the new entry.
	    					xmlCompositeConfiguration = parseCompositeConfiguration(newConfigString);
							xmlCompositeConfiguration.configScope = newScope.toString();
	    					xmlCompositeConfigsMap.put(configUrl, xmlCompositeConfiguration);
	    					logger.log(Level.INFO, "New configuration has been parsed");
	    					if (m_owner != null) {
	    					    m_owner.reconfigure();
	    					}
	    					else { //reconfigure the MessageServiceFactory
	    					    MessageServiceFactory.getInstance().reconfigure();
	    					}
	    					writeConfigToDisk(configUrl, xmlCompositeConfiguration, false);
	    					updatedConfig = true;

	    					if (xmlCompositeConfiguration.extensionProps != null) {
		    					Object discoveryIntervalObj =
		    							xmlCompositeConfiguration.extensionProps.get(
		    									ExtensionNames.DISCOVERYPROCESSINGINTERVAL.toString());
		    					if (discoveryIntervalObj != null) {
		    						// The discovery interval is passed through as an integer, with
		    						// no unit conversion here; a non-numeric value throws and is
		    						// swallowed by the loop's handler.
		    						int discoveryInterval = Integer.parseInt(String.valueOf(discoveryIntervalObj));
		    						DiscoveryController.getInstance().reschedule(discoveryInterval, true);
		    					}
	    					}
	    				} 
	    				else {
	    					TraceImpl.updateTraceFilter(false);
	    				}
	    				// Status reports go out after every poll, whether or not the configuration
	    				// changed, and reuse the same proxy.
	    				reportStatus(asp);
	                }
	                else {
		    			if (xmlCompositeConfigsMap != null) {
		    				XmlCompositeConfiguration existingConfig =
		    						(XmlCompositeConfiguration) xmlCompositeConfigsMap.get(configUrl);
		    				if (existingConfig != null && existingConfig.logHandler != null) {
		    					existingConfig.logHandler.close();
		    				}
		    			}
		    			// the polling thread has been detached: stop polling
		    			break;
	                }
	    	    }
	    	    catch (InterruptedException ie) {
	    	    	logger.log(Level.INFO, "Configuration handler thread has been interrupted and is being stopped.");
	    	    	// Restores the interrupt flag that catching the exception cleared, so callers
	    	    	// on this thread can still see it.
	    	    	Thread.currentThread().interrupt();
	    	    	break;
	    	    }
	    	    catch (Exception e) {
	    	    	if (logger.isLoggable(Level.FINE)) {
	    	    		logger.log(Level.FINE, "Configuration handler thread caught an exception: ", e);
	    	    		logger.log(Level.FINE, "Configuration handler thread still running to poll configurations.");
	    	    	}
	    	    }
	        }
	        logger.log(Level.INFO, "Configuration handler thread has been stopped.");
	        stopped = true;
	    }
	}
	
	//--------------------------------------------------------------
  private ConfigurationManager m_cMgr;
  /**
   * Non-null only between start and stop; the polling loop uses it as its signal to keep running.
   */
  private Thread m_cMgrThread;
    
  //Callback Method to Asynchronously query applications status
	//and report MessageLooses for the past observation cycle
	private static final Map m_observerReportStatusCallback = new HashMap();
	/**
	 * Fallback URL for status reports when the poll has no proxy of its own.
	 */
	public static final String SYSPROP_REPORT_MESSAGE_LOSS_URL = "com.raldevik.nanoagent.ReportMessageLossURL";
	
	private PolicyAgentConfigurationOwner m_owner;
	/**
	 * Without an owner, new configurations reconfigure MessageServiceFactory, and measurement
	 * overrides go to MeasurementManager.
	 */
	public PolicyAgentConfigurationHandler() {
	    super();
	    m_cMgr = new ConfigurationManager();
	    m_owner = null;
	    initialize();
	}

	/**
	 * For an owner with an explicit location and container URL. The owner then receives the
	 * reconfigure and measurement-thread calls.
	 */
	public PolicyAgentConfigurationHandler(PolicyAgentConfigurationOwner owner,
			String location, String containerBaseUrl) {
    	super();
    	m_owner = owner;
    	m_cMgr = new ConfigurationManager(location, containerBaseUrl);
	    initialize();
	}

    /**
     * The manager's constructor has already filled the cache; the thread is a daemon, so it does
     * not keep the JVM alive.
     */
    private void initialize() {
	    if (m_cMgr.getLocation() != null) {
	    	logger.log(Level.INFO, "Starting policy configuration thread.");
	    	m_cMgrThread = new Thread(m_cMgr, "NanoAgent PolicyPollingThread");
	    	m_cMgrThread.setDaemon(true);
	    	m_cMgrThread.start();
	    }
    }

    /**
     * Waits at most one poll interval plus 2 s, for example 12000 ms with the 10 s default, then
     * drops the thread reference whether or not the thread has finished.
     */
    public void stopConfigurationThread() {
	    if (m_cMgr != null && m_cMgrThread != null) {
		    m_cMgr.stopped = true;
		    m_cMgrThread.interrupt();
		    try {
			    m_cMgrThread.join(m_cMgr.getPollInterval() + 2000l);
		    } catch (InterruptedException ie) {}
		    m_cMgrThread = null;
    	}
	}

    @Override
    public
    AgentConfigurationBase
    handleConfiguration(
            Map properties
    )
            throws ConfigurationException
    {
        // Requires CONFIG_NAME. A null map or one without it falls through to the
        // IllegalArgumentException at the end.
        if(null != properties && properties.containsKey("CONFIG_NAME")) {
        	String configUrl = m_cMgr.getLocation();
        	XmlCompositeConfiguration xmlCompositeConfiguration = (XmlCompositeConfiguration) xmlCompositeConfigsMap.get(configUrl);
		if (xmlCompositeConfiguration == null) {
		    logger.log(Level.WARNING, "No value for property 'AP_NANO_CONFIG_URL' in the handler!");
		    throw new ConfigurationException("Could not find configuration for location: " + configUrl);
		}
		
		Map configElementsMap = xmlCompositeConfiguration.agentConfigElements;
		Element agentConfigElement = null;
		
		String configName = (String)properties.get("CONFIG_NAME");
    		// Looked up in the agent elements of the cached composite for this handler's location;
    		// CONFIG_NAME_ALT is tried only when the main name has no match.
    		agentConfigElement = (Element)configElementsMap.get( configName );
		
    		String altConfigName = (String)properties.get("CONFIG_NAME_ALT");
		
    		if ( (agentConfigElement == null) && ( ! StringUtil.isEmpty(altConfigName) ) ) {
    			agentConfigElement = (Element)configElementsMap.get( altConfigName );
    		}
    		
        if ( agentConfigElement == null ) {
            throw new IllegalArgumentException( "Config Element named " + configName +
                                                " could not be found.  Also tried: " + altConfigName );
        }
        
        String name = agentConfigElement.getAttribute("name");

	XmlAgentConfiguration xmlConfig;
	// An element whose name attribute equals the WEB_APP probe name gets the servlet-specific
	// configuration type.
	if(name.equals(ProbeType.WEB_APP.getName())) {
           xmlConfig = new ServletXmlAgentConfiguration(name);
	} else {
           xmlConfig = new XmlAgentConfiguration(name);
	}
        xmlConfig.setGlobalAppenders(xmlCompositeConfiguration.globalAppenders);
        xmlConfig.setLogHandler(xmlCompositeConfiguration.logHandler);
        // Refreshes the cached entry with the latest measurement override before its extension
        // properties are copied.
        this.m_cMgr.addExtensionProperties(xmlCompositeConfiguration);
        // The properties and extensions are copied into new maps, so later changes to the cached
        // entry do not alter an already returned configuration.
        xmlConfig.setExtProps(new HashMap(xmlCompositeConfiguration.extensionProps));
	xmlConfig.setExtensions(new HashMap<>(xmlCompositeConfiguration.extensions));
        xmlConfig.setModelConfiguration(xmlCompositeConfiguration.getModelConfiguration());
	xmlConfig.setConfigurationName(xmlCompositeConfiguration.configurationName);

        try {
            xmlConfig.configure(agentConfigElement);
        } catch (DeserializationException e) {
            throw new ConfigurationException(errors.getTextStrict("invalidConfigurationXml"), e);

        } catch(IllegalArgumentException e) {
            throw new ConfigurationException(errors.getTextStrict("invalidConfigurationXml"), e);
        }
        return xmlConfig;
        }
    	// Reached when properties is null or lacks CONFIG_NAME.
    	throw new IllegalArgumentException(errors.getTextStrict("nullArgument", "properties"));
    }

    /**
     * Null until the monitor sends an override.
     */
    public Long getMeasurementOverrideValue() {
    	if (m_cMgr != null) {
    		return m_cMgr.getMeasurementOverrideValue();
    	}
    	return null;
    }

    PolicyAgentConfigurationOwner getOwner() {
    	return m_owner;
    }
	
	/**
	 * Replaces any callback already registered for the same code. Waits while a status report is
	 * in progress, since reportStatus holds the same lock.
	 */
	public static void registerForStatusCallback(
			ObserverStatusCode code, ObserverReportStatus.IReportStatusCallback status) {
		synchronized( m_observerReportStatusCallback ) {
			m_observerReportStatusCallback.put(code, status);
		}
	}
	
	/**
	 * Takes effect for the next report; a report already running finishes with the callback it
	 * started with.
	 */
	public static void unregisterForStatusCallback(
			ObserverStatusCode code ) { 
		synchronized( m_observerReportStatusCallback ) {
			m_observerReportStatusCallback.remove(code);
		}	
	}
	
	@Override
	protected
	String getLogDirBaseName() {
		if (m_owner != null) {
			return m_owner.getLogDirBaseName();
		}
		else {
			return super.getLogDirBaseName();
		}
	}
}
