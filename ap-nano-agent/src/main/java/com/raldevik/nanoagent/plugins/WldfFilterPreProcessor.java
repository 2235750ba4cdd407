/*
 * Builds a WLDF instrumentation engine from pointcut properties files and uses it to weave classes
 * as they load. readPointcutProperties reads either the single file named by the
 * btm.wldf.config.file system property or every META-INF/btm-wldf.properties on the system class
 * path. In each file, every key except "exclude" is an action class name, and its value is a
 * pointcut optionally prefixed with "before:" or "after:". Entries for the same action class are
 * merged into one PointcutConfig, and each config becomes a monitor specification. transform hands
 * each class to the inherited preProcessGeneric, and the weaveClass override builds the engine on
 * first use and may time each weave.
 */
package com.raldevik.nanoagent.plugins;

import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMInstrumentationSupport;
import com.raldevik.nanoagent.internalRecords.bootstrap.WeaveProcessingMetrics;
import com.oracle.btm.repackaged.instrumentor.instrumentation.engine.base.InstrumentationEngineConstants;
import com.oracle.btm.repackaged.instrumentor.instrumentation.engine.base.InstrumentorEngineBase;
import com.oracle.btm.repackaged.instrumentor.instrumentation.engine.base.MonitorSpecificationBase;
import com.oracle.btm.repackaged.instrumentor.instrumentation.engine.base.PointcutExpression;

import java.io.File;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.net.URL;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

/**
 * WldfFilterPreProcessor is a ClassFileTransformer that weaves classes
 * using the WLDF instrumentation engine.
 */
public class WldfFilterPreProcessor extends AbstractFilterPreProcessor implements ClassFileTransformer, InstrumentationEngineConstants {

    /**
     * Name under which the instrumentation engine is constructed.
     */
    private static final String ENGINE_NAME = "WLDFInstEngine";
    private static final String LOG_TAG = "WLDFFilterPreProcessor";
    /**
     * Stays null until an engine is built. If construction throws, it stays null, so weaveClass
     * tries to initialize again on every later call.
     */
    private InstrumentorEngineBase weaver;
    /**
     * True when the property is present, whatever its value. After each timed weave it is replaced
     * with the return value of registerWeaveTime, so that call can switch timing off for every
     * instance.
     */
    public static boolean weaveTimeMetricsEnabled = (System.getProperty("ap.nano.dumpWeaveTime") != null);

    public WldfFilterPreProcessor() {
    }

    /**
     * Reads the monitor specifications and builds the engine with fixed settings. Any exception is
     * logged and swallowed, which leaves weaver null. readPointcutProperties returns null on an
     * unexpected error, and that null is passed to the engine constructor as given.
     */
    private void initializeWeaver() {
        try {
            MonitorSpecificationBase[] monSpecs = readPointcutProperties();

            Properties settings = new Properties();
            // The engine receives the support class by its fully qualified name rather than as a
            // Class object.
            settings.setProperty("SupportClassName", BTMInstrumentationSupport.class.getName());
            settings.setProperty("ThrowableCaptured", "true");
            settings.setProperty("UseLocalHolder", "ALWAYS");
            settings.setProperty("SensitiveOptimize", "false");
            settings.setProperty("V16ComputeFrames", "false");

            weaver = new InstrumentorEngineBase(ENGINE_NAME, monSpecs, settings);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Failed to initialize WLDF weaver", ex);
        }
    }

    /**
     * Pointcut settings for one action class: an advice code, the expression text and optional
     * exclusion patterns. The advice code is 1 for a "before:" prefix, 2 for "after:" and 3 when
     * there is no prefix.
     */
    private static class PointcutConfig {
        private final int advice;
        private final String pointcutExp;
        private String[] exclusionPatterns;

        private static final String BEFORE_ADVICE = "before:";
        private static final String AFTER_ADVICE = "after:";
        public static final String EXCLUDE_KEY = "exclude";

        /**
         * The prefix match is exact and case-sensitive. For example, "before:X" gives advice 1 and
         * expression "X", while "Before:X" gives advice 3 and keeps the whole string. Exclusions
         * are split at commas without trimming, so "a.*,b.*" gives ["a.*", "b.*"] and "a, b" gives
         * ["a", " b"].
         */
        public PointcutConfig(String config, String exclusions) {
            // check advice type
            String pointcutExpression = config;
            if (config.startsWith(BEFORE_ADVICE)) {     // start with "before:"
                advice = 1;
                pointcutExpression = config.substring(BEFORE_ADVICE.length());
            } else if (config.startsWith(AFTER_ADVICE)) {
                advice = 2;
                pointcutExpression = config.substring(AFTER_ADVICE.length());
            } else {
                advice = 3;
            }
            pointcutExp = pointcutExpression;

            // creating exclusion patterns list
            if (exclusions != null) {
                exclusionPatterns = exclusions.split(",");
            }
        }

        /**
         * Used by mergeConfigs, and the exclusion array is stored as given.
         */
        public PointcutConfig(int advice, String pointcutExp, String[] exclusionPatterns) {
            this.advice = advice;
            this.pointcutExp = pointcutExp;
            this.exclusionPatterns = exclusionPatterns;
        }

