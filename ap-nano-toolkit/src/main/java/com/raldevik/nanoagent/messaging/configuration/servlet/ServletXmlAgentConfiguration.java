/*
 * Reads the servlet observer section of the agent XML and turns it into global exclusion settings
 * plus one ServletApplicationConfiguration per application element, keyed by normalized context
 * root. configure first lets the superclass process its element, then scans the whole owner
 * document for servletObserver elements. For each one it reads the RUEI flags, the global exclude
 * list and the global ADF options, then builds every application's settings from copies of those
 * globals, overridden by the application's own excludeList, adfOptions and operationRule elements.
 * Results are kept in fields and exposed through getters, so they are only meaningful after
 * configure has run; any failure while parsing is logged and leaves whatever was built so far.
 */
package com.raldevik.nanoagent.messaging.configuration.servlet;

import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.messaging.configuration.XmlAgentConfiguration;
import com.raldevik.util.StringUtil;
import com.raldevik.util.text.TextManager;
import com.raldevik.util.xml.deser.DeserializationException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ServletXmlAgentConfiguration
    extends XmlAgentConfiguration {

    /**
     * Shared logger for configuration warnings; parse failures below are reported here rather than
     * thrown.
     */
    protected static final Logger logger = Trace.getLogger(Trace.FunctionalArea.CONFIG);
    protected static final TextManager errors = com.raldevik.nanoagent.Package.errors;

    private static final String SERVLET_OBSERVER = "servletObserver";
    private static final String RUEI_PRESENT = "rueiPresent";
    private static final String RUEI_MATCHES = "rueiMatches";
    private static final String APPLICATION = "application";
    private static final String CONTEXT_ROOT = "contextRoot";
    private static final String FRAMEWORK = "framework";
    private static final String TYPE = "type";
    private static final String GLOBAL_EXCLUDE_LIST = "globalExcludeList";
    private static final String EXCLUDE_LIST = "excludeList";
    private static final String EXT = "ext";
    private static final String PATH_PATTERN = "pathPattern";
    private static final String PATH_LENGTH = "pathLength";
    private static final String GLOBAL_ADF_OPTIONS = "globalAdfOptions";
    private static final String APPEND_REGION_VIEW_ID = "appendRegionViewId";
    private static final String REMOVE_ACTIVITY_ID = "removeActivityId";
    private static final String APPEND_COMPONENT_CLIENT_IDS = "appendComponentClientIds";
    private static final String APPEND_EVENT_TYPES = "appendEventTypes";
    private static final String APPEND_ALL_COMPONENT_CLIENT_IDS = "appendAllComponentClientIds";
    private static final String APPEND_ALL_EVENT_TYPES = "appendAllEventTypes";
    private static final String INCLUDE = "include";
    private static final String PATTERN = "pattern";
    private static final String OPERATION_RULE = "operationRule";
    private static final String EXCLUDE_DIRECTORIES = "excludeDirectories";
    private static final String PARTITION_BY_PARAM = "partitionByParam";
    private static final String PARAM_GROUP = "paramGroup";
    private static final String SECURE_PARAM = "secureParam";
    private static final String ADF_OPTIONS = "adfOptions";
    private static final String NAME = "name";
    private static final String DELIMITER = ",";
    
    /**
     * Matches one or more ":digits" runs followed by a colon, so "form:0:1:btn" becomes "form:btn"
     * and "t1:12:cell" becomes "t1:cell"; ids without numeric segments are left unchanged.
     */
    private static final String COMPONENT_CLIENT_ID_REGEX = "(:\\d+)+:";
    
    private static final String COMPONENT_CLIENT_ID_REPLACE_VALUE = ":";

    /**
     * RUEI presence defaults to true and matching to false; configure resets both from each
     * servletObserver element it reads, so the last such element wins.
     */
    private boolean rueiPresent = true;
    private boolean rueiMatches = false;

    /**
     * Global exclusions stay null until a globalExcludeList supplies the matching attribute;
     * callers must treat null as "nothing excluded".
     */
    private Set excludeContextRoots = null;
    private List excludePathPatterns = null;
    private Integer excludePathLength = null;
    private Set globalExcludeFileExts = null;

    /**
     * Global ADF defaults; each application starts from these values before its own adfOptions are
     * applied.
     */
    private boolean globalAppendRegionViewId = false;
    private boolean globalRemoveActivityId = false;
    private Set globalComponentClientIds = null;
    private Set globalEventTypes = null;
    private boolean globalAppendAllComponentClientIds = false;
    private boolean globalAppendAllEventTypes = false;

    /**
     * Created lazily on the first application element, so it remains null when the configuration
     * has no application entries.
     */
    private Map servletAppConfigs;

    public ServletXmlAgentConfiguration(final String name) {
        super(name);
    }

    /**
     * The lookup runs on the document root, not on configElement, so servletObserver elements
     * anywhere in the document are found. The broad catch at the end means a malformed section
     * stops processing without failing the agent; fields set before the failure keep their values.
     */
    @Override
    public void configure(Element configElement)
        throws DeserializationException {
        super.configure(configElement);
        // Declared outside the loops so the latest normalized context root is also available to
        // the ADF option parsing for its warning messages.
        String contextRoot = null;

        try {
            Element docElement = configElement.getOwnerDocument().getDocumentElement();

            NodeList servletConfigs = docElement.getElementsByTagNameNS("http://namespace.raldevik.com/amf",
                SERVLET_OBSERVER);

            if (servletConfigs != null) {
                // Several servletObserver elements are processed in order; flags are reassigned on
                // each pass, while global exclusions and ADF defaults are only replaced when a
                // later element supplies them.
                for (int servletIndex = 0; servletIndex < servletConfigs.getLength(); servletIndex++) {
                    Element servletConfigElement = (Element) servletConfigs.item(servletIndex);
                    // DOM getAttribute returns an empty string for a missing attribute, which
                    // lands in the default branch here.
                    String rueiPresentString = servletConfigElement.getAttribute(RUEI_PRESENT);
                    // The comparison is case-insensitive, so "False" or "FALSE" disables RUEI
                    // presence; any other value, including garbage, keeps it true.
                    if (rueiPresentString != null && rueiPresentString.toUpperCase().equals("FALSE")) {
                        rueiPresent = false;
                    } else {
                        rueiPresent = true; // default to true
                    }
                    String rueiMatchesString = servletConfigElement.getAttribute(RUEI_MATCHES);
                    // Only a case-insensitive "true" enables matching; everything else, including
                    // a missing attribute, leaves it false.
                    if (rueiMatchesString != null && rueiMatchesString.toUpperCase().equals("TRUE")) {
                        rueiMatches = true;
                    } else {
                        rueiMatches = false; // default to false
                    }
                    //Retrieve list of globally excluded context roots
                    NodeList globalExcludeList = servletConfigElement.getElementsByTagNameNS(
                        "http://namespace.raldevik.com/amf", GLOBAL_EXCLUDE_LIST);
                    //If the global exclude element is present, process accordingly
                    if (globalExcludeList != null) {
                        //Should only be one element (latest will overwrite earlier instances)
                        for (int excludeIndex = 0; excludeIndex < globalExcludeList.getLength(); excludeIndex++) {
                            // Each attribute replaces its global field only when it is non-empty,
                            // so a later globalExcludeList can replace extensions while leaving
                            // earlier context roots in place.
                            Element globalExcludeElement = (Element) globalExcludeList.item(excludeIndex);
                            String contextRoots = globalExcludeElement.getAttribute(CONTEXT_ROOT);
                            String extString = globalExcludeElement.getAttribute(EXT);
                            String pathPatterns = globalExcludeElement.getAttribute(PATH_PATTERN);
                            String pathLength = globalExcludeElement.getAttribute(PATH_LENGTH);
                            //If a value is present then specify comma separated context roots are to be eliminated
                            if (contextRoots != null && !("".equals(contextRoots))) {
                                //Instantiate set to store
                                excludeContextRoots = new HashSet();
                                //Split context roots into an array
                                String[] roots = contextRoots.split(DELIMITER);
                                //Process the roots one by one ignoring empty ones
                                for (int rootIndex = 0; rootIndex < roots.length; rootIndex++) {
                                    //Get the current value
                                    String root = roots[rootIndex];
                                    //Continue if the root is valid
                                    if (root != null && !"".equals(root.trim())) {
                                        //Trim whitespaces
                                        root = root.trim();
                                        //If the root does not start a slash then add one
                                        if (root.indexOf('/') != 0) {
                                            // Roots are normalized to a leading slash, e.g.
                                            // contextRoot="app, /shop,," gives {"/app", "/shop"},
                                            // matching the form used for application keys below.
                                            root = '/' + root;
                                        }
                                        //Add the root to the list of excluded roots
                                        excludeContextRoots.add(root);
                                    }
                                }
                            }
                            // If any extensions have been specified, will allow for a comma delimited list of exclusion file
                            // extensions
                            if (!StringUtil.isEmpty(extString)) {
                                // initialize the variable that will retain excluded extensions
                                globalExcludeFileExts = new HashSet();
                                // split the extensions into an array based on comma delimiter
                                String[] exts = extString.split(DELIMITER);
                                // iterate through the extensions while ignoring empty elements
                                for (int extIndex = 0; extIndex < exts.length; extIndex++) {
                                    // get the current value of the extension element
                                    String ext = exts[extIndex];
                                    // if the extension is not empty then add the extension the list of extension that
                                    // should be ignored.
                                    if (!StringUtil.isEmpty(ext)) {
                                        // Extensions are stored upper-cased with a leading dot,
                                        // e.g. ext="js, Css" gives {".JS", ".CSS"}, so lookups
                                        // must compare against the same form.
                                        globalExcludeFileExts.add("." + ext.trim().toUpperCase());
                                    }
                                }
                            }

                            // If any patterns have been specified, will allow for a comma delimited list of
                            // URI patterns that will be globally excluded from the servlet measurements.
                            if (!StringUtil.isEmpty(pathPatterns)) {
                                // Initialize the variable that will retain the excluded patterns.
                                excludePathPatterns = new ArrayList();
                                // Split the patterns into an array based on comma delimiter.
                                String[] patterns = pathPatterns.split(DELIMITER);
                                // Iterate through the patterns while ignoring empty elements.
                                for (int iPattern = 0; iPattern < patterns.length; iPattern++) {
                                    // Patterns are kept as trimmed strings in document order;
                                    // nothing is compiled or validated here.
                                    if (!StringUtil.isEmpty(patterns[iPattern].trim())) {
                                        excludePathPatterns.add(patterns[iPattern].trim());
                                    }
                                }
                            }

                            // If the acceptable maximum length for the URI was specified,
                            // store it to the filter field.
                            if (!StringUtil.isEmpty(pathLength)) {
                                try {
                                    // A non-numeric value is logged and leaves excludePathLength
                                    // at its previous value, which is null unless an earlier
                                    // element set it.
                                    excludePathLength = new Integer(Integer.parseInt(pathLength));
                                } catch (Exception e) {
                                    logger.log(Level.WARNING,
                                        "Failed to parse integer from globalExcludeList's pathLength attribute. [pathLength=" +
                                        pathLength + "]", e);
                                }
                            }
                        }
                    }

                    NodeList globalAdfOptions = servletConfigElement.getElementsByTagNameNS(
                        "http://namespace.raldevik.com/amf", GLOBAL_ADF_OPTIONS);
                    if (globalAdfOptions != null) {
                        if (globalAdfOptions.getLength() > 0) {
                            // Only the first globalAdfOptions element is read. Each attribute is
                            // parsed with the current global value as its default, so attributes
                            // left out keep what an earlier servletObserver set; the null context
                            // root only appears in warnings.
                            Element adfOptions = (Element) globalAdfOptions.item(0);

                            globalAppendRegionViewId =
                                    convertAttributeIntoBoolean(adfOptions, APPEND_REGION_VIEW_ID, globalAppendRegionViewId,
                                null);
                            globalRemoveActivityId =
                                    convertAttributeIntoBoolean(adfOptions, REMOVE_ACTIVITY_ID, globalRemoveActivityId,
                                null);
                            // When the attribute is present the global set is replaced, not
                            // merged; an empty attribute yields an empty set, which clears the
                            // earlier global ids.
                            globalComponentClientIds =
                                    convertAttributeIntoSet(adfOptions, APPEND_COMPONENT_CLIENT_IDS, globalComponentClientIds);
                            globalEventTypes =
                                    convertAttributeIntoSet(adfOptions, APPEND_EVENT_TYPES, globalEventTypes);
                            globalAppendAllComponentClientIds =
                                    convertAttributeIntoBoolean(adfOptions, APPEND_ALL_COMPONENT_CLIENT_IDS,
                                                                globalAppendAllComponentClientIds, null);
                            globalAppendAllEventTypes =
                                    convertAttributeIntoBoolean(adfOptions, APPEND_ALL_EVENT_TYPES, globalAppendAllEventTypes,
                                                                null);
                        }
                    }

                    NodeList apps = servletConfigElement.getElementsByTagNameNS("http://namespace.raldevik.com/amf",
                        APPLICATION);
                    if (apps != null) {
                        // Each application starts from the global values and overrides only what
                        // its own child elements specify.
                        for (int appIndex = 0; appIndex < apps.getLength(); appIndex++) {
                            Map frameworkIncludes = null;
                            List frameworkOrder = null;
                            // Without an app-level excludeList this is the very same Set object as
                            // the global one, not a copy.
                            Set excludeExts = globalExcludeFileExts;
                            List params = null;
                            Set secureParams = null;
                            List excludeDirectoryLevels = null;
                            boolean appendRegionViewId = globalAppendRegionViewId;
                            boolean removeActivityId = globalRemoveActivityId;
                            Set componentClientIds = globalComponentClientIds;
                            Set eventTypes = globalEventTypes;
                            boolean appendAllComponentClientIds = globalAppendAllComponentClientIds;
                            boolean appendAllEventTypes = globalAppendAllEventTypes;

                            Element appElement = (Element) apps.item(appIndex);

                            // A missing contextRoot attribute reads as an empty string and is
                            // normalized to "/".
                            contextRoot = appElement.getAttribute(CONTEXT_ROOT);
                            if (contextRoot != null) {
                                contextRoot = contextRoot.trim();
                                // Adds a leading slash when missing, e.g. " shop " becomes
                                // "/shop", so keys line up with the excluded roots above.
                                if (contextRoot.indexOf('/') != 0) {
                                    contextRoot = '/' + contextRoot;
                                }
                            }

                            // Framework types are collected from any depth below the application;
                            // frameworkOrder keeps document order, while frameworkIncludes maps
                            // each type to its include patterns.
                            NodeList fmwkElements = appElement.getElementsByTagNameNS("http://namespace.raldevik.com/amf",
                                FRAMEWORK);
                            if (fmwkElements != null) {
                                frameworkIncludes = new HashMap();
                                frameworkOrder = new ArrayList();

                                for (int fmwkIndex = 0; fmwkIndex < fmwkElements.getLength(); fmwkIndex++) {
                                    Element fmwkElement = (Element) fmwkElements.item(fmwkIndex);
                                    String type = fmwkElement.getAttribute(TYPE);
                                    // A repeated type appears twice in the order list, but its map
                                    // entry is replaced by the later element's patterns; a missing
                                    // type attribute is recorded as an empty string.
                                    frameworkOrder.add(type);
                                    List patterns = new ArrayList();
                                    NodeList includes = fmwkElement.getElementsByTagNameNS("http://namespace.raldevik.com/amf",
                                        INCLUDE);
                                    if (includes != null) {
                                        for (int includeIndex = 0; includeIndex < includes.getLength(); includeIndex++) {
                                            Element includeElement = (Element) includes.item(includeIndex);
                                            String pattern = includeElement.getAttribute(PATTERN);
                                            if (!StringUtil.isEmpty(pattern)) {
                                                patterns.add(pattern);
                                            }
                                        }
                                    }
                                    // A framework with no usable include patterns still gets an
                                    // entry, with an empty list.
                                    frameworkIncludes.put(type, patterns);
                                }
                            }

                            NodeList extExcludeElements =
                                    appElement.getElementsByTagNameNS("http://namespace.raldevik.com/amf",
                                                                      EXCLUDE_LIST);
                            if (extExcludeElements != null) {
                                if (extExcludeElements.getLength() > 0) {
                                    // Only the first excludeList counts, and its ext attribute
                                    // replaces the global extensions rather than adding to them;
                                    // ext="" gives an empty set, turning off global extension
                                    // exclusion for this application.
                                    Element extExclude = (Element) extExcludeElements.item(0);
                                    if (extExclude.hasAttribute(EXT)) {
                                        String extString = extExclude.getAttribute(EXT);
                                        if (extString != null) {
                                            excludeExts = new HashSet();
                                            String[] exts = extString.split(DELIMITER);
                                            for (int extIndex = 0; extIndex < exts.length; extIndex++) {
                                                String ext = exts[extIndex];
                                                if (!StringUtil.isEmpty(ext)) {
                                                    // Same ".EXT" upper-case form as the global list,
                                                    // e.g. "gif" becomes ".GIF".
                                                    excludeExts.add("." + ext.trim().toUpperCase());
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            NodeList adfOptionsElements =
                                    appElement.getElementsByTagNameNS("http://namespace.raldevik.com/amf", ADF_OPTIONS);
                            if (adfOptionsElements != null) {
                                if (adfOptionsElements.getLength() > 0) {
                                    // Only the first adfOptions element is used; each value falls
                                    // back to the application's current value, which was seeded
                                    // from the globals, and contextRoot is passed so warnings name
                                    // the application.
                                    Element adfOptions = (Element) adfOptionsElements.item(0);

                                    appendRegionViewId =
                                            convertAttributeIntoBoolean(adfOptions, APPEND_REGION_VIEW_ID, appendRegionViewId,
                                        contextRoot);
                                    removeActivityId =
                                            convertAttributeIntoBoolean(adfOptions, REMOVE_ACTIVITY_ID, removeActivityId,
                                        contextRoot);
                                    // As with the global options, a present attribute replaces the
                                    // inherited set outright instead of extending it.
                                    componentClientIds =
                                            convertAttributeIntoSet(adfOptions, APPEND_COMPONENT_CLIENT_IDS, componentClientIds);
                                    eventTypes =
                                            convertAttributeIntoSet(adfOptions, APPEND_EVENT_TYPES, eventTypes);
                                    appendAllComponentClientIds =
                                            convertAttributeIntoBoolean(adfOptions, APPEND_ALL_COMPONENT_CLIENT_IDS,
                                                                        appendAllComponentClientIds, contextRoot);
                                    appendAllEventTypes =
                                            convertAttributeIntoBoolean(adfOptions, APPEND_ALL_EVENT_TYPES, appendAllEventTypes,
                                                                        contextRoot);
                                }
                            }

                            NodeList operationRuleElements =
                                    appElement.getElementsByTagNameNS("http://namespace.raldevik.com/amf", OPERATION_RULE);
                            if (operationRuleElements != null) {
                                if (operationRuleElements.getLength() > 0) {
                                    // Only the first operationRule is read; it supplies directory
                                    // exclusions, partition parameters and secure parameters.
                                    Element operationRule = (Element) operationRuleElements.item(0);

                                    final String excludeDirectoryLevelsString = operationRule.getAttribute(EXCLUDE_DIRECTORIES);
                                    if (!StringUtil.isEmpty(excludeDirectoryLevelsString)) {
                                        excludeDirectoryLevels = new ArrayList();
                                        // Entries are parsed one at a time, so a bad entry is
                                        // logged and skipped without dropping the rest, e.g. "1,
                                        // x, 3" gives [1, 3].
                                        final String[] directories = excludeDirectoryLevelsString.split(DELIMITER);

                                        for (int dirIndex = 0; dirIndex < directories.length; dirIndex++) {
                                            try {
                                                excludeDirectoryLevels.add(
                                                        Integer.valueOf(Integer.parseInt(directories[dirIndex].trim())));
                                            } catch (final Exception e) {
                                                logger.log(Level.WARNING, "Exclude directory levels - add failed ", e);
                                            }
                                        }
                                    }

                                    // params is a list of lists: each paramGroup becomes one inner
                                    // list of its trimmed parameter names, and groups with no
                                    // usable names are dropped.
                                    NodeList paramGroupElements =
                                            operationRule.getElementsByTagNameNS("http://namespace.raldevik.com/amf", PARAM_GROUP);
                                    if (paramGroupElements != null) {
                                        if (params == null) {
                                            params = new ArrayList();
                                        }

                                        for (int groupIndex = 0; groupIndex < paramGroupElements.getLength(); groupIndex++) {
                                            final Element paramGroup = (Element) paramGroupElements.item(groupIndex);
                                            if (paramGroup != null) {
                                                NodeList paramElementsInGroup =
                                                        paramGroup.getElementsByTagNameNS("http://namespace.raldevik.com/amf",
                                                                                          PARTITION_BY_PARAM);
                                                List paramsInGroup = new ArrayList();

                                                // The length is read once before the loop; the list
                                                // is not modified while iterating.
                                                for (int j = 0, numParamElements = paramElementsInGroup.getLength(); j < numParamElements; j++) {
                                                    Element param = (Element) paramElementsInGroup.item(j);

                                                    if (param != null) {
                                                        String paramName = param.getAttribute(NAME);

                                                        if (!StringUtil.isEmpty(paramName)) {
                                                            paramsInGroup.add(paramName.trim());
                                                        }
                                                    }
                                                }

                                                if (paramsInGroup.size() > 0) {
                                                    params.add(paramsInGroup);
                                                }
                                            }
                                        }
                                    }
                                    
                                    // This lookup also returns partitionByParam elements nested
                                    // inside paramGroups, which were already handled above.
                                    NodeList paramElements =
                                            operationRule.getElementsByTagNameNS("http://namespace.raldevik.com/amf",
                                                                                 PARTITION_BY_PARAM);
                                    if (paramElements != null) {
                                        if (params == null) {
                                            params = new ArrayList();
                                        }

                                        for (int paramIndex = 0; paramIndex < paramElements.getLength(); paramIndex++) {
                                            Element paramElement = (Element) paramElements.item(paramIndex);
                                            // Only direct children of operationRule are taken, so
                                            // grouped parameters are not added a second time. Each
                                            // one becomes a single-entry list after all groups,
                                            // e.g. a group with a and b plus a standalone c gives
                                            // [[a, b], [c]].
                                            if (paramElement.getParentNode() == operationRule) {
                                                String paramName = paramElement.getAttribute(NAME);
                                                if (!StringUtil.isEmpty(paramName)) {
                                                    List temp = new ArrayList();
                                                    temp.add(paramName.trim());
                                                    params.add(temp);
                                                }
                                            }
                                        }
                                    }

                                    NodeList secureParamElements =
                                            operationRule.getElementsByTagNameNS("http://namespace.raldevik.com/amf",
                                                                                 SECURE_PARAM);
                                    if (secureParamElements != null) {
                                        // Secure parameter names are gathered from any depth under
                                        // operationRule into a set, so duplicate names collapse to
                                        // one entry.
                                        secureParams = new HashSet();
                                        for (int secureIndex = 0; secureIndex < secureParamElements.getLength();
                                                ++secureIndex) {
                                            Element secureParamElement = (Element) secureParamElements.item(secureIndex);
                                            String secureParamName = secureParamElement.getAttribute(NAME);
                                            if (!StringUtil.isEmpty(secureParamName)) {
                                                secureParams.add(secureParamName.trim());
                                            }
                                        }
                                    }

                                }
                            }

                            // Collections left null mean the section was absent for this
                            // application; excludeExts and the ADF values may be the shared global
                            // objects.
                            ServletApplicationConfiguration servletAppConfig =
                                    new ServletApplicationConfiguration(contextRoot, frameworkIncludes, frameworkOrder,
                                                                        excludeExts, params, secureParams, excludeDirectoryLevels,
                                                                        appendRegionViewId, removeActivityId, componentClientIds,
                                                                        eventTypes, appendAllComponentClientIds, appendAllEventTypes);

                            if (servletAppConfigs == null) {
                                servletAppConfigs = new HashMap();
                            }
                            // A second application with the same normalized context root replaces
                            // the first one's settings.
                            servletAppConfigs.put(contextRoot, servletAppConfig);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Swallowed so a configuration error only disables the rest of the servlet section;
            // servletAppConfigs may hold only the applications processed before the failure.
            logger.log(Level.WARNING,
                "An exception happened during processing of the servlet probe configuration", e);
        }
    }

    /**
     * Returns defaultValue unchanged when the attribute is absent or attributeName is null. When
     * it is present, a fresh set of trimmed, non-empty comma-separated tokens is returned, so the
     * caller's default is replaced rather than merged.
     */
    private Set convertAttributeIntoSet(final Element element, final String attributeName, final Set defaultValue) {

        if (attributeName != null) {
            if (element.hasAttribute(attributeName)) {
                final String attribute = element.getAttribute(attributeName);
                final Set set = new HashSet();
                // Only component client ids get the numeric-segment collapsing; event types are
                // stored as trimmed tokens.
                final boolean isComponentClientId = attributeName.equals(APPEND_COMPONENT_CLIENT_IDS);
                // An empty attribute splits into a single empty token, which is skipped, leaving
                // an empty set.
                final String[] tokens = attribute.split(DELIMITER);
                for (int i = 0; i < tokens.length; ++i) {
                    final String token = tokens[i];

                    if (!StringUtil.isEmpty(token)) {
                        String trimmedValue = token.trim();
                        // Collapse numeric index segments (":0:1:") in component client ids to a single ':'
                        if(isComponentClientId) {
                            // For example "r1:0:t1:3:btn" becomes "r1:t1:btn", so ids from
                            // different row or iteration indexes fall into one entry.
                            trimmedValue = trimmedValue.replaceAll(COMPONENT_CLIENT_ID_REGEX, COMPONENT_CLIENT_ID_REPLACE_VALUE);
                        }
                        set.add(trimmedValue);
                    }
                }
                return set;
            }
        }
        return defaultValue;

    }

    /**
     * Missing or empty attributes keep defaultValue. Otherwise Boolean.parseBoolean decides, which
     * is true only for a case-insensitive "true", so a value such as "yes" overrides a true
     * default with false.
     */
    private boolean convertAttributeIntoBoolean(final Element element, final String attributeName,
        final boolean defaultValue, final String contextRoot) {
        boolean result = defaultValue;
        final String attributeValue = element.getAttribute(attributeName);
        if (!StringUtil.isEmpty(attributeValue)) {
            try {
                result = Boolean.parseBoolean(attributeValue);
            } catch (final Exception e) {
                logger.log(Level.WARNING,
                    "Failed to parse boolean from attribute value. [contextRoot=" + contextRoot + "]" +
                    "[" + attributeName + "=" + attributeValue + "]", e);
            }
        }
        return result;
    }

    /**
     * Both RUEI flags reflect the last servletObserver element processed, or their defaults if
     * none was found.
     */
    public boolean getRueiPresent() {
        return rueiPresent;
    }

    public boolean getRueiMatches() {
        return rueiMatches;
    }

    /**
     * Keyed by normalized context root such as "/shop"; null until configure has seen at least one
     * application element.
     */
    public Map getServletAppConfigs() {
        return servletAppConfigs;
    }

    /**
     * Roots are stored with a leading slash; null when no globalExcludeList gave a contextRoot.
     */
    public Set getExcludeContextRoots() {
        return excludeContextRoots;
    }

    /**
     * Entries have the ".EXT" upper-case form; null when no global ext was configured.
     */
    public Set getGlobalExcludeFileExts() {
        return globalExcludeFileExts;
    }

    public boolean getGlobalAppendRegionViewId() {
        return globalAppendRegionViewId;
    }

    public boolean getGlobalRemoveActivityId() {
        return globalRemoveActivityId;
    }

    /**
     * Patterns are raw trimmed strings; null when none were configured.
     */
    public List getExcludePathPatterns() {
        return excludePathPatterns;
    }

    /**
     * Null when no valid pathLength was parsed.
     */
    public Integer getExcludePathLength() {
        return excludePathLength;
    }

    public Set getGlobalEventTypes() {
        return globalEventTypes;
    }

    public Set getGlobalComponentClientIds() {
        return globalComponentClientIds;
    }

    public boolean getGlobalAppendAllComponentClientIds() {
        return globalAppendAllComponentClientIds;
    }

    public boolean getGlobalAppendAllEventTypes() {
        return globalAppendAllEventTypes;
    }

    /**
     * Only the global ADF settings are checked; an application whose own adfOptions enable these
     * features is reported by its ServletApplicationConfiguration instead. removeActivityId does
     * not count here.
     */
    public boolean requiresUserActivityInfo() {
        return globalAppendRegionViewId || globalAppendAllComponentClientIds || globalAppendAllEventTypes ||
            ((globalComponentClientIds != null) && (globalComponentClientIds.size() > 0)) ||
            ((globalEventTypes != null) && (globalEventTypes.size() > 0));
    }
}
