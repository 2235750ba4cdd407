/*
 * Maps the configuration schema's types to Java classes for converting between XML and Java
 * values. Building a manager with the default or Class[] constructor runs initImpl, which works
 * under a lock on the static cache. There it registers the first manager with SOAManagerBase, then
 * looks up or builds the shared implementation keyed by the set of extra manager classes, and
 * finally gives the instance its own mutable copy of that implementation's deserializer. The
 * nested implementation overrides metadata methods inherited from SOAManagerImplBase: 51
 * interface-to-implementation-class mappings, 51 schema-type mappings, no global elements or
 * faults, and a fixed target namespace. Import chaining runs through the static addSelf methods,
 * which put this namespace's implementation into a shared namespace-keyed map and then hand the
 * same map on to the compatibility manager.
 */
package com.raldevik.nanoagent.configuration.manager;

import com.raldevik.nanoagent.configuration.IAdfOptions;
import com.raldevik.nanoagent.configuration.IAppender;
import com.raldevik.nanoagent.configuration.IAppenderConfiguration;
import com.raldevik.nanoagent.configuration.IAppenderList;
import com.raldevik.nanoagent.configuration.IAppenderProperties;
import com.raldevik.nanoagent.configuration.IAppenderRef;
import com.raldevik.nanoagent.configuration.IAppenders;
import com.raldevik.nanoagent.configuration.IApplication;
import com.raldevik.nanoagent.configuration.IAsyncConfiguration;
import com.raldevik.nanoagent.configuration.IDiscoveryParameters;
import com.raldevik.nanoagent.configuration.IEndpointOperation;
import com.raldevik.nanoagent.configuration.IExcludeList;
import com.raldevik.nanoagent.configuration.IExtensionProps;
import com.raldevik.nanoagent.configuration.IFilter;
import com.raldevik.nanoagent.configuration.IFilterConfiguration;
import com.raldevik.nanoagent.configuration.IFilterList;
import com.raldevik.nanoagent.configuration.IFilterRef;
import com.raldevik.nanoagent.configuration.IFilters;
import com.raldevik.nanoagent.configuration.IFlow;
import com.raldevik.nanoagent.configuration.IFramework;
import com.raldevik.nanoagent.configuration.IGlobalExcludeList;
import com.raldevik.nanoagent.configuration.IHostMapper;
import com.raldevik.nanoagent.configuration.IInclude;
import com.raldevik.nanoagent.configuration.IJavaTrustStoreType;
import com.raldevik.nanoagent.configuration.IJaxrsChildEndpoint;
import com.raldevik.nanoagent.configuration.IJaxrsEndpoint;
import com.raldevik.nanoagent.configuration.IJaxrsEndpointList;
import com.raldevik.nanoagent.configuration.IJaxrsObserver;
import com.raldevik.nanoagent.configuration.IJaxrsOperation;
import com.raldevik.nanoagent.configuration.ILogger;
import com.raldevik.nanoagent.configuration.IManagedEndpoint;
import com.raldevik.nanoagent.configuration.IManagedEndpointList;
import com.raldevik.nanoagent.configuration.IMessageLogWriter;
import com.raldevik.nanoagent.configuration.INanoAgentConfiguration;
import com.raldevik.nanoagent.configuration.INanoAgentConfigurations;
import com.raldevik.nanoagent.configuration.IObservedContainer;
import com.raldevik.nanoagent.configuration.IObservedContainerList;
import com.raldevik.nanoagent.configuration.IObserverVersionInfo;
import com.raldevik.nanoagent.configuration.IOperationFlow;
import com.raldevik.nanoagent.configuration.IOperationRule;
import com.raldevik.nanoagent.configuration.IParam;
import com.raldevik.nanoagent.configuration.IParamGroup;
import com.raldevik.nanoagent.configuration.IPreprocessor;
import com.raldevik.nanoagent.configuration.IPreprocessorList;
import com.raldevik.nanoagent.configuration.IPreprocessorRef;
import com.raldevik.nanoagent.configuration.IPreprocessors;
import com.raldevik.nanoagent.configuration.IProbeVersionInfo;
import com.raldevik.nanoagent.configuration.IProperty;
import com.raldevik.nanoagent.configuration.IServices;
import com.raldevik.nanoagent.configuration.IServletObserver;
import com.raldevik.nanoagent.configuration.ISslConfiguration;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SOAManagerBase;
import com.raldevik.util.soa.utils.SOAManagerImplBase;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This class is the interface to the SOAClient's mechanism for converting between Java values and XML. This class will
 * work only for parts of the contract available to the code generator.
 */