        /**
         * With equal advice codes, the expressions are joined as "existing OR new" and the
         * exclusions are combined; "A" merged with "B" gives "A OR B". With different codes, the
         * new config is dropped, so the config loaded first for an action class decides its
         * advice.
         */
        private static PointcutConfig mergeConfigs(PointcutConfig existingAggregatedConfig, PointcutConfig newConfig) {
            PointcutConfig mergedConfig;
            if ( existingAggregatedConfig.advice != newConfig.advice ) {
                // Warning about not supported case.
                // Different advices cannot use the same action class.
                logger.logp(Level.WARNING,
                        LOG_TAG,
                        "mergeConfigs",
                        "Attempting to merge pointcut expressions with different advices. " +
                                "This is not supported. Different advices cannot use the same action class. " +
                                "Existing aggregated config is: " + existingAggregatedConfig + " New config is: " + newConfig +
                                " The new config will be ignored" );
                mergedConfig = existingAggregatedConfig;
            } else { //Merge configs
                String mergedExpression = existingAggregatedConfig.pointcutExp + " OR " + newConfig.pointcutExp;
                String[] mergedExclusionPatterns = getMergedExclusions(existingAggregatedConfig.exclusionPatterns, newConfig.exclusionPatterns);

                mergedConfig = new PointcutConfig( existingAggregatedConfig.advice, mergedExpression, mergedExclusionPatterns );
                logger.logp(Level.INFO, LOG_TAG, "mergeConfigs",
                        "Merging pointcuts. Existing aggregated config is: " + existingAggregatedConfig +
                                " New config is: " + newConfig + " MergedConfig is: " + mergedExpression);
            }
            return mergedConfig;
        }

        @Override
        public String toString() {
            return "advice: " + advice +
                    ", pointcut expression: " + pointcutExp +
                    "exclusionList: " + Arrays.toString(exclusionPatterns);
        }

        /**
         * Returns null only when both lists are null. When exactly one is null, the other array
         * itself is returned. Otherwise list1 is kept in order and each list2 entry not already
         * present is appended, so [a, b] with [b, c] gives [a, b, c]. Only list2 entries are
         * checked, so duplicates already in list1 remain.
         */
        private static String[] getMergedExclusions(String[] exclusionList1, String[] exclusionList2) {
            String[] mergedExclusions;
            if (exclusionList1 == null && exclusionList2 == null) {
                return null;
            }
            if (exclusionList1 != null && exclusionList2 != null) {
                List<String> mergedConfigs = new ArrayList<>(Arrays.asList(exclusionList1));

                for (String exclusion : exclusionList2) {
                    if (!mergedConfigs.contains(exclusion)) {
                        mergedConfigs.add(exclusion);
                    }
                }
                mergedExclusions = mergedConfigs.toArray(new String[0]);
            } else if (exclusionList1 != null) {
                mergedExclusions = exclusionList1;
            } else {
                mergedExclusions = exclusionList2;
            }
            logger.logp(Level.WARNING, LOG_TAG, "getMergedExclusions", "Merging exclusions. " +
                    "exclusionList1: " + Arrays.toString(exclusionList1) + "exclusionList2: " + Arrays.toString(exclusionList2) + "mergedExclusionList" + Arrays.toString(mergedExclusions));
            return mergedExclusions;
        }
    }

    /**
     * Adds one file's entries to configMap. The file's single "exclude" value applies to every
     * action in that file. Any Throwable is logged here, so the caller goes on to the next file.
     * Because all properties are loaded before any entry is added, a failure while loading adds
     * nothing to the map.
     */
    private static void updateConfigMap(HashMap<String, PointcutConfig> configMap, URL propertyFile) {
        try {

            logger.logp(Level.INFO, LOG_TAG, "updateConfigMap", "Loading WLDF property file: " + propertyFile);

            try (InputStream is = propertyFile.openStream()) {

                // creating property list and extract properties
                Properties props = new Properties();
                props.load(is);
                String excludeList = props.getProperty(PointcutConfig.EXCLUDE_KEY);
                Enumeration properties = props.propertyNames();

                while (properties.hasMoreElements()) {
                    String action = (String) properties.nextElement();
                    // The exclude key holds exclusions, not an action class, so it never becomes a
                    // monitor.
                    if (!PointcutConfig.EXCLUDE_KEY.equals(action)) {
                        String config = props.getProperty(action);
                        PointcutConfig newConfig = new PointcutConfig(config, excludeList);
                        // A key seen before can only come from an earlier file, since keys within
                        // one Properties object are unique. File order therefore decides which
                        // config is the existing one in a merge.
                        if(configMap.containsKey(action)){
                            // Pointcut with this action class name already added. Start merging
                            PointcutConfig existingConfig = configMap.get(action);
                            configMap.put(action, PointcutConfig.mergeConfigs(existingConfig, newConfig));
                        }else{
                            configMap.put(action, newConfig);
                        }
                    }
                }
            }

        } catch (Throwable t) {
            logger.logp(Level.SEVERE, LOG_TAG, "updateConfigMap", "Failed to append property file config to config map. Property file was: " + propertyFile , t);
        }
    }

