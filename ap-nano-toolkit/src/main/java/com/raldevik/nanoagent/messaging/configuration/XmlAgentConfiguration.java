/*
 * Builds an agent configuration from an XML element. It reads the mode attributes and boolean
 * flags on the root, then walks the root's direct children in the amf namespace. Along the way it
 * creates filters, preprocessors and a managed-endpoint list, and it records appender, filter and
 * preprocessor references for the request flow, the response flow and discovery. References are
 * resolved by name only after every child has been read, so definitions and the flows that use
 * them may appear in any order. Appenders come from a composite of the externally set global map
 * and the locally defined list. Results go to inherited fields: per-flow maps, the discovery
 * object, extension data and the startup mode.
 */
package com.raldevik.nanoagent.messaging.configuration;

import com.raldevik.nanoagent.appenders.AppenderContainerInfo;
import com.raldevik.nanoagent.appenders.Combinator;
import com.raldevik.nanoagent.appenders.IAppenderContainer;
import com.raldevik.nanoagent.appenders.IMessageAppender;
import com.raldevik.nanoagent.appenders.configuration.AppenderContainerFactory;
import com.raldevik.nanoagent.configuration.impl.ManagedEndpointList;
import com.raldevik.nanoagent.configuration.manager.SOAManager;
import com.raldevik.nanoagent.discovery.DiscoveryInfo;
import com.raldevik.nanoagent.discovery.configuration.DiscoveryFactory;
import com.raldevik.nanoagent.discovery.configuration.IDiscoveryConfigurationHandler;
import com.raldevik.nanoagent.filters.IMessageFilter;
import com.raldevik.nanoagent.filters.configuration.FilterFactory;
import com.raldevik.nanoagent.filters.configuration.IFilterConfigurationHandler;
import com.raldevik.nanoagent.preprocessors.IMessagePreprocessor;
import com.raldevik.nanoagent.preprocessors.configuration.IPreprocessorConfigurationHandler;
import com.raldevik.nanoagent.preprocessors.configuration.PreprocessorFactory;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.xml.DOM;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xml.deser.ChildIterator;
import com.raldevik.util.xml.deser.DeserializationException;
import com.raldevik.util.xml.deser.DeserializationUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Configured through IXmlConfigurable: a caller may first call setGlobalAppenders, then hands over
 * the root element, and this class fills the state inherited from AgentConfigurationBase.
 */
public class XmlAgentConfiguration extends AgentConfigurationBase implements IXmlConfigurable {

    /**
     * Appenders shared from outside this configuration, keyed by appender name and holding
     * IMessageAppender values. During configure they are merged under the locally defined
     * appenders, so a local appender with the same name replaces the global one. The map starts
     * empty so configure works without a setter call.
     */
    private Map globalAppenders = new HashMap();

    /**
     * The scope name is only forwarded to the base class.
     */
    public XmlAgentConfiguration(String scopeName) {
        super(scopeName);
    }

    /**
     * Public entry point; it wraps the root's children in an iterator so the private overload can
     * read and consume them one at a time.
     */
    public void configure(Element element) throws DeserializationException {
        ChildIterator children = new ChildIterator(element);

        configure(element, children);
    }


    /**
     * Must be called before configure to have any effect, since the map is only read there while
     * references are resolved. Null is tolerated: configure then uses only the local appender
     * list.
     */
    public void setGlobalAppenders(Map globalAppenders) {
        this.globalAppenders = globalAppenders;
    }