public class SOAManager extends SOAManagerBase
{
    // static data for the impl class (SOAManagerImpl)
    private static Map impls = new HashMap();

    // data for instances
    private SOAManagerImpl myImpl;              // our shared, IMMUTABLE implementation
    /**
     * Set only at the end of initImpl; the isImported=true constructor leaves it null.
     */
    private com.raldevik.util.soa.utils.Deserializer myDeser;// instance-specific deserializer

    /**
     * Create a manager for the default contract.
     */
    public SOAManager()
    {
        // Passing false sends the default contract through initImpl with no extra classes, so it
        // uses the cache entry keyed by null.
        this(false);  // simply call the other version
    }

    /**
     * For internal use only -- allows isImported to prevent registration.
     */
    public SOAManager(boolean isImported)
    {
        // With true, a private implementation is built that is neither registered nor cached, and
        // myDeser stays null. With false, initImpl(null) runs, which registers this instance with
        // SOAManagerBase if the cache is empty.
        if(isImported)
            myImpl = new SOAManagerImpl(true);
        else
            initImpl(null);  // IMPORTANT: Only if isImported is false will we register ourselves!
    }
    
    /**
     * Create a manager for the default contract and all imported.
     */
    public SOAManager(Class[] managersToAdd)
    {
        // add the imports
        initImpl(managersToAdd);
    }

    /**
     * If you reload SOA contracts it can be useful to destroy the cached SOAManagerImpl singletons.
     */
    public void cleanup()
    {
        // Because impls is static this affects every manager. Existing managers keep the
        // implementation and deserializer they already hold, but the next initImpl finds the cache
        // empty, registers that new manager again and builds a fresh implementation.
        impls.clear();
    }
    
    public Deserializer getDeserializer()
    {
        // Returns this instance's own mutable copy, so changes to it do not reach other managers
        // sharing the same myImpl; it is null for a manager built with isImported true.
        return myDeser;
    }
    
    public String getTargetNamespace()
    {
        // Delegates to the implementation, whose answer is the fixed string from
        // getTargetNamespaceForClass no matter which extra classes were added.
        return myImpl.getTargetNamespace();
    }

    /**
     * Create a fresh configuration Deserializer.
     */
    public static Deserializer getDefaultDeserializer()
    {
        // Each call builds a whole manager through initImpl. It reuses the cached null-key
        // implementation, or registers and builds one when the cache is empty, and returns a new
        // mutable deserializer every time.
        return new SOAManager().getDeserializer();
    }

    /**
     * Method for internal use only.
     */
    public static void addSelf(String topNS, Map importedManagers)
    {
        // Public entry point for import chaining; SOAManagerImpl.addSelf holds the rules for
        // skipping the top namespace and duplicates.
        SOAManagerImpl.addSelf(topNS, importedManagers);  // use the internal version
    }

    //////////-------  implementation -------->/////////////////////////
    private void initImpl(Class[] ms)
    {
        // The key stays null for both a null and an empty array, so those two cases share one
        // cache entry; HashMap accepts a null key.
        Set toAdd = null;
        // A Set key makes lookup ignore order and repeats: arrays {A, B} and {B, A, A} find the
        // same cached implementation, which was built from whichever array arrived first.
        if(ms != null && ms.length != 0)
            toAdd = new HashSet(Arrays.asList(ms));

        // Check, lookup and insert happen under one lock, so two threads with the same key cannot
        // both build and store an implementation.
        synchronized(impls)
        {
            // Only the single statement after else is conditional, and the null check below runs
            // in both cases. On an empty cache myImpl is still null here, so the first manager
            // both registers itself and builds the implementation.
            if(impls.isEmpty())
                SOAManagerBase.registerManager(this);  // IMPORTANT: Only if no managers, we register ourselves!
            else
            myImpl = (SOAManagerImpl)impls.get(toAdd);
            
            // Reached with null either because the cache was empty or because this key had no
            // entry yet, e.g. the first manager created with a new set of extra classes.
            if(myImpl == null)
            {
                // Built from the original array rather than the Set, so the implementation sees
                // the classes in the order and with the repeats the caller passed.
                myImpl = new SOAManagerImpl(ms);
                // Stored under the Set, or under null, so later managers with an equal set reuse
                // this same implementation.
                impls.put(toAdd, myImpl);
            }
        }
        // Each instance gets its own mutable Deserializer derived from the
        // shared implementation's Deserializer.
        myDeser = myImpl.getDeserializer().getMutableDeserializer();
    }