    /**
     * The system property, when set, replaces the class-path lookup entirely. Entries whose
     * pointcut fails to parse are dropped. The method returns an empty array when no entries were
     * found and null when an unexpected error occurs.
     */
    private MonitorSpecificationBase[] readPointcutProperties() {
        MonitorSpecificationBase[] monSpecs = null;
        try {
            // populating map with different pointcuts and action classes
            HashMap<String, PointcutConfig> configMap = new HashMap<>();
            String wldfPropertyFileArg = System.getProperty("btm.wldf.config.file");

            if ( wldfPropertyFileArg != null ) {
                // Do not get property file through classloader.
                URL propFile = new File(wldfPropertyFileArg).toURL();
                updateConfigMap(configMap, propFile);
            } else {
                Enumeration<URL> wldfPropertyFiles = ClassLoader.getSystemResources("META-INF/btm-wldf.properties");
                if ( wldfPropertyFiles == null ){
                    logger.logp( Level.WARNING, LOG_TAG, "readPointcutProperties", "No wldf.properties files found" );
                }else{
                    while (wldfPropertyFiles.hasMoreElements()) {
                        URL propFile = wldfPropertyFiles.nextElement();
                        updateConfigMap(configMap, propFile);
                    }
                }
            }

            HashSet<MonitorSpecificationBase> monSpecsSet = new HashSet<>(configMap.size());
            for (Map.Entry<String, PointcutConfig> entry : configMap.entrySet()) {
                MonitorSpecificationBase monSpec = createMonitor(entry);
                if (monSpec != null) {
                    monSpecsSet.add(monSpec);
                }
            }
            // The array follows the HashSet's iteration order, not the order of the files or
            // entries.
            monSpecs = monSpecsSet.toArray(new MonitorSpecificationBase[monSpecsSet.size()]);
        } catch ( Throwable t ){
            logger.log( Level.SEVERE, "Unexpected error when reading pointcut configuration properties", t );
        }
        return monSpecs;
    }

    /**
     * Parses the pointcut and wraps it in a monitor specification keyed by the action class name.
     * Parse or construction failures are logged and turned into null, which readPointcutProperties
     * skips.
     */
    private MonitorSpecificationBase createMonitor(Map.Entry<String, PointcutConfig> entry) {
        String actionClass = entry.getKey();
        PointcutConfig config = entry.getValue();
        try {
            PointcutExpression pExpr = PointcutExpression.Factory.parse(config.pointcutExp);
            return new MonitorSpecificationBase(actionClass, config.advice, pExpr, true, true, null, config.exclusionPatterns);
        }catch (Throwable t){
            logger.log( Level.SEVERE, "Unexpected error when creating WLDF Monitor Specification. The pointcut was: " + config + " and the action was: " + actionClass, t );
        }
        return null;
    }

    /**
     * Pre-process this class
     *
     * @param loader the class loader
     * @param className the name of the class
     * @param redef the class being redefined, if any
     * @param prot the Protection Domain
     * @param bytes original byte code
     * @return modified byte code
     */
    @Override
    public byte[] transform(ClassLoader loader, String className,
                            Class<?> redef, ProtectionDomain prot, byte[] bytes ) {
        // The redefined class and the protection domain are ignored; only the name, bytes and
        // loader are passed on.
        return this.preProcessGeneric( className, bytes, loader );
    }

    @Override
    protected byte[] weaveClass(String className, byte[] bytecode, ClassLoader loader) {
        byte[] newBytecode = bytecode;

        // The engine is built on first use. If it is still null after that, the bytecode is
        // returned unchanged.
        if (this.weaver == null) {
            this.initializeWeaver();
        }

        if (this.weaver != null) {

            long startTime = 0;
            // startTime holds the start timestamp, and 0 means "not started". The != 0 check
            // below skips timing when the flag was off at this point but on by the time the check
            // runs.
            if (weaveTimeMetricsEnabled) { startTime = System.currentTimeMillis(); }

            // The engine's result is returned as is, whether or not it differs from the input.
            newBytecode = this.weaver.instrumentClass(loader, className, bytecode);

            if (weaveTimeMetricsEnabled && startTime != 0) {
                boolean weaved = false;
                // If either array is null, the class is recorded as not woven. For example, 1200
                // bytes in and 1350 out counts as woven, while equal lengths count as not woven.
                if (bytecode != null && newBytecode != null) {
                    // assume that if byte counts do not match, weaving took place
                    // theoretically, this could be wrong (e.g. a class gets woven then restored to a size or even exact woven code)
                    weaved = (bytecode.length != newBytecode.length); }
                // Elapsed time is in milliseconds.
                weaveTimeMetricsEnabled = WeaveProcessingMetrics.registerWeaveTime(className, System.currentTimeMillis() - startTime, weaved);
            }
        }
        return newBytecode;
    }
}