    /**
     * Parsing happens in two passes. The loop builds objects and records references; the steps
     * after it resolve those references, so a flow may name a filter that is defined later in the
     * document.
     */
    private void configure(Element element, ChildIterator children) throws DeserializationException {

        // Runs first, so a missing or invalid startupMode fails before any child is processed; it
        // also sets discoveryMode, which the final startup check reads.
        extractAndSetStartupMode(element);

        // Each of the three flags defaults to true when its attribute is absent or blank.
        managementRequested = extractFlag("managementRequested", element, true);

        mtoProcessingNeeded = extractFlag("mtoProcessingNeeded", element, true);

        enableCombineRequestResponse = extractFlag("enableCombineRequestResponse", element, true);

        // These stay null until their element is seen. Null doubles as the marker for the
        // duplicate checks below and as the nothing-configured case that the resolvers turn into
        // empty lists.
        Map filterList = null;
        Map preprocessorList = null;
        Map appenderList = null;

        AppenderContainerInfo requestAppenderRefs = null;
        AppenderContainerInfo responseAppenderRefs = null;

        List requestFilterRefs = null;
        List responseFilterRefs = null;

        List requestPreprocessorRefs = null;
        List responsePreprocessorRefs = null;

        DiscoveryInfo discoveryInfo = null;

        // One configurator instance handles the appender list, the extension properties and the
        // extensions; the last two are filled into the inherited extensionProps and extensions
        // containers.
        XmlAgentConfigurator xmlAgentConfigurator = new XmlAgentConfigurator();

        // extensionProps and extensions fill shared containers instead of returning a value, so
        // separate booleans are needed to detect a second occurrence.
        boolean extPropNodeFound = false;
        boolean extensionsNodeFound = false;

        Element child;

        // Each branch handles one direct child and consume at the bottom advances the iterator; an
        // exception from any branch leaves fields that were assigned earlier, such as startupMode
        // and the flags, already set.
        while ((child = children.get()) != null) {
            if (DeserializationUtilities.isExpected(child, "http://namespace.raldevik.com/amf", "filterList", false)) {
                if (filterList != null) {
                    throw new DeserializationException(errors.getTextStrict("duplicateNode", child.getNodeName()));
                }
                filterList = initializeFilterList(child);
            } else if (DeserializationUtilities.isExpected(child, "http://namespace.raldevik.com/amf",
                    "preprocessorList", false)) {
                if (preprocessorList != null) {
                    throw new DeserializationException(errors.getTextStrict("duplicateNode", child.getNodeName()));
                }
                preprocessorList = initializePreprocessorList(child);
            } else if (DeserializationUtilities.isExpected(child, "http://namespace.raldevik.com/amf", "managedEndpoints", false)) {
                // There is no duplicate check here: a second managedEndpoints element replaces the
                // list built from the first one.
                initializeManagedEndpointList(child);
            } else if (DeserializationUtilities.isExpected(child, "http://namespace.raldevik.com/amf", "appenderList", false)) {
                if (appenderList != null) {
                    throw new DeserializationException(errors.getTextStrict("duplicateNode", child.getNodeName()));
                }
                appenderList = xmlAgentConfigurator.initializeAppenderList(child);
            } else if (DeserializationUtilities.isExpected(child, "http://namespace.raldevik.com/amf", "requestFlow", false)) {
                // resolveAppenders returns a non-null info even when the flow has no appenders
                // element, so this check catches a second requestFlow in every case.
                if (requestAppenderRefs != null) {
                    throw new DeserializationException(errors.getTextStrict("duplicateNode", child.getNodeName()));
                }
                // A flow element contributes three things: appender references with their
                // combinator, and the references found in its filters and preprocessors children.
                // All three are resolved later by name.
                requestAppenderRefs = resolveAppenders(child);
                requestFilterRefs = obtainRefList(child, "filters", "filter");
                requestPreprocessorRefs = obtainRefList(child, "preprocessors", "preprocessor");
            } else if (DeserializationUtilities.isExpected(child, "http://namespace.raldevik.com/amf", "responseFlow", false)) {
                if (responseAppenderRefs != null) {
                    throw new DeserializationException(errors.getTextStrict("duplicateNode", child.getNodeName()));
                }
                responseAppenderRefs = resolveAppenders(child);
                responseFilterRefs = obtainRefList(child, "filters", "filter");
                responsePreprocessorRefs = obtainRefList(child, "preprocessors", "preprocessor");
            } else if (DeserializationUtilities.isExpected(child, "http://namespace.raldevik.com/amf", "discover", false)) {
                if (discoveryInfo != null) {
                    throw new DeserializationException(errors.getTextStrict("duplicateNode", child.getNodeName()));
                }
                // The discover element's type is settled, and any custom handler class registered,
                // while the element is read; its references wait for resolveDiscovery.
                discoveryInfo = initializeDiscovery(child);
            } else if (DeserializationUtilities.isExpected(child, "http://namespace.raldevik.com/amf",
                    "extensionProps", false)) {
                if (extPropNodeFound) {
                    throw new DeserializationException(errors.getTextStrict("duplicateNode", child.getNodeName()));
                }
                extPropNodeFound = true;
                xmlAgentConfigurator.populateExtProps(child, extensionProps);
            } else if (DeserializationUtilities.isExpected(child, "http://namespace.raldevik.com/amf", "extensions", false)) {
                if (extensionsNodeFound) {
                    throw new DeserializationException(errors.getTextStrict("duplicateNode", child.getNodeName()));
                }
                extensionsNodeFound = true;
                xmlAgentConfigurator.populateExtensions(child, extensions);
            } else {
                // Any child matching none of the branches above ends configuration with
                // invalidTag.
                throw new DeserializationException(errors.getTextStrict("invalidTag", child.getNodeName()));
            }
            children.consume();
        }

        // Global appenders go in first, so a local appender with the same name overwrites the
        // global one. For example, global {a, b} and local {b, c} give a from the global map, and
        // b and c from the local list.
        Map compositeAppenderList = new HashMap();

        if (globalAppenders != null) {
        	compositeAppenderList.putAll(globalAppenders);
        }
        
        if (appenderList != null) {
        	compositeAppenderList.putAll(appenderList);
        }

        // resolve all references.
        resolveReferences(Flow.REQUEST, filterList, preprocessorList, compositeAppenderList,
            requestFilterRefs, requestPreprocessorRefs, requestAppenderRefs);
        // Both flows are resolved even if their element was absent. Null reference lists then give
        // empty filter and preprocessor lists, and null appender info gives an AND container with
        // no appenders.
        resolveReferences(Flow.RESPONSE, filterList, preprocessorList, compositeAppenderList,
            responseFilterRefs, responsePreprocessorRefs, responseAppenderRefs);

        // Discovery resolves against the same composite appender map and the same filter and
        // preprocessor maps as the flows, so one defined instance can be used by several flows.
        resolveDiscovery(compositeAppenderList, filterList, preprocessorList, discoveryInfo);

        // Set startup mode to "off", if nothing needs to be enabled at startup according to the configuration
        if ((managedEndpointList == null || managedEndpointList.size() == 0) && (!managementRequested && discoveryMode == Mode.OFF) ) {
            // Example: startupMode on, managementRequested false, discoveryMode off and no
            // managedEndpoints gives OFF. If discoveryMode is absent it is null, which is not
            // Mode.OFF, so the configured startup mode is kept.
            startupMode = Mode.OFF;
        }
    }


