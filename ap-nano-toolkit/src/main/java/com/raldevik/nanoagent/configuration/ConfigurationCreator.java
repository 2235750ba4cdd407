/*
 * Builds configuration objects by passing a caller-supplied InstanceCreator the Class of the
 * wanted type and casting what it returns to that same type. Each type has two overloads: one
 * passes only the Class, and the other also forwards a Map of values for the creator to interpret.
 * The class holds no state, and its private constructor leaves the static methods as the only way
 * in. Any DeserializationException raised by the creator reaches the caller directly, because
 * nothing here catches it.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.util.soa.utils.DeserializationException;
import com.raldevik.util.soa.utils.InstanceCreator;

import java.util.Map;

public final class ConfigurationCreator
{
   private ConfigurationCreator() {}

    /**
     * Requests IAdfOptions.class and casts to IAdfOptions. If the creator returns an object of
     * another type, the cast throws ClassCastException, which is neither declared nor caught here.
     */
    public static IAdfOptions newAdfOptions(InstanceCreator instanceCreator)
        throws DeserializationException
    {
        return (IAdfOptions) instanceCreator.newInstance(IAdfOptions.class);
    }

    /**
     * values is forwarded as given, without being read or checked here. What a null or empty map
     * means is up to the InstanceCreator implementation.
     */
    public static IAdfOptions newAdfOptions(InstanceCreator instanceCreator, Map values)
        throws DeserializationException
    {
        return (IAdfOptions) instanceCreator.newInstance(IAdfOptions.class, values);
    }

    /**
     * A null instanceCreator fails here with NullPointerException, not with a
     * DeserializationException.
     */
    public static IAppender newAppender(InstanceCreator instanceCreator)
        throws DeserializationException
    {
        return (IAppender) instanceCreator.newInstance(IAppender.class);
    }

    /**
     * A null returned by the creator passes the cast, so callers of either overload can receive
     * null.
     */
    public static IAppender newAppender(InstanceCreator instanceCreator, Map values)
        throws DeserializationException
    {
        return (IAppender) instanceCreator.newInstance(IAppender.class, values);
    }

    /**
     * Passes IAppenderConfiguration.class, not IAppender.class. The Class literal, the cast and
     * the return type must all name one type, or a mismatched result fails only at run time.
     */
    public static IAppenderConfiguration newAppenderConfiguration(InstanceCreator instanceCreator)
        throws DeserializationException
    {
        return (IAppenderConfiguration) instanceCreator.newInstance(IAppenderConfiguration.class);
    }

    /**
     * Map entries reach the creator unchanged, so their keys and values must suit whatever the
     * creator does with them for this type.
     */
    public static IAppenderConfiguration newAppenderConfiguration(InstanceCreator instanceCreator, Map values)
        throws DeserializationException
    {
        return (IAppenderConfiguration) instanceCreator.newInstance(IAppenderConfiguration.class, values);
    }

    /**
     * IAppenderList, IAppenders and IAppender are three separate Class keys. Copying a
     * neighbouring method without renaming all three spots would request the wrong type.
     */
    public static IAppenderList newAppenderList(InstanceCreator instanceCreator)
        throws DeserializationException
    {
        return (IAppenderList) instanceCreator.newInstance(IAppenderList.class);
    }

    public static IAppenderList newAppenderList(InstanceCreator instanceCreator, Map values)
        throws DeserializationException
    {
        return (IAppenderList) instanceCreator.newInstance(IAppenderList.class, values);
    }

    /**
     * Nothing is cached in this class, and every call goes back to the creator. A caller that
     * wants to share one result has to keep it.
     */
    public static IAppenderProperties newAppenderProperties(InstanceCreator instanceCreator)
        throws DeserializationException
    {
        return (IAppenderProperties) instanceCreator.newInstance(IAppenderProperties.class);
    }

    public static IAppenderProperties newAppenderProperties(InstanceCreator instanceCreator, Map values)
        throws DeserializationException
    {
        return (IAppenderProperties) instanceCreator.newInstance(IAppenderProperties.class, values);
    }

    /**
     * IAppenderRef gets its own Class literal. Nothing in this class relates it to IAppender or
     * IAppenders.
     */
    public static IAppenderRef newAppenderRef(InstanceCreator instanceCreator)
        throws DeserializationException
    {
        return (IAppenderRef) instanceCreator.newInstance(IAppenderRef.class);
    }

    public static IAppenderRef newAppenderRef(InstanceCreator instanceCreator, Map values)
        throws DeserializationException
    {
        return (IAppenderRef) instanceCreator.newInstance(IAppenderRef.class, values);
    }

    /**
     * IAppenders and IAppenderList follow the same two-overload pattern, and each passes its own
     * Class.
     */
    public static IAppenders newAppenders(InstanceCreator instanceCreator)
        throws DeserializationException
    {
        return (IAppenders) instanceCreator.newInstance(IAppenders.class);
    }

    public static IAppenders newAppenders(InstanceCreator instanceCreator, Map values)
        throws DeserializationException
    {
        return (IAppenders) instanceCreator.newInstance(IAppenders.class, values);
    }

    /**
     * DeserializationException is a declared checked exception, so callers must catch or rethrow
     * it even for the no-argument form.
     */
    public static IApplication newApplication(InstanceCreator instanceCreator)
        throws DeserializationException
    {
        return (IApplication) instanceCreator.newInstance(IApplication.class);
    }

    /**
     * The raw Map type has no generic check, so any key and value types compile. Mistakes in the
     * map surface only inside the creator.
     */
    public static IApplication newApplication(InstanceCreator instanceCreator, Map values)
        throws DeserializationException
    {
        return (IApplication) instanceCreator.newInstance(IApplication.class, values);
    }

    /**
     * The creator's result is returned as it is after the cast. This class fills in no defaults
     * for IAsyncConfiguration.
     */
    public static IAsyncConfiguration newAsyncConfiguration(InstanceCreator instanceCreator)
        throws DeserializationException
    {
        return (IAsyncConfiguration) instanceCreator.newInstance(IAsyncConfiguration.class);
    }

    public static IAsyncConfiguration newAsyncConfiguration(InstanceCreator instanceCreator, Map values)
        throws DeserializationException
    {
        return (IAsyncConfiguration) instanceCreator.newInstance(IAsyncConfiguration.class, values);
    }

    /**
     * No validation of the created IDiscoveryParameters happens here; any checks are left to the
     * creator or the caller.
     */
    public static IDiscoveryParameters newDiscoveryParameters(InstanceCreator instanceCreator)
        throws DeserializationException
    {
        return (IDiscoveryParameters) instanceCreator.newInstance(IDiscoveryParameters.class);
    }

    /**
     * The cast runs only after the creator returns, so a DeserializationException from the creator
     * is raised before any ClassCastException could be.
     */
    public static IDiscoveryParameters newDiscoveryParameters(InstanceCreator instanceCreator, Map values)
        throws DeserializationException
    {
        return (IDiscoveryParameters) instanceCreator.newInstance(IDiscoveryParameters.class, values);
    }

    /**
     * IEndpointOperation keeps both overloads. Removing either one would break callers of that
     * form.
     */
    public static IEndpointOperation newEndpointOperation(InstanceCreator instanceCreator)
        throws DeserializationException
    {
        return (IEndpointOperation) instanceCreator.newInstance(IEndpointOperation.class);
    }

    public static IEndpointOperation newEndpointOperation(InstanceCreator instanceCreator, Map values)
        throws DeserializationException
    {
        return (IEndpointOperation) instanceCreator.newInstance(IEndpointOperation.class, values);
    }

    /**
     * IExcludeList and IGlobalExcludeList are separate types with separate factories further down.
     * Passing one Class in place of the other would fail the cast.
     */
    public static IExcludeList newExcludeList(InstanceCreator instanceCreator)
        throws DeserializationException
    {
        return (IExcludeList) instanceCreator.newInstance(IExcludeList.class);
    }

    public static IExcludeList newExcludeList(InstanceCreator instanceCreator, Map values)
        throws DeserializationException
    {
        return (IExcludeList) instanceCreator.newInstance(IExcludeList.class, values);
    }

    /**
     * The declared return type limits what callers see: whatever class the creator returns is
     * exposed only as IExtensionProps.
     */
    public static IExtensionProps newExtensionProps(InstanceCreator instanceCreator)
        throws DeserializationException
    {
        return (IExtensionProps) instanceCreator.newInstance(IExtensionProps.class);
    }

    public static IExtensionProps newExtensionProps(InstanceCreator instanceCreator, Map values)
        throws DeserializationException
    {
        return (IExtensionProps) instanceCreator.newInstance(IExtensionProps.class, values);
    }

    /**
     * IFilter, IFilterConfiguration, IFilterList, IFilterRef and IFilters mirror the appender
     * group above, and each name needs its own pair of methods.
     */
    public static IFilter newFilter(InstanceCreator instanceCreator)
        throws DeserializationException
    {
        return (IFilter) instanceCreator.newInstance(IFilter.class);
    }

    public static IFilter newFilter(InstanceCreator instanceCreator, Map values)
        throws DeserializationException
    {
        return (IFilter) instanceCreator.newInstance(IFilter.class, values);
    }

    /**
     * This overload gives the creator no values map at all, rather than an empty one.
     */
    public static IFilterConfiguration newFilterConfiguration(InstanceCreator instanceCreator)
        throws DeserializationException
    {
        return (IFilterConfiguration) instanceCreator.newInstance(IFilterConfiguration.class);
    }

    public static IFilterConfiguration newFilterConfiguration(InstanceCreator instanceCreator, Map values)
        throws DeserializationException
    {
        return (IFilterConfiguration) instanceCreator.newInstance(IFilterConfiguration.class, values);
    }

    /**
     * Methods are ordered by type name with case-sensitive comparison, so IFilterRef comes before
     * IFilters because uppercase R sorts before lowercase s. A new pair goes in by that order.
     */
    public static IFilterList newFilterList(InstanceCreator instanceCreator)
        throws DeserializationException
    {
        return (IFilterList) instanceCreator.newInstance(IFilterList.class);
    }

    public static IFilterList newFilterList(InstanceCreator instanceCreator, Map values)
        throws DeserializationException
    {
        return (IFilterList) instanceCreator.newInstance(IFilterList.class, values);
    }

    public static IFilterRef newFilterRef(InstanceCreator instanceCreator)
        throws DeserializationException
    {
        return (IFilterRef) instanceCreator.newInstance(IFilterRef.class);
    }

    public static IFilterRef newFilterRef(InstanceCreator instanceCreator, Map values)
        throws DeserializationException
    {
        return (IFilterRef) instanceCreator.newInstance(IFilterRef.class, values);
    }

    /**
     * IFilters is requested by its own Class literal, separate from IFilterList.
     */
    public static IFilters newFilters(InstanceCreator instanceCreator)
        throws DeserializationException
    {
        return (IFilters) instanceCreator.newInstance(IFilters.class);
    }

    public static IFilters newFilters(InstanceCreator instanceCreator, Map values)
        throws DeserializationException
    {
        return (IFilters) instanceCreator.newInstance(IFilters.class, values);
    }

    /**
     * Delegation is a single call with no try block. A failure inside the creator leaves nothing
     * half-built in this class to undo.
     */
    public static IFlow newFlow(InstanceCreator instanceCreator)
        throws DeserializationException
    {
        return (IFlow) instanceCreator.newInstance(IFlow.class);
    }

    public static IFlow newFlow(InstanceCreator instanceCreator, Map values)
        throws DeserializationException
    {
        return (IFlow) instanceCreator.newInstance(IFlow.class, values);
    }

    /**
     * The creator decides which concrete class backs IFramework, because this class names only the
     * requested type.
     */
    public static IFramework newFramework(InstanceCreator instanceCreator)
        throws DeserializationException
    {
        return (IFramework) instanceCreator.newInstance(IFramework.class);
    }

    public static IFramework newFramework(InstanceCreator instanceCreator, Map values)
        throws DeserializationException
    {
        return (IFramework) instanceCreator.newInstance(IFramework.class, values);
    }

    /**
     * Requests IGlobalExcludeList.class, not IExcludeList.class. The two factories differ only in
     * this literal, the cast and the return type.
     */
    public static IGlobalExcludeList newGlobalExcludeList(InstanceCreator instanceCreator)
        throws DeserializationException
    {
        return (IGlobalExcludeList) instanceCreator.newInstance(IGlobalExcludeList.class);
    }

    public static IGlobalExcludeList newGlobalExcludeList(InstanceCreator instanceCreator, Map values)
        throws DeserializationException
    {
        return (IGlobalExcludeList) instanceCreator.newInstance(IGlobalExcludeList.class, values);
    }

    /**
     * Every call needs a creator from the caller because this class stores none, so different
     * calls may use different creators.
     */
    public static IHostMapper newHostMapper(InstanceCreator instanceCreator)
        throws DeserializationException
    {
        return (IHostMapper) instanceCreator.newInstance(IHostMapper.class);
    }

    public static IHostMapper newHostMapper(InstanceCreator instanceCreator, Map values)
        throws DeserializationException
    {
        return (IHostMapper) instanceCreator.newInstance(IHostMapper.class, values);
    }

    /**
     * Only the values overload gives the creator any data; this one leaves every setting of
     * IInclude to the creator.
     */
    public static IInclude newInclude(InstanceCreator instanceCreator)
        throws DeserializationException
    {
        return (IInclude) instanceCreator.newInstance(IInclude.class);
    }

    public static IInclude newInclude(InstanceCreator instanceCreator, Map values)
        throws DeserializationException
    {
        return (IInclude) instanceCreator.newInstance(IInclude.class, values);
    }

    /**
     * IJavaTrustStoreType follows the same cast rule. No trust-store settings are read or checked
     * in this class.
     */
    public static IJavaTrustStoreType newJavaTrustStoreType(InstanceCreator instanceCreator)
        throws DeserializationException
    {
        return (IJavaTrustStoreType) instanceCreator.newInstance(IJavaTrustStoreType.class);
    }

    public static IJavaTrustStoreType newJavaTrustStoreType(InstanceCreator instanceCreator, Map values)
        throws DeserializationException
    {
        return (IJavaTrustStoreType) instanceCreator.newInstance(IJavaTrustStoreType.class, values);
    }

    /**
     * The Jaxrs group (child endpoint, endpoint, endpoint list, observer, operation) has one Class
     * literal per type. IJaxrsChildEndpoint and IJaxrsEndpoint are not interchangeable here.
     */
    public static IJaxrsChildEndpoint newJaxrsChildEndpoint(InstanceCreator instanceCreator)
        throws DeserializationException
    {
        return (IJaxrsChildEndpoint) instanceCreator.newInstance(IJaxrsChildEndpoint.class);
    }

    public static IJaxrsChildEndpoint newJaxrsChildEndpoint(InstanceCreator instanceCreator, Map values)
        throws DeserializationException
    {
        return (IJaxrsChildEndpoint) instanceCreator.newInstance(IJaxrsChildEndpoint.class, values);
    }

    public static IJaxrsEndpoint newJaxrsEndpoint(InstanceCreator instanceCreator)
        throws DeserializationException
    {
        return (IJaxrsEndpoint) instanceCreator.newInstance(IJaxrsEndpoint.class);
    }

    public static IJaxrsEndpoint newJaxrsEndpoint(InstanceCreator instanceCreator, Map values)
        throws DeserializationException
    {
        return (IJaxrsEndpoint) instanceCreator.newInstance(IJaxrsEndpoint.class, values);
    }

    /**
     * A list object created here is returned as the creator built it. This class adds no endpoints
     * to it.
     */
    public static IJaxrsEndpointList newJaxrsEndpointList(InstanceCreator instanceCreator)
        throws DeserializationException
    {
        return (IJaxrsEndpointList) instanceCreator.newInstance(IJaxrsEndpointList.class);
    }

    public static IJaxrsEndpointList newJaxrsEndpointList(InstanceCreator instanceCreator, Map values)
        throws DeserializationException
    {
        return (IJaxrsEndpointList) instanceCreator.newInstance(IJaxrsEndpointList.class, values);
    }

    /**
     * IJaxrsObserver and IServletObserver further down are separate requests, and neither is
     * derived from the other here.
     */
    public static IJaxrsObserver newJaxrsObserver(InstanceCreator instanceCreator)
        throws DeserializationException
    {
        return (IJaxrsObserver) instanceCreator.newInstance(IJaxrsObserver.class);
    }

    public static IJaxrsObserver newJaxrsObserver(InstanceCreator instanceCreator, Map values)
        throws DeserializationException
    {
        return (IJaxrsObserver) instanceCreator.newInstance(IJaxrsObserver.class, values);
    }

    /**
     * IJaxrsOperation and IEndpointOperation are distinct Class keys despite their similar names.
     */
    public static IJaxrsOperation newJaxrsOperation(InstanceCreator instanceCreator)
        throws DeserializationException
    {
        return (IJaxrsOperation) instanceCreator.newInstance(IJaxrsOperation.class);
    }

    public static IJaxrsOperation newJaxrsOperation(InstanceCreator instanceCreator, Map values)
        throws DeserializationException
    {
        return (IJaxrsOperation) instanceCreator.newInstance(IJaxrsOperation.class, values);
    }

    /**
     * ILogger resolves to the type in this package, since no other ILogger is imported.
     */
    public static ILogger newLogger(InstanceCreator instanceCreator)
        throws DeserializationException
    {
        return (ILogger) instanceCreator.newInstance(ILogger.class);
    }

    public static ILogger newLogger(InstanceCreator instanceCreator, Map values)
        throws DeserializationException
    {
        return (ILogger) instanceCreator.newInstance(ILogger.class, values);
    }

    /**
     * IManagedEndpoint and IManagedEndpointList are requested separately, and nothing here
     * connects the two.
     */
    public static IManagedEndpoint newManagedEndpoint(InstanceCreator instanceCreator)
        throws DeserializationException
    {
        return (IManagedEndpoint) instanceCreator.newInstance(IManagedEndpoint.class);
    }

    public static IManagedEndpoint newManagedEndpoint(InstanceCreator instanceCreator, Map values)
        throws DeserializationException
    {
        return (IManagedEndpoint) instanceCreator.newInstance(IManagedEndpoint.class, values);
    }

    public static IManagedEndpointList newManagedEndpointList(InstanceCreator instanceCreator)
        throws DeserializationException
    {
        return (IManagedEndpointList) instanceCreator.newInstance(IManagedEndpointList.class);
    }

    public static IManagedEndpointList newManagedEndpointList(InstanceCreator instanceCreator, Map values)
        throws DeserializationException
    {
        return (IManagedEndpointList) instanceCreator.newInstance(IManagedEndpointList.class, values);
    }

    /**
     * IMessageLogWriter is created like every other type. Nothing in this class opens or writes a
     * log.
     */
    public static IMessageLogWriter newMessageLogWriter(InstanceCreator instanceCreator)
        throws DeserializationException
    {
        return (IMessageLogWriter) instanceCreator.newInstance(IMessageLogWriter.class);
    }

    public static IMessageLogWriter newMessageLogWriter(InstanceCreator instanceCreator, Map values)
        throws DeserializationException
    {
        return (IMessageLogWriter) instanceCreator.newInstance(IMessageLogWriter.class, values);
    }

    /**
     * INanoAgentConfiguration and INanoAgentConfigurations differ by one letter, and the Class
     * literal and the cast must both carry the same spelling.
     */
    public static INanoAgentConfiguration newNanoAgentConfiguration(InstanceCreator instanceCreator)
        throws DeserializationException
    {
        return (INanoAgentConfiguration) instanceCreator.newInstance(INanoAgentConfiguration.class);
    }

    public static INanoAgentConfiguration newNanoAgentConfiguration(InstanceCreator instanceCreator, Map values)
        throws DeserializationException
    {
        return (INanoAgentConfiguration) instanceCreator.newInstance(INanoAgentConfiguration.class, values);
    }

    /**
     * The plural type gets its own pair, placed right after the singular one in the name order.
     */
    public static INanoAgentConfigurations newNanoAgentConfigurations(InstanceCreator instanceCreator)
        throws DeserializationException
    {
        return (INanoAgentConfigurations) instanceCreator.newInstance(INanoAgentConfigurations.class);
    }

    public static INanoAgentConfigurations newNanoAgentConfigurations(InstanceCreator instanceCreator, Map values)
        throws DeserializationException
    {
        return (INanoAgentConfigurations) instanceCreator.newInstance(INanoAgentConfigurations.class, values);
    }

    /**
     * IObservedContainer and IObservedContainerList follow the same single-and-list pairing as the
     * appender and filter groups.
     */
    public static IObservedContainer newObservedContainer(InstanceCreator instanceCreator)
        throws DeserializationException
    {
        return (IObservedContainer) instanceCreator.newInstance(IObservedContainer.class);
    }

    public static IObservedContainer newObservedContainer(InstanceCreator instanceCreator, Map values)
        throws DeserializationException
    {
        return (IObservedContainer) instanceCreator.newInstance(IObservedContainer.class, values);
    }

    public static IObservedContainerList newObservedContainerList(InstanceCreator instanceCreator)
        throws DeserializationException
    {
        return (IObservedContainerList) instanceCreator.newInstance(IObservedContainerList.class);
    }

    public static IObservedContainerList newObservedContainerList(InstanceCreator instanceCreator, Map values)
        throws DeserializationException
    {
        return (IObservedContainerList) instanceCreator.newInstance(IObservedContainerList.class, values);
    }

    /**
     * IObserverVersionInfo sorts after IObservedContainerList because d precedes r. Any data for
     * it reaches the creator only through the Map overload.
     */
    public static IObserverVersionInfo newObserverVersionInfo(InstanceCreator instanceCreator)
        throws DeserializationException
    {
        return (IObserverVersionInfo) instanceCreator.newInstance(IObserverVersionInfo.class);
    }

    public static IObserverVersionInfo newObserverVersionInfo(InstanceCreator instanceCreator, Map values)
        throws DeserializationException
    {
        return (IObserverVersionInfo) instanceCreator.newInstance(IObserverVersionInfo.class, values);
    }

    /**
     * IOperationFlow and IOperationRule are separate types with their own pairs, as IFlow is
     * above.
     */
    public static IOperationFlow newOperationFlow(InstanceCreator instanceCreator)
        throws DeserializationException
    {
        return (IOperationFlow) instanceCreator.newInstance(IOperationFlow.class);
    }

    public static IOperationFlow newOperationFlow(InstanceCreator instanceCreator, Map values)
        throws DeserializationException
    {
        return (IOperationFlow) instanceCreator.newInstance(IOperationFlow.class, values);
    }

    public static IOperationRule newOperationRule(InstanceCreator instanceCreator)
        throws DeserializationException
    {
        return (IOperationRule) instanceCreator.newInstance(IOperationRule.class);
    }

    public static IOperationRule newOperationRule(InstanceCreator instanceCreator, Map values)
        throws DeserializationException
    {
        return (IOperationRule) instanceCreator.newInstance(IOperationRule.class, values);
    }

    /**
     * IParam and IParamGroup each get a pair of methods. A group created here holds only what the
     * creator puts into it.
     */
    public static IParam newParam(InstanceCreator instanceCreator)
        throws DeserializationException
    {
        return (IParam) instanceCreator.newInstance(IParam.class);
    }

    public static IParam newParam(InstanceCreator instanceCreator, Map values)
        throws DeserializationException
    {
        return (IParam) instanceCreator.newInstance(IParam.class, values);
    }

    public static IParamGroup newParamGroup(InstanceCreator instanceCreator)
        throws DeserializationException
    {
        return (IParamGroup) instanceCreator.newInstance(IParamGroup.class);
    }

    public static IParamGroup newParamGroup(InstanceCreator instanceCreator, Map values)
        throws DeserializationException
    {
        return (IParamGroup) instanceCreator.newInstance(IParamGroup.class, values);
    }

    /**
     * The preprocessor group repeats the singular, List, Ref and plural names that the appender
     * and filter groups also use.
     */
    public static IPreprocessor newPreprocessor(InstanceCreator instanceCreator)
        throws DeserializationException
    {
        return (IPreprocessor) instanceCreator.newInstance(IPreprocessor.class);
    }

    public static IPreprocessor newPreprocessor(InstanceCreator instanceCreator, Map values)
        throws DeserializationException
    {
        return (IPreprocessor) instanceCreator.newInstance(IPreprocessor.class, values);
    }

    public static IPreprocessorList newPreprocessorList(InstanceCreator instanceCreator)
        throws DeserializationException
    {
        return (IPreprocessorList) instanceCreator.newInstance(IPreprocessorList.class);
    }

    public static IPreprocessorList newPreprocessorList(InstanceCreator instanceCreator, Map values)
        throws DeserializationException
    {
        return (IPreprocessorList) instanceCreator.newInstance(IPreprocessorList.class, values);
    }

    /**
     * IPreprocessorRef needs its own Class literal; a reference type from another group would fail
     * the cast.
     */
    public static IPreprocessorRef newPreprocessorRef(InstanceCreator instanceCreator)
        throws DeserializationException
    {
        return (IPreprocessorRef) instanceCreator.newInstance(IPreprocessorRef.class);
    }

    public static IPreprocessorRef newPreprocessorRef(InstanceCreator instanceCreator, Map values)
        throws DeserializationException
    {
        return (IPreprocessorRef) instanceCreator.newInstance(IPreprocessorRef.class, values);
    }

    public static IPreprocessors newPreprocessors(InstanceCreator instanceCreator)
        throws DeserializationException
    {
        return (IPreprocessors) instanceCreator.newInstance(IPreprocessors.class);
    }

    public static IPreprocessors newPreprocessors(InstanceCreator instanceCreator, Map values)
        throws DeserializationException
    {
        return (IPreprocessors) instanceCreator.newInstance(IPreprocessors.class, values);
    }

    /**
     * IProbeVersionInfo is a different type from IObserverVersionInfo, so each needs its own Class
     * literal.
     */
    public static IProbeVersionInfo newProbeVersionInfo(InstanceCreator instanceCreator)
        throws DeserializationException
    {
        return (IProbeVersionInfo) instanceCreator.newInstance(IProbeVersionInfo.class);
    }

    public static IProbeVersionInfo newProbeVersionInfo(InstanceCreator instanceCreator, Map values)
        throws DeserializationException
    {
        return (IProbeVersionInfo) instanceCreator.newInstance(IProbeVersionInfo.class, values);
    }

    /**
     * IProperty follows the same path. Its values overload is the way to hand data to the creator
     * when the object is made.
     */
    public static IProperty newProperty(InstanceCreator instanceCreator)
        throws DeserializationException
    {
        return (IProperty) instanceCreator.newInstance(IProperty.class);
    }

    public static IProperty newProperty(InstanceCreator instanceCreator, Map values)
        throws DeserializationException
    {
        return (IProperty) instanceCreator.newInstance(IProperty.class, values);
    }

    /**
     * A DeserializationException from the creator propagates straight out of this method.
     */
    public static IServices newServices(InstanceCreator instanceCreator)
        throws DeserializationException
    {
        return (IServices) instanceCreator.newInstance(IServices.class);
    }

    public static IServices newServices(InstanceCreator instanceCreator, Map values)
        throws DeserializationException
    {
        return (IServices) instanceCreator.newInstance(IServices.class, values);
    }

    /**
     * IServletObserver is requested by its own Class, separate from IJaxrsObserver.
     */
    public static IServletObserver newServletObserver(InstanceCreator instanceCreator)
        throws DeserializationException
    {
        return (IServletObserver) instanceCreator.newInstance(IServletObserver.class);
    }

    public static IServletObserver newServletObserver(InstanceCreator instanceCreator, Map values)
        throws DeserializationException
    {
        return (IServletObserver) instanceCreator.newInstance(IServletObserver.class, values);
    }

    /**
     * ISslConfiguration is cast like the rest, so an object of the wrong type from the creator
     * surfaces here as ClassCastException.
     */
    public static ISslConfiguration newSslConfiguration(InstanceCreator instanceCreator)
        throws DeserializationException
    {
        return (ISslConfiguration) instanceCreator.newInstance(ISslConfiguration.class);
    }

    /**
     * The map reaches the creator exactly as the caller passed it, with nothing added or removed.
     */
    public static ISslConfiguration newSslConfiguration(InstanceCreator instanceCreator, Map values)
        throws DeserializationException
    {
        return (ISslConfiguration) instanceCreator.newInstance(ISslConfiguration.class, values);
    }

}