    /*
     * package-private static aggregator class
     */
    static class SOAManagerImpl extends SOAManagerImplBase
    {
        /**
         * Initialize the implementation for the default contract only.
         * This class should not be used directly.
         */
        public SOAManagerImpl()
        {
            // false marks this as a top-level implementation rather than an imported one.
            super(false);  // not imported
        }
        
        /**
         * Initialize the implementation to handle imported contracts.
         */
        public SOAManagerImpl(Class[] ms)
        {
            // initImpl calls this even when ms is null or empty, because its argument is typed
            // Class[].
            super(ms, false);  // not imported
        }
        
        /**
         * Builds imported instances. Its callers are addSelf and the outer class's isImported
         * constructor, and neither of them puts the result in the static cache.
         */
        protected SOAManagerImpl(boolean isImported)
        {
            super(isImported);  // called by addSelf
        }
        
        // don't change this method
        protected static String getTargetNamespaceForClass()
        {
            // Static so that addSelf can compare namespaces before any instance exists. This value
            // is also the key under which addSelf stores this implementation in importedManagers.
            return "http://namespace.raldevik.com/amf";
        }

        public String getTargetNamespace()
        {
            // Instance form of the static value; the outer getTargetNamespace returns this.
            return getTargetNamespaceForClass();
        }

        
        /**
         * Add imports only if not this (SOA) namespace and doesn't already exist.
         */
        static void addSelf(String topNS, Map importedManagers)
        {
            // This namespace is both the value compared against topNS and the key used in
            // importedManagers.
            String targetNamespace = getTargetNamespaceForClass();
            // topNS must not be null, since equals is called on it. Returning when it matches
            // keeps the top-level contract from importing its own namespace.
            if(topNS.equals(targetNamespace)) // never import ourself!
                return;
            // A non-null entry means this namespace was already added earlier in the chain.
            // Returning here also ends the walk if the imports lead back to this namespace.
            if(importedManagers.get(targetNamespace) != null) // no duplicates
                return;

            // Passing true builds an imported instance that is kept only in importedManagers.
            SOAManagerImpl manager = new SOAManagerImpl(true);
            // Inserted before the chain goes on. If the compatibility manager's chain comes back
            // here, the duplicate check above already sees this namespace and returns.
            importedManagers.put(targetNamespace, manager);
            // Passes topNS along rather than this namespace, so each later manager compares itself
            // against the top-level namespace when deciding whether to skip.
            manager.addImportedManagers(importedManagers, topNS);  // not private!
        }

        //// classes to hold static meta data

        // define each global element and it's class.
        protected GlobalElementDef[] getGlobalElements()
        {
            // Empty: this contract declares no global elements.
            GlobalElementDef[] globals = new GlobalElementDef[]
            {
            };
            return globals;
        }

        // define each fault class and it's fault name.
        protected FaultClassDef[] getFaultClasses()
        {
            // Empty: no fault classes are mapped for this contract.
            FaultClassDef[] faults = new FaultClassDef[]
            {
            };
            return faults;
        }