    /**
     * Builds the discovery object from the parsed DiscoveryInfo. Without a discover element the
     * type is NO_OP_DISCOVERY and the property map stays empty. Otherwise the appender, filter and
     * preprocessor references become instances, and these are passed to the factory with the
     * combinator and TTL settings under the PROP_ keys.
     */
    private void resolveDiscovery(Map appenderList, Map filterList,
        Map preprocessorList, DiscoveryInfo discoveryInfo) {
        Map properties = new HashMap();
        String type = "NO_OP_DISCOVERY";
        if (discoveryInfo != null) {
            type = discoveryInfo.getType();

            AppenderContainerInfo discoveryAppendersInfo = discoveryInfo.getAppendersToUse();
            List discoveryFilters = discoveryInfo.getFilters();
            List discoveryPreprocessors = discoveryInfo.getPreprocessors();

            List appendersInDiscovery = new ArrayList();
            // AND is only the fallback for info without an appender part; initializeDiscovery
            // builds every DiscoveryInfo with one, so the parsed combinator is the one normally
            // used.
            Combinator combinator = Combinator.AND;
            if (discoveryAppendersInfo != null) {
                combinator = discoveryAppendersInfo.getCombinator();

                Iterator flowAppenderRefsItr = discoveryAppendersInfo.getAppenderRefs().iterator();

                while (flowAppenderRefsItr.hasNext()) {
                    QName ref = (QName) flowAppenderRefsItr.next();
                    // References are matched by local name only; the namespace in the QName plays
                    // no part in the lookup. A name found in neither the global nor the local
                    // appender map aborts with invalidAppenderReference.
                    IMessageAppender appender = (IMessageAppender) appenderList.get(ref.getLocalname());
                    if (appender == null) {
                        throw new DeserializationException(errors.getTextStrict("invalidAppenderReference",
                            ref.getLocalname()));
                    }
                    appendersInDiscovery.add(appender);
                }
            }
            // The DISCOVERY flow name is passed only to label error messages.
            List filtersInDiscovery = getFiltersInFlow(discoveryFilters, filterList, Flow.DISCOVERY.toString());
            List preprocessorsInDiscovery = getPreprocessorsInFlow(discoveryPreprocessors, preprocessorList, Flow.DISCOVERY.toString());

            properties.put("PROP_COMBINATOR", combinator);
            properties.put("PROP_APPENDERS", appendersInDiscovery);
            properties.put("PROP_FILTERS", filtersInDiscovery);
            properties.put("PROP_PREPROCESSORS", preprocessorsInDiscovery);

            // TTL values are boxed into Long. When discoveryParameters gave no ttl, DiscoveryInfo
            // was built with the shorter constructor, so these getters return whatever values that
            // constructor leaves.
            properties.put("PROP_MIN_TTL",
                new Long(discoveryInfo.getMinTtl()));
            properties.put("PROP_MAX_TTL",
                new Long(discoveryInfo.getMaxTtl()));
            properties.put("PROP_TTL_INCREMENT",
                new Long(discoveryInfo.getTtlIncrement()));
            // The flag parsed from the publishWsdlAsUrl attribute is passed to the factory under
            // this key.
            properties.put("PROP_PUBLISH_WSDL_AS_TEXT",
                discoveryInfo.getPublishWsdlAsUrl());
        }

        // The result replaces the inherited discovery field. The XML kind matches the kind under
        // which getDiscoveryType registers custom handler classes, and a class-named type arrives
        // here as that same class name.
        discovery = DiscoveryFactory.getFactory().createDiscovery("XML", type, properties);
    }


