/*
 * Holds one set of nano-agent configuration values (appender list, logger, extension properties,
 * JAX-RS and servlet observers, observed containers, policy ID and name, mode, version,
 * last-updated time in long and string form, plus a typed list of nested configurations) and plugs
 * them into a generic SOA serialization framework. The static propDescs table names each of the
 * thirteen properties and gives it an index, and the framework reads and writes values by that
 * index through getSOAProperty and setSOAProperty, so the table and both switches must stay in
 * step. DOM, string and Fast Infoset serialization, namespace collection, deserialization and
 * copying all delegate to Utilities or DeserializationUtilities with the same table, namespace and
 * interface key. Cloning builds a new instance, copies every property into it, then calls
 * deserializationComplete.
 */
package com.raldevik.nanoagent.configuration.impl;

import com.raldevik.nanoagent.configuration.IAppenderList;
import com.raldevik.nanoagent.configuration.IExtensionProps;
import com.raldevik.nanoagent.configuration.IJaxrsObserver;
import com.raldevik.nanoagent.configuration.ILogger;
import com.raldevik.nanoagent.configuration.INanoAgentConfiguration;
import com.raldevik.nanoagent.configuration.INanoAgentConfigurations;
import com.raldevik.nanoagent.configuration.IObservedContainerList;
import com.raldevik.nanoagent.configuration.IServletObserver;
import com.raldevik.util.TypedList;
import com.raldevik.util.fastinfoset.FastInfosetSerializer;
import com.raldevik.util.soa.utils.ChildIterator;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.DataClassBase;
import com.raldevik.util.soa.utils.DeserializationContext;
import com.raldevik.util.soa.utils.DeserializationException;
import com.raldevik.util.soa.utils.DeserializationUtilities;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.NamespaceGenerator;
import com.raldevik.util.soa.utils.PropertyDataHolder;
import com.raldevik.util.soa.utils.SOAPropertyDescriptor;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.soa.utils.TypeNotFoundException;
import com.raldevik.util.soa.utils.Utilities;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xml.XMLCreator;