        // list of default types
        protected MappingDef[] getDefaultTypes()
        {
            // Pairs each of the 51 configuration interfaces with the name of its implementation
            // class, given as a string constant. The number at the end of each constant is its
            // index in this array, from ADFOPTIONS_0 to SSLCONFIGURATION_50.
            MappingDef[] types = new MappingDef[]
            {
                new MappingDef(IAdfOptions.class, ADFOPTIONS_0),
        		new MappingDef(IAppender.class, APPENDER_1),
        		new MappingDef(IAppenderConfiguration.class, APPENDERCONFIGURATION_2),
        		new MappingDef(IAppenderList.class, APPENDERLIST_3),
        		new MappingDef(IAppenderProperties.class, APPENDERPROPERTIES_4),
        		new MappingDef(IAppenderRef.class, APPENDERREF_5),
        		new MappingDef(IAppenders.class, APPENDERS_6),
        		new MappingDef(IApplication.class, APPLICATION_7),
        		new MappingDef(IAsyncConfiguration.class, ASYNCCONFIGURATION_8),
        		new MappingDef(IDiscoveryParameters.class, DISCOVERYPARAMETERS_9),
        		new MappingDef(IEndpointOperation.class, ENDPOINTOPERATION_10),
        		new MappingDef(IExcludeList.class, EXCLUDELIST_11),
        		new MappingDef(IExtensionProps.class, EXTENSIONPROPS_12),
        		new MappingDef(IFilter.class, FILTER_13),
        		new MappingDef(IFilterConfiguration.class, FILTERCONFIGURATION_14),
        		new MappingDef(IFilterList.class, FILTERLIST_15),
        		new MappingDef(IFilterRef.class, FILTERREF_16),
        		new MappingDef(IFilters.class, FILTERS_17),
        		new MappingDef(IFlow.class, FLOW_18),
        		new MappingDef(IFramework.class, FRAMEWORK_19),
        		new MappingDef(IGlobalExcludeList.class, GLOBALEXCLUDELIST_20),
        		new MappingDef(IHostMapper.class, HOSTMAPPER_21),
        		new MappingDef(IInclude.class, INCLUDE_22),
        		new MappingDef(IJavaTrustStoreType.class, JAVATRUSTSTORETYPE_23),
        		new MappingDef(IJaxrsChildEndpoint.class, JAXRSCHILDENDPOINT_24),
        		new MappingDef(IJaxrsEndpoint.class, JAXRSENDPOINT_25),
        		new MappingDef(IJaxrsEndpointList.class, JAXRSENDPOINTLIST_26),
        		new MappingDef(IJaxrsObserver.class, JAXRSOBSERVER_27),
        		new MappingDef(IJaxrsOperation.class, JAXRSOPERATION_28),
        		new MappingDef(ILogger.class, LOGGER_29),
        		new MappingDef(IManagedEndpoint.class, MANAGEDENDPOINT_30),
        		new MappingDef(IManagedEndpointList.class, MANAGEDENDPOINTLIST_31),
        		new MappingDef(IMessageLogWriter.class, MESSAGELOGWRITER_32),
        		new MappingDef(INanoAgentConfiguration.class, NANOAGENTCONFIGURATION_33),
        		new MappingDef(INanoAgentConfigurations.class, NANOAGENTCONFIGURATIONS_34),
        		new MappingDef(IObservedContainer.class, OBSERVEDCONTAINER_35),
        		new MappingDef(IObservedContainerList.class, OBSERVEDCONTAINERLIST_36),
        		new MappingDef(IObserverVersionInfo.class, OBSERVERVERSIONINFO_37),
        		new MappingDef(IOperationFlow.class, OPERATIONFLOW_38),
        		new MappingDef(IOperationRule.class, OPERATIONRULE_39),
        		new MappingDef(IParam.class, PARAM_40),
        		new MappingDef(IParamGroup.class, PARAMGROUP_41),
        		new MappingDef(IPreprocessor.class, PREPROCESSOR_42),
        		new MappingDef(IPreprocessorList.class, PREPROCESSORLIST_43),
        		new MappingDef(IPreprocessorRef.class, PREPROCESSORREF_44),
        		new MappingDef(IPreprocessors.class, PREPROCESSORS_45),
        		new MappingDef(IProbeVersionInfo.class, PROBEVERSIONINFO_46),
        		new MappingDef(IProperty.class, PROPERTY_47),
        		new MappingDef(IServices.class, SERVICES_48),
        		new MappingDef(IServletObserver.class, SERVLETOBSERVER_49),
        		new MappingDef(ISslConfiguration.class, SSLCONFIGURATION_50)
            };
            return types;
        }