    /**
     * Reads one discover element into a DiscoveryInfo without resolving anything. Unlike
     * configure, it skips unrecognised children silently. A repeated appenders child adds more
     * references and its combinator replaces the earlier one, while a repeated filters or
     * preprocessors child replaces the earlier list.
     */
    private DiscoveryInfo initializeDiscovery(Element element) {
        ChildIterator children = new ChildIterator(element);
        // The type is settled before the children are read, so a bad type or class fails even when
        // the body is valid.
        String discoveryType = getDiscoveryType(element);
        Combinator combinator = Combinator.AND;
        List appendersToUse = new ArrayList();
        List filtersToUse = new ArrayList();
        List preprocessorsToUse = new ArrayList();
        // Zero is kept when the matching attribute is absent. ttlSet records whether ttl itself
        // was given, and it picks the constructor at the end.
        long ttl = 0;
        long maxTtl = 0;
        long ttlIncrement = 0;
        boolean ttlSet = false;

        boolean publishWsdlAsUrl = false;

        Element child;

        while ((child = children.get()) != null) {
            if (DeserializationUtilities.isExpected(child, "http://namespace.raldevik.com/amf", "appenders",
                false)) {
                combinator = getCombinator(child.getAttribute("combinator"));
                // getElementsByTagNameNS matches descendants at any depth, in document order, so
                // appender elements need not be direct children of appenders.
                NodeList appenderElements = child.getElementsByTagNameNS("http://namespace.raldevik.com/amf",
                    "appender");
                for (int i = 0; i < appenderElements.getLength(); i++) {
                    Element appender = (Element) appenderElements.item(i);
                    String appenderName = appender.getAttribute("ref");
                    checkMandatoryAttribute(appenderName, "ref");
                    QName ref = new QName("http://namespace.raldevik.com/amf", appenderName);
                    appendersToUse.add(ref);
                }
            }//Use references to filters for Discovery Events
            else if (DeserializationUtilities.isExpected(child, "http://namespace.raldevik.com/amf", "filters",
               false)) {
                filtersToUse = obtainRefList(child, "filter");
            }//Use references to preprocessors for Discovery Events
            else if (DeserializationUtilities.isExpected(child, "http://namespace.raldevik.com/amf", "preprocessors",
               false)) {
                preprocessorsToUse = obtainRefList(child, "preprocessor");
            }
            else if (DeserializationUtilities.isExpected(child, "http://namespace.raldevik.com/amf", "discoveryParameters",
                false)) {
                String ttlS;
                String publishS;
                ttlS = child.getAttribute("ttl");
                publishS = child.getAttribute("publishWsdlAsUrl");

                // The blank test uses a trimmed copy but the parse does not, so a value such as "
                // 60" passes the test and then fails as an illegal ttl.
                if ((ttlS != null) && !ttlS.trim().equals("")) {
                    try {
                        ttl = Long.parseLong(ttlS);
                        ttlSet = true;
                    } catch (NumberFormatException e) {
                        throw new DeserializationException("Illegal value of ttl attribute " + ttlS);
                    }
                }

                // Together with the checks below, this admits three shapes: no TTL attributes, ttl
                // alone, or ttl with both ttlIncrement and maxTtl. For example, ttl=60
                // ttlIncrement=30 maxTtl=300 is accepted, ttl=60 maxTtl=300 fails for the missing
                // increment, and ttl=60 ttlIncrement=30 fails for the missing maxTtl.
                String ttlIncrS = child.getAttribute("ttlIncrement");

                if ((ttlIncrS != null) && !ttlIncrS.trim().equals("")) {
                    //Illegal, if ttl is not specified
                    if (!ttlSet) {
                        throw new DeserializationException("Attribute ttl is mandatory if ttlIncrement is specified");
                    }
                    try {
                        ttlIncrement = Long.parseLong(ttlIncrS);
                        ttlSet = true;
                    } catch (NumberFormatException e) {
                        throw new DeserializationException("Illegal value of ttlIncrement attribute " + ttlIncrS);
                    }
                }

                String ttlMaxS = child.getAttribute("maxTtl");
                if ((ttlMaxS != null) && !ttlMaxS.trim().equals("")) {
                    //Illegal, if ttl is not specified
                    if (!ttlSet) {
                        throw new DeserializationException("Attribute ttl is mandatory if maxTtl is specified");
                    }
                    //Illegal, if ttlIncrement is not specified
                    if ((ttlIncrS == null) || ttlIncrS.trim().equals("")) {
                        throw new DeserializationException("Attribute ttlIncrement is mandatory if maxTtl is specified");
                    }
                    try {
                        maxTtl = Long.parseLong(ttlMaxS);
                        ttlSet = true;
                    } catch (NumberFormatException e) {
                        throw new DeserializationException("Illegal value of maxTtl attribute " + ttlMaxS);
                    }
                } else if ((ttlIncrS != null) && !ttlIncrS.trim().equals("")) {
                    // Reached when ttlIncrement is present but maxTtl is not, so an increment
                    // cannot be given without an upper bound.
                    throw new DeserializationException("Attribute maxTtl is mandatory if ttlIncrement is specified");
                }

                if (publishS != null && !publishS.equals("")) {
                    // Any other text, such as yes or 1, aborts instead of quietly becoming false,
                    // which Boolean.valueOf alone would do; a blank value leaves the default
                    // false.
                    if (publishS.equalsIgnoreCase("true") || publishS.equalsIgnoreCase("false")) {
                        publishWsdlAsUrl = Boolean.valueOf(publishS).booleanValue();
                    } else {
                        throw new DeserializationException("Illegal value of publishWsdlAsUrl attribute " + publishS);
                    }
                }
            }

            children.consume();
        }

        // With ttl given, the TTL-carrying constructor is used, and its argument order here is
        // ttl, ttlIncrement, maxTtl. Without ttl, the shorter constructor leaves the TTL settings
        // to DiscoveryInfo.
        return ttlSet ? new DiscoveryInfo(new AppenderContainerInfo(combinator, appendersToUse), filtersToUse, preprocessorsToUse,
                                          discoveryType, ttl, ttlIncrement, maxTtl, publishWsdlAsUrl)
                : new DiscoveryInfo(new AppenderContainerInfo(combinator, appendersToUse),
                                    filtersToUse, preprocessorsToUse, discoveryType, publishWsdlAsUrl);
                                        
    }