import java.io.IOException;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class NanoAgentConfigurations
    extends DataClassBase
    implements INanoAgentConfigurations
{
    
    private IAppenderList _appenderList;
    private IExtensionProps _extensionProps;
    private IJaxrsObserver _jaxrsObserver;
    /**
     * Primitive, so unlike the reference fields it can never be null; it starts at 0 through
     * set__default__values.
     */
    private long _lastUpdated;
    private String _lastUpdatedString;
    private ILogger _logger;
    private String _mode;
    /**
     * Element type is not fixed by the field; the descriptor for index 7 declares its entries as
     * INanoAgentConfiguration.
     */
    private TypedList _nanoAgentConfiguration;
    private IObservedContainerList _observedContainers;
    private String _policyID;
    private String _policyName;
    private IServletObserver _servletObserver;
    /**
     * Boxed, so it stays null until set and can be cleared back to null through setSOAProperty
     * index 12.
     */
    private Integer _version;
    
    /**
     * Only lastUpdated gets an explicit default; every reference field keeps Java's null until a
     * setter or the framework assigns it.
     */
    private void set__default__values() {
        setLastUpdated(0L);
    }
    
    /**
     * Both constructors end here, so the defaults are applied however the object is created.
     */
    public NanoAgentConfigurations(Map valuesMap) {
        set__default__values();
    }
    
    /**
     * Passes an empty map so the no-argument path behaves the same as the map constructor.
     */
    public NanoAgentConfigurations() {
        this(Utilities.emptyMap());
    }
    
    public IAppenderList getAppenderList() {
        return _appenderList;
    }
    
    public void setAppenderList(IAppenderList theAppenderList) {
        _appenderList = theAppenderList;
    }
    
    public IExtensionProps getExtensionProps() {
        return _extensionProps;
    }
    
    public void setExtensionProps(IExtensionProps theExtensionProps) {
        _extensionProps = theExtensionProps;
    }
    
    public IJaxrsObserver getJaxrsObserver() {
        return _jaxrsObserver;
    }
    
    public void setJaxrsObserver(IJaxrsObserver theJaxrsObserver) {
        _jaxrsObserver = theJaxrsObserver;
    }
    
    public long getLastUpdated() {
        return _lastUpdated;
    }
    
    public void setLastUpdated(long theLastUpdated) {
        _lastUpdated = theLastUpdated;
    }
    
    public String getLastUpdatedString() {
        return _lastUpdatedString;
    }
    
    public void setLastUpdatedString(String theLastUpdatedString) {
        _lastUpdatedString = theLastUpdatedString;
    }
    
    public ILogger getLogger() {
        return _logger;
    }
    
    public void setLogger(ILogger theLogger) {
        _logger = theLogger;
    }
    
    public String getMode() {
        return _mode;
    }
    
    public void setMode(String theMode) {
        _mode = theMode;
    }
    
    /**
     * Hands back the stored list itself, so changes made through the returned list show up in this
     * object.
     */
    public TypedList getNanoAgentConfiguration() {
        return _nanoAgentConfiguration;
    }
    
    public void setNanoAgentConfiguration(TypedList theNanoAgentConfiguration) {
        _nanoAgentConfiguration = theNanoAgentConfiguration;
    }
    
    public IObservedContainerList getObservedContainers() {
        return _observedContainers;
    }
    
    public void setObservedContainers(IObservedContainerList theObservedContainers) {
        _observedContainers = theObservedContainers;
    }
    
    public String getPolicyID() {
        return _policyID;
    }
    
    public void setPolicyID(String thePolicyID) {
        _policyID = thePolicyID;
    }
    
    public String getPolicyName() {
        return _policyName;
    }
    
    public void setPolicyName(String thePolicyName) {
        _policyName = thePolicyName;
    }
    
    public IServletObserver getServletObserver() {
        return _servletObserver;
    }
    
    public void setServletObserver(IServletObserver theServletObserver) {
        _servletObserver = theServletObserver;
    }
    
    public Integer getVersion() {
        return _version;
    }
    
    public void setVersion(Integer theVersion) {
        _version = theVersion;
    }
    
    /**
     * Shared by every instance and by all static serialize, deserialize, namespace and copy
     * helpers below; built once when the class loads.
     */
    private static SOAPropertyDescriptor propDescs[];
    static {
        // Array order is not index order: the fifth constructor argument carries the index the
        // switches use, e.g. logger is the second entry but has index 5, which getSOAProperty maps
        // to getLogger. The seven object-typed properties are qualified in the amf namespace,
        // while the six simple values use a QName with a null namespace.
        propDescs = (new SOAPropertyDescriptor[] {
            new SOAPropertyDescriptor(new QName("http://namespace.raldevik.com/amf", "appenderList"), "appenderList", IAppenderList.class, 20, 0, 1, "appenderList", "http://namespace.raldevik.com/amf"), new SOAPropertyDescriptor(new QName("http://namespace.raldevik.com/amf", "logger"), "logger", ILogger.class, 20, 5, 1, "logger", "http://namespace.raldevik.com/amf"), new SOAPropertyDescriptor(new QName("http://namespace.raldevik.com/amf", "extensionProps"), "extensionProps", IExtensionProps.class, 20, 1, 1, "extensionProps", "http://namespace.raldevik.com/amf"), new SOAPropertyDescriptor(new QName("http://namespace.raldevik.com/amf", "nanoAgentConfiguration"), "nanoAgentConfiguration", INanoAgentConfiguration.class, 20, 7, 4, "nanoAgentConfiguration", "http://namespace.raldevik.com/amf"), new SOAPropertyDescriptor(new QName("http://namespace.raldevik.com/amf", "servletObserver"), "servletObserver", IServletObserver.class, 20, 11, 1, "servletObserver", "http://namespace.raldevik.com/amf"), new SOAPropertyDescriptor(new QName("http://namespace.raldevik.com/amf", "observedContainers"), "observedContainers", IObservedContainerList.class, 20, 8, 1, "observedContainers", "http://namespace.raldevik.com/amf"), new SOAPropertyDescriptor(new QName("http://namespace.raldevik.com/amf", "jaxrsObserver"), "jaxrsObserver", IJaxrsObserver.class, 20, 2, 1, "jaxrsObserver", "http://namespace.raldevik.com/amf"), new SOAPropertyDescriptor(new QName(null, "policyName"), "policyName", null, 8, 10, 9, "policyName", null), new SOAPropertyDescriptor(new QName(null, "lastUpdatedString"), "lastUpdatedString", null, 8, 4, 9, "lastUpdatedString", null), new SOAPropertyDescriptor(new QName(null, "policyID"), "policyID", null, 8, 9, 9, "policyID", null), new SOAPropertyDescriptor(new QName(null, "lastUpdated"), "lastUpdated", null, 4, 3, 9, "lastUpdated", null), new SOAPropertyDescriptor(new QName(null, "version"), "version", null, 3, 12, 25, "version", null), new SOAPropertyDescriptor(new QName(null, "mode"), "mode", null, 8, 6, 9, "mode", null)
        });
    }
    
    /**
     * Matches clazz by identity, so only a request made exactly for INanoAgentConfigurations is
     * answered here and every other class goes to the superclass. Object-valued properties are
     * returned directly; the primitive long is passed back through the holder instead.
     */
    public Object getSOAProperty(int index, Class clazz, PropertyDataHolder holder, boolean forSDI) {
        if(clazz != INanoAgentConfigurations.class)
            return super.getSOAProperty(index, clazz, holder, forSDI);
        switch(index) {
            case 0:
                return getAppenderList();

            case 1:
                return getExtensionProps();

            case 2:
                return getJaxrsObserver();

            case 3:
                // Writes into holder.longValue and falls through to return null, so a caller
                // asking for index 3 must read the holder, not the return value; e.g. after
                // setLastUpdated(42L) the holder gets 42 and the method returns null.
                holder.longValue = getLastUpdated();
                break;

            case 4:
                return getLastUpdatedString();

            case 5:
                return getLogger();

            case 6:
                return getMode();

            case 7:
                return getNanoAgentConfiguration();

            case 8:
                return getObservedContainers();

            case 9:
                return getPolicyID();

            case 10:
                return getPolicyName();

            case 11:
                return getServletObserver();

            case 12:
                // May return null, since version has no default.
                return getVersion();

            default:
                // If unknownProperty returns normally, the method still ends by returning null.
                Utilities.unknownProperty(index, clazz);
                break;
        }
        return null;
    }
    
    /**
     * Mirror of getSOAProperty: the same index picks the setter, and value is cast to that
     * property's type, so passing the wrong type for an index raises ClassCastException.
     */
    public void setSOAProperty(int index, Class clazz, PropertyDataHolder holder, Object value, boolean forSDI) {
        if(clazz != INanoAgentConfigurations.class)
        {
            super.setSOAProperty(index, clazz, holder, value, forSDI);
            return;
        }
        switch(index) {
            case 0:
                setAppenderList((IAppenderList)value);
                break;

            case 1:
                setExtensionProps((IExtensionProps)value);
                break;

            case 2:
                setJaxrsObserver((IJaxrsObserver)value);
                break;

            case 3:
                // Ignores value and reads the long from the holder, matching how index 3 is read
                // back in getSOAProperty.
                setLastUpdated(holder.longValue);
                break;

            case 4:
                setLastUpdatedString((String)value);
                break;

            case 5:
                setLogger((ILogger)value);
                break;

            case 6:
                setMode((String)value);
                break;

            case 7:
                // Stores whatever TypedList the framework supplies; nothing here checks that its
                // entries are INanoAgentConfiguration.
                setNanoAgentConfiguration((TypedList)value);
                break;

            case 8:
                setObservedContainers((IObservedContainerList)value);
                break;

            case 9:
                setPolicyID((String)value);
                break;

            case 10:
                setPolicyName((String)value);
                break;

            case 11:
                setServletObserver((IServletObserver)value);
                break;

            case 12:
                // A null value is accepted by the cast and clears the version.
                setVersion((Integer)value);
                break;

            default:
                Utilities.unknownProperty(index, clazz);
                break;
        }
    }
    
    /**
     * None of this interface's properties are read as data classes, so any index asked for with
     * the exact interface class goes to unknownProperty and yields null.
     */
    public Object getSOAPropertyAsDataClass(int index, Class clazz, PropertyDataHolder holder, boolean forSDI) throws TypeNotFoundException {
        if(clazz != INanoAgentConfigurations.class)
            return super.getSOAPropertyAsDataClass(index, clazz, holder, forSDI);
        switch(index) {
            default:
                Utilities.unknownProperty(index, clazz);
                return null;
        }
    }
    
    /**
     * Same as the getter: no index is handled for the exact interface class, so the value is
     * dropped after unknownProperty.
     */
    public void setSOAPropertyAsDataClass(int index, Class clazz, PropertyDataHolder holder, Object value, boolean forSDI) {
        if(clazz != INanoAgentConfigurations.class)
        {
            super.setSOAPropertyAsDataClass(index, clazz, holder, value, forSDI);
            return;
        }
        switch(index) {
            default:
                Utilities.unknownProperty(index, clazz);
                return;
        }
    }
    
    /**
     * Wraps this object's properties in one element under parent and returns that element.
     */
    public Element serializeFragment(Node parent, NamespaceGenerator namespaces, String tagUri, String tagLocal)
        throws SerializationException
    {
        // Only tagLocal is tested: a null local name replaces both parts, so a caller's tagUri is
        // discarded and the element becomes nanoAgentConfigurations in the amf namespace.
        if(tagLocal == null) {
            tagUri = "http://namespace.raldevik.com/amf";
            tagLocal = "nanoAgentConfigurations";
        }
        return Utilities.serializeFragment(this, parent, namespaces, tagUri, tagLocal);
    }
    
    public void serializeContents(Element el, NamespaceGenerator namespaces)
        throws SerializationException
    {
        // Routes through the static form so the same table-driven logic can write any
        // INanoAgentConfigurations implementation, not only this class.
        serializeContents(this, el, namespaces);
    }
    
    public static void serializeContents(INanoAgentConfigurations object, Element el, NamespaceGenerator namespaces)
        throws SerializationException
    {
        // Every serialize, deserialize and namespace path passes the same namespace, name string
        // and interface key, so output written here reads back through deserializeContents.
        Utilities.serializeContents(object, el, namespaces, propDescs, "http://namespace.raldevik.com/amf", "NanoAgentConfigurationsVersion", INanoAgentConfigurations.class);
    }
    
    public void serializeFragmentToString(XMLCreator creator, NamespaceGenerator namespaces, String tagUri, String tagLocal, String runtimeTypeTag)
        throws SerializationException
    {
        // Same defaulting as serializeFragment: a null tagLocal overrides tagUri as well.
        if(tagLocal == null) {
            tagUri = "http://namespace.raldevik.com/amf";
            tagLocal = "nanoAgentConfigurations";
        }
        Utilities.serializeFragmentToString(this, creator, namespaces, tagUri, tagLocal, runtimeTypeTag);
    }
    
    public void serializeContentsToString(XMLCreator creator, NamespaceGenerator namespaces)
        throws SerializationException
    {
        serializeContentsToString(this, creator, namespaces);
    }
    
    public void serializeAttributesToString(XMLCreator creator, NamespaceGenerator namespaces)
        throws SerializationException
    {
        serializeAttributesToString(this, creator, namespaces);
    }
    
    public static void serializeAttributesToString(INanoAgentConfigurations object, XMLCreator creator, NamespaceGenerator namespaces)
        throws SerializationException
    {
        // Identical to serializeContentsToString apart from the leading true, which selects the
        // attribute pass rather than the content pass.
        Utilities.serializeContentsToString(true, object, creator, namespaces, propDescs, "http://namespace.raldevik.com/amf", "NanoAgentConfigurationsVersion", INanoAgentConfigurations.class);
    }
    
    public static void serializeContentsToString(INanoAgentConfigurations object, XMLCreator creator, NamespaceGenerator namespaces)
        throws SerializationException
    {
        // The false flag makes this the content pass; calling both static forms covers attributes
        // and child content separately.
        Utilities.serializeContentsToString(false, object, creator, namespaces, propDescs, "http://namespace.raldevik.com/amf", "NanoAgentConfigurationsVersion", INanoAgentConfigurations.class);
    }
    
    public void serializeFragmentToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces, String tagUri, String tagLocal, String runtimeTypeTag)
        throws SerializationException, IOException
    {
        // Same tag defaulting as the DOM and string paths, so all three formats produce the same
        // element name.
        if(tagLocal == null) {
            tagUri = "http://namespace.raldevik.com/amf";
            tagLocal = "nanoAgentConfigurations";
        }
        Utilities.serializeFragmentToFI(this, fiss, namespaces, tagUri, tagLocal, runtimeTypeTag);
    }
    
    public void serializeContentsToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces)
        throws SerializationException, IOException
    {
        serializeContentsToFI(this, fiss, namespaces);
    }
    
    public void serializeAttributesToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces)
        throws SerializationException, IOException
    {
        serializeAttributesToFI(this, fiss, namespaces);
    }
    
    public static void serializeAttributesToFI(INanoAgentConfigurations object, FastInfosetSerializer fiss, NamespaceGenerator namespaces)
        throws SerializationException, IOException
    {
        // Fast Infoset counterpart of the attribute pass: true here, false in
        // serializeContentsToFI.
        Utilities.serializeContentsToFI(true, object, fiss, namespaces, propDescs, "http://namespace.raldevik.com/amf", "NanoAgentConfigurationsVersion", INanoAgentConfigurations.class);
    }
    
    public static void serializeContentsToFI(INanoAgentConfigurations object, FastInfosetSerializer fiss, NamespaceGenerator namespaces)
        throws SerializationException, IOException
    {
        Utilities.serializeContentsToFI(false, object, fiss, namespaces, propDescs, "http://namespace.raldevik.com/amf", "NanoAgentConfigurationsVersion", INanoAgentConfigurations.class);
    }
    
    public void collectNamespaces(NamespaceGenerator namespaces) {
        collectNamespaces(this, namespaces);
    }
    
    public static void collectNamespaces(INanoAgentConfigurations object, NamespaceGenerator namespaces) {
        // Walks the same descriptor table so every namespace the serializers will use, including
        // the amf one for the object-typed properties, is registered with namespaces.
        Utilities.collectNamespaces(object, namespaces, propDescs, "http://namespace.raldevik.com/amf", INanoAgentConfigurations.class);
    }
    
    public void deserializeContents(Deserializer deser, ChildIterator children, Map valuesMap, DeserializationContext dctx)
        throws DeserializationException
    {
        // Fills this existing object from the children iterator; it does not create a new
        // instance.
        deserializeContents(this, deser, children, valuesMap, dctx);
    }
    
    public static void deserializeContents(INanoAgentConfigurations object, Deserializer deser, ChildIterator children, Map valuesMap, DeserializationContext dctx)
        throws DeserializationException
    {
        // A null map is replaced so the framework call below always receives a map.
        if(valuesMap == null)
            valuesMap = Utilities.emptyMap();
        // Passes the same table, namespace and name string as the serializers; the framework
        // assigns each value through setSOAProperty by index.
        DeserializationUtilities.deserializeContents(object, deser, children, valuesMap, dctx, propDescs, "http://namespace.raldevik.com/amf", "NanoAgentConfigurationsVersion", null, INanoAgentConfigurations.class);
    }
    
    /**
     * Empty hook; clone calls it after copyFrom, so post-copy work for this class would go here.
     */
    public void deserializationComplete()
        throws DeserializationException
    {
    }
    
    public DataClass clone(Deserializer deser, Map valuesMap)
        throws SerializationException
    {
        // Uses a fixed clonePersistenceState of 1; callers needing another value use the
        // three-argument overload.
        return clone(this, deser, valuesMap, 1);
    }
    
    public DataClass clone(Deserializer deser, Map valuesMap, int clonePersistenceState)
        throws SerializationException
    {
        return clone(this, deser, valuesMap, clonePersistenceState);
    }
    
    public static INanoAgentConfigurations clone(INanoAgentConfigurations object, Deserializer deser, Map valuesMap, int clonePersistenceState)
        throws SerializationException
    {
        // Without a deserializer the new object comes from Utilities.newInstance based on object;
        // with one, the deserializer creates it from the interface key, so the clone's concrete
        // class is chosen there rather than here.
        INanoAgentConfigurations newObj = (INanoAgentConfigurations)(deser == null ? Utilities.newInstance(object, valuesMap) : deser.newInstance(INanoAgentConfigurations.class, valuesMap));
        // Copying must happen before deserializationComplete so the hook sees a fully populated
        // object.
        newObj.copyFrom(deser, valuesMap, object, clonePersistenceState);
        newObj.deserializationComplete();
        return newObj;
    }
    
    public void copyFrom(Deserializer deser, Map valuesMap, INanoAgentConfigurations src, int clonePersistenceState)
        throws SerializationException
    {
        copyFrom(this, deser, valuesMap, src, clonePersistenceState);
    }
    
    public static void copyFrom(INanoAgentConfigurations object, Deserializer deser, Map valuesMap, INanoAgentConfigurations src, int clonePersistenceState)
        throws SerializationException
    {
        // Argument order differs from this method's: src comes first and the target object second,
        // so swapping them here would copy in the wrong direction.
        Utilities.copyFrom(src, object, deser, propDescs, valuesMap, clonePersistenceState, null, INanoAgentConfigurations.class);
    }
    
    /**
     * Returns the shared schema type constant from the interface, so all instances report the same
     * type.
     */
    public QName getSchemaType() {
        return INanoAgentConfigurations.s_schemaType;
    }
}