        // define each schema type.  Every type in the contract must be mapped here
        protected SchemaTypeMapDef[] getSchemaMappings()
        {
            // Pairs each interface's static s_schemaType with the interface. It covers the same 51
            // interfaces as getDefaultTypes, in a different order, so a new configuration type
            // needs an entry in both arrays.
            SchemaTypeMapDef[] entries = new SchemaTypeMapDef[]
            {
                new SchemaTypeMapDef(IParamGroup.s_schemaType, IParamGroup.class),
        		new SchemaTypeMapDef(IObserverVersionInfo.s_schemaType, IObserverVersionInfo.class),
        		new SchemaTypeMapDef(IProbeVersionInfo.s_schemaType, IProbeVersionInfo.class),
        		new SchemaTypeMapDef(IOperationFlow.s_schemaType, IOperationFlow.class),
        		new SchemaTypeMapDef(IFilterRef.s_schemaType, IFilterRef.class),
        		new SchemaTypeMapDef(IFilterConfiguration.s_schemaType, IFilterConfiguration.class),
        		new SchemaTypeMapDef(IAppender.s_schemaType, IAppender.class),
        		new SchemaTypeMapDef(IManagedEndpointList.s_schemaType, IManagedEndpointList.class),
        		new SchemaTypeMapDef(IFilterList.s_schemaType, IFilterList.class),
        		new SchemaTypeMapDef(IPreprocessors.s_schemaType, IPreprocessors.class),
        		new SchemaTypeMapDef(IAppenderProperties.s_schemaType, IAppenderProperties.class),
        		new SchemaTypeMapDef(IInclude.s_schemaType, IInclude.class),
        		new SchemaTypeMapDef(IAdfOptions.s_schemaType, IAdfOptions.class),
        		new SchemaTypeMapDef(IAsyncConfiguration.s_schemaType, IAsyncConfiguration.class),
        		new SchemaTypeMapDef(IAppenderList.s_schemaType, IAppenderList.class),
        		new SchemaTypeMapDef(ILogger.s_schemaType, ILogger.class),
        		new SchemaTypeMapDef(IFramework.s_schemaType, IFramework.class),
        		new SchemaTypeMapDef(IJavaTrustStoreType.s_schemaType, IJavaTrustStoreType.class),
        		new SchemaTypeMapDef(IParam.s_schemaType, IParam.class),
        		new SchemaTypeMapDef(IJaxrsEndpointList.s_schemaType, IJaxrsEndpointList.class),
        		new SchemaTypeMapDef(IPreprocessor.s_schemaType, IPreprocessor.class),
        		new SchemaTypeMapDef(IDiscoveryParameters.s_schemaType, IDiscoveryParameters.class),
        		new SchemaTypeMapDef(IAppenderConfiguration.s_schemaType, IAppenderConfiguration.class),
        		new SchemaTypeMapDef(IEndpointOperation.s_schemaType, IEndpointOperation.class),
        		new SchemaTypeMapDef(ISslConfiguration.s_schemaType, ISslConfiguration.class),
        		new SchemaTypeMapDef(IExtensionProps.s_schemaType, IExtensionProps.class),
        		new SchemaTypeMapDef(IGlobalExcludeList.s_schemaType, IGlobalExcludeList.class),
        		new SchemaTypeMapDef(IJaxrsChildEndpoint.s_schemaType, IJaxrsChildEndpoint.class),
        		new SchemaTypeMapDef(IObservedContainerList.s_schemaType, IObservedContainerList.class),
        		new SchemaTypeMapDef(IServletObserver.s_schemaType, IServletObserver.class),
        		new SchemaTypeMapDef(INanoAgentConfiguration.s_schemaType, INanoAgentConfiguration.class),
        		new SchemaTypeMapDef(IAppenders.s_schemaType, IAppenders.class),
        		new SchemaTypeMapDef(INanoAgentConfigurations.s_schemaType, INanoAgentConfigurations.class),
        		new SchemaTypeMapDef(IObservedContainer.s_schemaType, IObservedContainer.class),
        		new SchemaTypeMapDef(IJaxrsObserver.s_schemaType, IJaxrsObserver.class),
        		new SchemaTypeMapDef(IProperty.s_schemaType, IProperty.class),
        		new SchemaTypeMapDef(IHostMapper.s_schemaType, IHostMapper.class),
        		new SchemaTypeMapDef(IFilters.s_schemaType, IFilters.class),
        		new SchemaTypeMapDef(IFilter.s_schemaType, IFilter.class),
        		new SchemaTypeMapDef(IApplication.s_schemaType, IApplication.class),
        		new SchemaTypeMapDef(IMessageLogWriter.s_schemaType, IMessageLogWriter.class),
        		new SchemaTypeMapDef(IJaxrsOperation.s_schemaType, IJaxrsOperation.class),
        		new SchemaTypeMapDef(IJaxrsEndpoint.s_schemaType, IJaxrsEndpoint.class),
        		new SchemaTypeMapDef(IServices.s_schemaType, IServices.class),
        		new SchemaTypeMapDef(IManagedEndpoint.s_schemaType, IManagedEndpoint.class),
        		new SchemaTypeMapDef(IFlow.s_schemaType, IFlow.class),
        		new SchemaTypeMapDef(IPreprocessorList.s_schemaType, IPreprocessorList.class),
        		new SchemaTypeMapDef(IOperationRule.s_schemaType, IOperationRule.class),
        		new SchemaTypeMapDef(IExcludeList.s_schemaType, IExcludeList.class),
        		new SchemaTypeMapDef(IPreprocessorRef.s_schemaType, IPreprocessorRef.class),
        		new SchemaTypeMapDef(IAppenderRef.s_schemaType, IAppenderRef.class)
            };
            return entries;
        }