    /**
     * Returns the discovery type name. A non-blank type attribute is used as it is. Otherwise the
     * class attribute names an IDiscoveryConfigurationHandler, which is loaded, created through
     * its no-argument constructor and registered with the factory under the XML kind, and the
     * class name becomes the type. A class that is not such a handler fails at the cast with a
     * ClassCastException, which is not caught here.
     */
    private String getDiscoveryType(Element discoveryElement) {

        DiscoveryFactory factory = DiscoveryFactory.getFactory();
        String type = discoveryElement.getAttribute("type");
        if (null == type || type.trim().equals("")) {
            String className = discoveryElement.getAttribute("class");
            if (className == null || className.trim().length() == 0) {
                throw new DeserializationException(
                    errors.getTextStrict("typeAttributeInFilterMissing"));
            }

            try {
                Class handlerClass = Class.forName(className);
                IDiscoveryConfigurationHandler handler = (IDiscoveryConfigurationHandler) (handlerClass.newInstance());
                // Registration has to happen before createDiscovery runs in resolveDiscovery,
                // which receives this same class name as its type.
                factory.registerDiscoveryConfigurationHandler("XML", className, handler);
                type = className;
            } catch (InstantiationException e) {
                throw new DeserializationException(
                    errors.getTextStrict("filterInstantiationException", className), e);
            } catch (IllegalAccessException e) {
                throw new DeserializationException(
                    errors.getTextStrict("invalidAccessToFilterClass", className), e);
            } catch (ClassNotFoundException e) {
                throw new DeserializationException(errors.getTextStrict("invalidClass", className), e);
            }
        }

        return type;
    }

    /**
     * Maps the combinator attribute to a Combinator. A blank value means AND; otherwise the text
     * must equal the combinator string of OR, MTO or AND, ignoring case, and anything else aborts
     * with invalidCombinatorString.
     */
    private Combinator getCombinator(String value) {
        if (value == null || value.trim().equals("")) {
            return Combinator.AND;
        }

        if (Combinator.OR.getCombinatorString().equalsIgnoreCase(value)) {
            return Combinator.OR;
        } else if (Combinator.MTO.getCombinatorString().equalsIgnoreCase(value)) {
            return Combinator.MTO;
        } else if (Combinator.AND.getCombinatorString().equalsIgnoreCase(value)) {
            return Combinator.AND;
        } else {
            throw new DeserializationException(
                errors.getTextStrict("invalidCombinatorString", value));
        }
    }

    /**
     * Turns one flow's references into objects and stores them in the inherited filters,
     * preprocessors and appenders maps under the flow key, replacing any earlier entry for that
     * flow. The appender list is wrapped, with the combinator, in a container from the OBJECT
     * factory kind.
     */
    private void resolveReferences(Flow flow, Map filterList, Map preprocessorList, Map appenderList,
        List flowFilterRefs, List flowPreprocessorRefs, AppenderContainerInfo flowAppenderInfo) {
        List filtersInFlow = getFiltersInFlow(flowFilterRefs, filterList, flow.toString());
        filters.put(flow, filtersInFlow);

        List preprocessorsInFlow = getPreprocessorsInFlow(flowPreprocessorRefs, preprocessorList, flow.toString());
        preprocessors.put(flow, preprocessorsInFlow);

        List appendersInFlow = new ArrayList();
        Combinator combinator = Combinator.AND;
        if (flowAppenderInfo != null) {
            combinator = flowAppenderInfo.getCombinator();
            Iterator flowAppenderRefsItr = flowAppenderInfo.getAppenderRefs().iterator();
            while (flowAppenderRefsItr.hasNext()) {
                QName ref = (QName) flowAppenderRefsItr.next();
                // Same local-name lookup as in resolveDiscovery. An unknown name aborts before the
                // container is created, so the flow has already stored its filters and
                // preprocessors but gets no appender entry.
                IMessageAppender appender = (IMessageAppender) appenderList.get(ref.getLocalname());
                if (appender == null) {
                    throw new DeserializationException(errors.getTextStrict("invalidAppenderReference", ref.getLocalname()));
                }
                appendersInFlow.add(appender);
            }
        }

        Map properties = new HashMap();
        properties.put("APPENDER_ELEMENT", appendersInFlow);
        IAppenderContainer appenderContainer = AppenderContainerFactory.getFactory().createAppenderContainer("OBJECT", combinator, properties);
        appenders.put(flow, appenderContainer);
    }

    /**
     * Resolves filter references in order and keeps duplicates, so referencing one filter twice
     * puts the same instance in the list twice. A null reference list gives an empty list. If no
     * filterList was defined, any reference is treated as a miss and aborts. The flow name only
     * feeds the error text.
     */
    private List getFiltersInFlow(List flowFilterRefs, Map filterList, String flow) {
        List filtersInFlow = new ArrayList();
        if (flowFilterRefs != null) {
            Iterator flowFilterRefsItr = flowFilterRefs.iterator();
            while (flowFilterRefsItr.hasNext()) {
                QName ref = (QName) flowFilterRefsItr.next();
                Object filter = (filterList == null) ? null : filterList.get(ref.getLocalname());
                if (filter == null) {
                    throw new DeserializationException(errors.getTextStrict("invalidFilterReference", new Object[]{ref.getLocalname(), flow}));
                }
                filtersInFlow.add(filter);
            }
        }
        return filtersInFlow;
    }

    /**
     * Resolves preprocessor references in order and requires that a preprocessor reporting
     * shouldBeLastInChain ends the chain. Example: refs a, b, c where b is such a preprocessor: a
     * and b are added, then c aborts with lastPreprocessorAlreadyFound. Lookup comes first, so an
     * unknown name after b reports invalidPreprocessorReference instead.
     */
    private List getPreprocessorsInFlow(List flowPreprocessorRefs, Map preprocessorList, String flow) {
        List preprocessorsInFlow = new ArrayList();
        if (flowPreprocessorRefs != null) {
            boolean foundLastPreprocessor = false;
            Iterator flowPreprocessorRefsItr = flowPreprocessorRefs.iterator();
            while (flowPreprocessorRefsItr.hasNext()) {
                QName ref = (QName) flowPreprocessorRefsItr.next();
                IMessagePreprocessor preprocessor = (preprocessorList == null) ? null
                    : (IMessagePreprocessor) preprocessorList.get(ref.getLocalname());
                if (preprocessor == null) {
                    throw new DeserializationException(errors.getTextStrict("invalidPreprocessorReference", new Object[]{ref.getLocalname(), flow}));
                }
                if (foundLastPreprocessor) {
                    throw new DeserializationException(errors.getTextStrict("lastPreprocessorAlreadyFound", new Object[]{ref.getLocalname(), flow}));
                }
                preprocessorsInFlow.add(preprocessor);
                if (preprocessor.shouldBeLastInChain()) {
                    foundLastPreprocessor = true;
                }
            }
        }
        return preprocessorsInFlow;
    }

    /**
     * Creates one filter for each filter element found at any depth under filterList and keys it
     * by its name attribute. The name is not checked, and a later filter with the same name
     * replaces the earlier one in the map.
     */
    private Map initializeFilterList(Element filterListElement) {
        Map filtersList = new HashMap();
        NodeList filterElements = filterListElement.getElementsByTagNameNS("http://namespace.raldevik.com/amf", "filter");
        int size = (filterElements == null) ? 0 : filterElements.getLength();
        for (int i = 0; i < size; i++) {
            Element filter = (Element) filterElements.item(i);
            IMessageFilter messageFilter = getFilter(filter);
            String filterName = filter.getAttribute("name");
            filtersList.put(filterName, messageFilter);
        }
        return filtersList;
    }

    /**
     * Creates one filter. A non-blank type attribute selects a handler already registered with the
     * factory. Otherwise the class attribute names an IFilterConfigurationHandler, which is
     * loaded, registered under the XML kind with the class name as its type, and then used. The
     * filter element's first child element is passed to the factory as its configuration under
     * FILTER_ELEMENT.
     */
    private IMessageFilter getFilter(Element filter) {
        FilterFactory factory = FilterFactory.getFactory();
        String type = filter.getAttribute("type");
        if (null == type || type.trim().equals("")) {
            String className = filter.getAttribute("class");
            if (className == null || className.trim().length() == 0) {
                throw new DeserializationException(errors.getTextStrict("typeAttributeInFilterMissing"));
            }

            try {
                Class filterClass = Class.forName(className);
                IFilterConfigurationHandler handler = (IFilterConfigurationHandler) (filterClass.newInstance());
                factory.registerFilterConfigurationHandler("XML", className, handler);
                type = className;
            } catch (InstantiationException e) {
                throw new DeserializationException(errors.getTextStrict("filterInstantiationException", className), e);
            } catch (IllegalAccessException e) {
                throw new DeserializationException(errors.getTextStrict("invalidAccessToFilterClass", className), e);
            } catch (ClassNotFoundException e) {
                throw new DeserializationException(errors.getTextStrict("invalidClass", className), e);
            }
        }
        Element filterConfig = DOM.getFirstChildElement(filter);
        Map properties = new HashMap();
        properties.put("FILTER_ELEMENT", filterConfig);
        return factory.createFilter("XML", type, properties);
    }