        /**
         * Despite its name, the second parameter carries the top-level namespace handed in by
         * addSelf, and it is passed on unchanged.
         */
        protected void addImportedManagers(Map importedManagers, String targetNamespace)
        {
            // Hands the next link of the import chain to the compatibility package's SOAManager,
            // sharing the same namespace-keyed map.
            com.raldevik.compatibility.manager.SOAManager.addSelf(targetNamespace, importedManagers);
        }

	// implementation class names for each mapped type
		public static final String ADFOPTIONS_0 = "com.raldevik.nanoagent.configuration.impl.AdfOptions";
		/**
		 * Class names are kept as strings, not class literals. Each names a class in the
		 * configuration impl package, and its number is its position in getDefaultTypes.
		 */
		public static final String APPENDER_1 = "com.raldevik.nanoagent.configuration.impl.Appender";
		public static final String APPENDERCONFIGURATION_2 = "com.raldevik.nanoagent.configuration.impl.AppenderConfiguration";
		public static final String APPENDERLIST_3 = "com.raldevik.nanoagent.configuration.impl.AppenderList";
		public static final String APPENDERPROPERTIES_4 = "com.raldevik.nanoagent.configuration.impl.AppenderProperties";
		public static final String APPENDERREF_5 = "com.raldevik.nanoagent.configuration.impl.AppenderRef";
		public static final String APPENDERS_6 = "com.raldevik.nanoagent.configuration.impl.Appenders";
		public static final String APPLICATION_7 = "com.raldevik.nanoagent.configuration.impl.Application";
		public static final String ASYNCCONFIGURATION_8 = "com.raldevik.nanoagent.configuration.impl.AsyncConfiguration";
		public static final String DISCOVERYPARAMETERS_9 = "com.raldevik.nanoagent.configuration.impl.DiscoveryParameters";
		public static final String ENDPOINTOPERATION_10 = "com.raldevik.nanoagent.configuration.impl.EndpointOperation";
		public static final String EXCLUDELIST_11 = "com.raldevik.nanoagent.configuration.impl.ExcludeList";
		public static final String EXTENSIONPROPS_12 = "com.raldevik.nanoagent.configuration.impl.ExtensionProps";
		public static final String FILTER_13 = "com.raldevik.nanoagent.configuration.impl.Filter";
		public static final String FILTERCONFIGURATION_14 = "com.raldevik.nanoagent.configuration.impl.FilterConfiguration";
		public static final String FILTERLIST_15 = "com.raldevik.nanoagent.configuration.impl.FilterList";
		public static final String FILTERREF_16 = "com.raldevik.nanoagent.configuration.impl.FilterRef";
		public static final String FILTERS_17 = "com.raldevik.nanoagent.configuration.impl.Filters";
		public static final String FLOW_18 = "com.raldevik.nanoagent.configuration.impl.Flow";
		public static final String FRAMEWORK_19 = "com.raldevik.nanoagent.configuration.impl.Framework";
		public static final String GLOBALEXCLUDELIST_20 = "com.raldevik.nanoagent.configuration.impl.GlobalExcludeList";
		public static final String HOSTMAPPER_21 = "com.raldevik.nanoagent.configuration.impl.HostMapper";
		public static final String INCLUDE_22 = "com.raldevik.nanoagent.configuration.impl.Include";
		public static final String JAVATRUSTSTORETYPE_23 = "com.raldevik.nanoagent.configuration.impl.JavaTrustStoreType";
		public static final String JAXRSCHILDENDPOINT_24 = "com.raldevik.nanoagent.configuration.impl.JaxrsChildEndpoint";
		public static final String JAXRSENDPOINT_25 = "com.raldevik.nanoagent.configuration.impl.JaxrsEndpoint";
		public static final String JAXRSENDPOINTLIST_26 = "com.raldevik.nanoagent.configuration.impl.JaxrsEndpointList";
		public static final String JAXRSOBSERVER_27 = "com.raldevik.nanoagent.configuration.impl.JaxrsObserver";
		public static final String JAXRSOPERATION_28 = "com.raldevik.nanoagent.configuration.impl.JaxrsOperation";
		public static final String LOGGER_29 = "com.raldevik.nanoagent.configuration.impl.Logger";
		public static final String MANAGEDENDPOINT_30 = "com.raldevik.nanoagent.configuration.impl.ManagedEndpoint";
		public static final String MANAGEDENDPOINTLIST_31 = "com.raldevik.nanoagent.configuration.impl.ManagedEndpointList";
		public static final String MESSAGELOGWRITER_32 = "com.raldevik.nanoagent.configuration.impl.MessageLogWriter";
		public static final String NANOAGENTCONFIGURATION_33 = "com.raldevik.nanoagent.configuration.impl.NanoAgentConfiguration";
		public static final String NANOAGENTCONFIGURATIONS_34 = "com.raldevik.nanoagent.configuration.impl.NanoAgentConfigurations";
		public static final String OBSERVEDCONTAINER_35 = "com.raldevik.nanoagent.configuration.impl.ObservedContainer";
		public static final String OBSERVEDCONTAINERLIST_36 = "com.raldevik.nanoagent.configuration.impl.ObservedContainerList";
		public static final String OBSERVERVERSIONINFO_37 = "com.raldevik.nanoagent.configuration.impl.ObserverVersionInfo";
		public static final String OPERATIONFLOW_38 = "com.raldevik.nanoagent.configuration.impl.OperationFlow";
		public static final String OPERATIONRULE_39 = "com.raldevik.nanoagent.configuration.impl.OperationRule";
		public static final String PARAM_40 = "com.raldevik.nanoagent.configuration.impl.Param";
		public static final String PARAMGROUP_41 = "com.raldevik.nanoagent.configuration.impl.ParamGroup";
		public static final String PREPROCESSOR_42 = "com.raldevik.nanoagent.configuration.impl.Preprocessor";
		public static final String PREPROCESSORLIST_43 = "com.raldevik.nanoagent.configuration.impl.PreprocessorList";
		public static final String PREPROCESSORREF_44 = "com.raldevik.nanoagent.configuration.impl.PreprocessorRef";
		public static final String PREPROCESSORS_45 = "com.raldevik.nanoagent.configuration.impl.Preprocessors";
		public static final String PROBEVERSIONINFO_46 = "com.raldevik.nanoagent.configuration.impl.ProbeVersionInfo";
		public static final String PROPERTY_47 = "com.raldevik.nanoagent.configuration.impl.Property";
		public static final String SERVICES_48 = "com.raldevik.nanoagent.configuration.impl.Services";
		public static final String SERVLETOBSERVER_49 = "com.raldevik.nanoagent.configuration.impl.ServletObserver";
		/**
		 * Last index is 50, so there are 51 names, one for each entry in getDefaultTypes and
		 * getSchemaMappings.
		 */
		public static final String SSLCONFIGURATION_50 = "com.raldevik.nanoagent.configuration.impl.SslConfiguration";
    }
}