    /**
     * Same scheme as initializeFilterList, applied to preprocessor elements: each one is keyed by
     * its name, and later duplicates replace earlier ones.
     */
    private Map initializePreprocessorList(Element preprocessorListElement) {
        Map preprocessorsList = new HashMap();
        NodeList preprocessorElements = preprocessorListElement.getElementsByTagNameNS("http://namespace.raldevik.com/amf",
            "preprocessor");
        int size = (preprocessorElements == null) ? 0 : preprocessorElements.getLength();
        for (int i = 0; i < size; i++) {
            Element preprocessor = (Element) preprocessorElements.item(i);
            IMessagePreprocessor messagePreprocessor = getPreprocessor(preprocessor);
            String preprocessorName = preprocessor.getAttribute("name");
            preprocessorsList.put(preprocessorName, messagePreprocessor);
        }
        return preprocessorsList;
    }

    /**
     * Parses the managedEndpoints element with ManagedEndpointList, using a deserializer from a
     * new SOAManager, then indexes the endpoints by URL with the case sensitivity reported by the
     * inherited isContainerCaseInsensitive. The result replaces managedEndpointList, which the
     * startup-mode check in configure reads.
     */
    private void initializeManagedEndpointList(Element managedEndpointsElement) {
        // Deserialize the managed endpoints element
        SOAManager manager = new SOAManager();
        Deserializer deser = manager.getDeserializer();
        ManagedEndpointList mel = new ManagedEndpointList();
        mel.deserialize(deser, managedEndpointsElement, null);
        managedEndpointList = mel.getManagedEndpointsByURL(isContainerCaseInsensitive());
    }

    private IMessagePreprocessor getPreprocessor(Element preprocessor) {
        PreprocessorFactory factory = PreprocessorFactory.getFactory();
        String type = preprocessor.getAttribute("type");
        if (null == type || type.trim().equals("")) {
            String className = preprocessor.getAttribute("handlerClass");
            // handlerClass takes precedence; the class attribute is read only when handlerClass is
            // blank, so with both set the class attribute is ignored.
            className = ((className == null) || (className.trim().length() == 0)) ? preprocessor.getAttribute("class") : className;

            if (className == null || className.trim().length() == 0) {
                throw new DeserializationException(
                    errors.getTextStrict("typeAttributeInPreprocessorMissing"));
            }
            // Load the class, instantiate it, get its handler and then register it with the preprocessor factory
            try {
                Class preprocessorClass = Class.forName(className);
                IPreprocessorConfigurationHandler handler = (IPreprocessorConfigurationHandler) (preprocessorClass.newInstance());
                factory.registerPreprocessorConfigurationHandler("XML", className, handler);
                type = className;
            } catch (InstantiationException e) {
                throw new DeserializationException(
                    errors.getTextStrict("preprocessorInstantiationException", className), e);
            } catch (IllegalAccessException e) {
                throw new DeserializationException(
                    errors.getTextStrict("invalidAccessToPreprocessorClass", className), e);
            } catch (ClassNotFoundException e) {
                throw new DeserializationException(errors.getTextStrict("invalidClass", className), e);
            }
        }
        // As for filters, only the first child element is passed on, here under
        // PREPROCESSOR_ELEMENT.
        Element preprocessorConfig = DOM.getFirstChildElement(preprocessor);
        Map properties = new HashMap();
        properties.put("PREPROCESSOR_ELEMENT", preprocessorConfig);
        return factory.createPreprocessor("XML", type, properties);
    }

    /**
     * Finds the first direct child named elementToObtain, for example filters inside a
     * requestFlow, and collects the references of kind nameOfRef inside it. The loop stops at the
     * first match, so later children with the same name are not read. With no such child the
     * result is an empty list, never null.
     */
    private List obtainRefList(Element flowElement, String elementToObtain, String nameOfRef) {
        ChildIterator children = new ChildIterator(flowElement);
        List refsToUse = new ArrayList();

        Element child;

        while ((child = children.get()) != null) {
            if (DeserializationUtilities.isExpected(child, "http://namespace.raldevik.com/amf", elementToObtain,
                false)) {
                refsToUse = obtainRefList(child, nameOfRef);
                break;
            }
            children.consume();
        }

        return refsToUse;
    }

    /**
     * Every matching element, at any depth, must carry a non-blank ref, or checkMandatoryAttribute
     * aborts. Each ref becomes a QName in the amf namespace, and the resolvers later compare only
     * its local name.
     */
    private List obtainRefList(Element child, String nameOfRef) {
        ArrayList refsToUse;
        refsToUse = new ArrayList();
        NodeList refElements = child.getElementsByTagNameNS("http://namespace.raldevik.com/amf", nameOfRef);
        for (int i = 0; i < refElements.getLength(); i++) {
            Element ref = (Element) refElements.item(i);
            String refName = ref.getAttribute("ref");
            checkMandatoryAttribute(refName, "ref");
            QName refQName = new QName("http://namespace.raldevik.com/amf", refName);
            refsToUse.add(refQName);
        }
        return refsToUse;
    }

    /**
     * Collects a flow's appender references and combinator. All direct children are scanned, so
     * several appenders elements add up, and the combinator of the last one wins. Other children,
     * such as filters, are passed over here because obtainRefList reads them. Without an appenders
     * element the result is AND with an empty list.
     */
    private AppenderContainerInfo resolveAppenders(Element flowElement) {
        ChildIterator children = new ChildIterator(flowElement);
        Combinator combinator = Combinator.AND;
        List appendersToUse = new ArrayList();

        Element child;

        while ((child = children.get()) != null) {
            if (DeserializationUtilities.isExpected(child, "http://namespace.raldevik.com/amf", "appenders",
                false)) {
                combinator = getCombinator(child.getAttribute("combinator"));
                NodeList appenderElements = child.getElementsByTagNameNS("http://namespace.raldevik.com/amf",
                    "appender");
                for (int i = 0; i < appenderElements.getLength(); i++) {
                    Element appender = (Element) appenderElements.item(i);
                    String appenderName = appender.getAttribute("ref");
                    checkMandatoryAttribute(appenderName, "ref");
                    QName ref = new QName("http://namespace.raldevik.com/amf", appenderName);
                    appendersToUse.add(ref);
                }
            }
            children.consume();
        }
        return new AppenderContainerInfo(combinator, appendersToUse);
    }

    /**
     * Rejects values that are missing or contain only whitespace; attributeName only fills the
     * error message.
     */
    private void checkMandatoryAttribute(String attributeValue, String attributeName) {

        if ((null == attributeValue) || (attributeValue.trim().length() == 0)) {
            throw
                new DeserializationException(errors.getTextStrict("attribute-missing-or-empty", attributeName));
        }
    }


    /**
     * startupMode is mandatory and must match the toString text of Mode.ON or Mode.OFF, ignoring
     * case. discoveryMode is optional, and any present value that does not match Mode.ON becomes
     * OFF without an error; for example, discoveryMode="yes" yields OFF.
     */
    private void extractAndSetStartupMode(Element managementRootElement)
        throws DeserializationException {
        String modeStr = DOM.getAttr(managementRootElement, null, "startupMode");

        if (null == modeStr) {
            throw
                new DeserializationException(errors.getTextStrict("attribute-missing", "startupMode"));
        }

        if (!(Mode.ON.toString().equalsIgnoreCase(modeStr) || Mode.OFF.toString().equalsIgnoreCase(modeStr))) {
            throw
                new DeserializationException(errors.getTextStrict("illegal-value-attribute", new Object[]{"startupMode", modeStr}));
        }

        startupMode = Mode.ON.toString().equalsIgnoreCase(modeStr) ? Mode.ON : Mode.OFF;

        // discoveryMode is optional; a missing value leaves it null
        modeStr = DOM.getAttr(managementRootElement, null, "discoveryMode");

        if (null == modeStr) {
            discoveryMode = null;
        } else {
            discoveryMode = Mode.ON.toString().equalsIgnoreCase(modeStr) ? Mode.ON : Mode.OFF;
        }
    }

    /**
     * Here defaultValue is the value returned when the attribute is missing or blank. Only the exact
     * lowercase strings "true" and "false" are accepted, so "True" throws. publishWsdlAsUrl, by
     * contrast, is matched case-insensitively.
     */
    private boolean extractFlag(String name, Element el, boolean defaultValue)
        throws DeserializationException {
        // Example: managementRequested absent gives true, while managementRequested="no" aborts
        // with illegal-value-attribute.
        String value = DOM.getAttr(el, null, name);

        if ((null == value) || (value.trim().length() == 0)) {
            return defaultValue;
        }

        if ("false".equals(value) || "true".equals(value)) {
            return Boolean.valueOf(value).booleanValue();
        } else {
            // The attribute name and the rejected value are passed to the message lookup as its
            // parameters, so the error names both.
            Object[] params = new Object[2];
            params[0] = name;
            params[1] = value;
            throw
                new DeserializationException(errors.getTextStrict("illegal-value-attribute", params));
        }
    }
}
