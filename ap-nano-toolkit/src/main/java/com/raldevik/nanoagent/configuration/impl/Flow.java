/*
 * Holds one configuration flow: four nested configuration objects (appenders, discovery
 * parameters, filters, preprocessors) plus a type string. It connects these to the shared SOAP
 * data-class support. Serialization to DOM, string and Fast Infoset, namespace collection,
 * deserialization and copying all follow one pattern. Each instance method forwards to a static
 * overload that takes an IFlow, and that overload calls Utilities or DeserializationUtilities with
 * the propDescs table, the amf namespace URI, "FlowVersion" and IFlow.class. getSOAProperty and
 * setSOAProperty map indices 0 to 4 onto the five fields. Nested objects such as an IFilters are
 * held by reference, not rebuilt here.
 */
package com.raldevik.nanoagent.configuration.impl;

import com.raldevik.nanoagent.configuration.IAppenders;
import com.raldevik.nanoagent.configuration.IDiscoveryParameters;
import com.raldevik.nanoagent.configuration.IFilters;
import com.raldevik.nanoagent.configuration.IFlow;
import com.raldevik.nanoagent.configuration.IPreprocessors;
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

public class Flow
        extends DataClassBase
        implements IFlow{
    
    /**
     * Only the superclass constructor runs, so all five fields start out null. A new Flow has no
     * appenders, discovery parameters, filters, preprocessors or type until they are set,
     * deserialized or copied in.
     */
    public Flow(Map valuesMap) {
        super();
    }
    
    /**
     * Passes Utilities.emptyMap() to the map constructor, so both constructors produce the same
     * empty Flow.
     */
    public Flow() {
        this(Utilities.emptyMap());
    }
    
    
    /**
     * The accessors store and return references directly with no checks. A caller who changes a
     * returned IAppenders changes the one this Flow holds.
     */
    public IAppenders	getAppenders() {
        return _appenders;
    }
    
    public void	setAppenders(IAppenders theAppenders) {
        _appenders = theAppenders;
    }
    
    public IDiscoveryParameters	getDiscoveryParameters() {
        return _discoveryParameters;
    }
    
    public void	setDiscoveryParameters(IDiscoveryParameters theDiscoveryParameters) {
        _discoveryParameters = theDiscoveryParameters;
    }
    
    /**
     * Returns the same IFilters reference that was set. It is shared with whoever passed it to
     * setFilters.
     */
    public IFilters	getFilters() {
        return _filters;
    }
    
    public void	setFilters(IFilters theFilters) {
        _filters = theFilters;
    }
    
    public IPreprocessors	getPreprocessors() {
        return _preprocessors;
    }
    
    public void	setPreprocessors(IPreprocessors thePreprocessors) {
        _preprocessors = thePreprocessors;
    }
    
    /**
     * The only plain String property. Its descriptor is also the only one built with a null
     * namespace and a null class.
     */
    public String	getType() {
        return _type;
    }
    
    public void	setType(String theType) {
        _type = theType;
    }
    
    // referenced SOAP data properties
    private IAppenders	_appenders;
    private IDiscoveryParameters	_discoveryParameters;
    private IFilters	_filters;
    private IPreprocessors	_preprocessors;
    private String	_type;
    
    // SOAP property descriptors for this class
    private static SOAPropertyDescriptor[] propDescs =
    {new SOAPropertyDescriptor(new QName("http://namespace.raldevik.com/amf", "discoveryParameters"), "discoveryParameters", IDiscoveryParameters.class, 20, 1, 1, "discoveryParameters", "http://namespace.raldevik.com/amf"),
    new SOAPropertyDescriptor(new QName("http://namespace.raldevik.com/amf", "filters"), "filters", IFilters.class, 20, 2, 1, "filters", "http://namespace.raldevik.com/amf"),
    new SOAPropertyDescriptor(new QName("http://namespace.raldevik.com/amf", "appenders"), "appenders", IAppenders.class, 20, 0, 0, "appenders", "http://namespace.raldevik.com/amf"),
    new SOAPropertyDescriptor(new QName("http://namespace.raldevik.com/amf", "preprocessors"), "preprocessors", IPreprocessors.class, 20, 3, 1, "preprocessors", "http://namespace.raldevik.com/amf"),
    new SOAPropertyDescriptor(new QName(null, "type"), "type", null, 8, 4, 9, "type", null)}
    ;
    
    /**
     * Index mapping: 0 appenders, 1 discoveryParameters, 2 filters, 3 preprocessors, 4 type. These
     * numbers match the fifth argument of each propDescs entry, not the entry's position in the
     * array. For example, appenders is listed third but carries 0, and discoveryParameters is
     * listed first but carries 1. When adding or moving a property, update the table and both
     * switches together. Any other clazz goes to DataClassBase. An unknown index calls
     * unknownProperty and then returns null.
     */
    public Object	getSOAProperty(int index, Class clazz, PropertyDataHolder holder, boolean forSDI) {
        if (clazz != IFlow.class) return super.getSOAProperty(index, clazz, holder, forSDI);
        switch (index) {
        case 0:
            return	    getAppenders();
        case 1:
            return	    getDiscoveryParameters();
        case 2:
            return	    getFilters();
        case 3:
            return	    getPreprocessors();
        case 4:
            return	    getType();
        default:
            Utilities.unknownProperty(index, clazz);
        }
        return	    null;
    }
    
    /**
     * Casts the value to the declared type for the index. For example, index 2 expects an
     * IFilters; passing a String there throws ClassCastException and leaves every field unchanged.
     * Null passes each cast and clears the chosen field.
     */
    public void		setSOAProperty(int index, Class clazz, PropertyDataHolder holder, Object value, boolean forSDI) {
        if (clazz != IFlow.class) {
            super.setSOAProperty(index, clazz, holder, value, forSDI);
            return;
        }
        switch (index) {
        case 0:
            setAppenders((IAppenders) value);
            break;
        case 1:
            setDiscoveryParameters((IDiscoveryParameters) value);
            break;
        case 2:
            setFilters((IFilters) value);
            break;
        case 3:
            setPreprocessors((IPreprocessors) value);
            break;
        case 4:
            setType((String) value);
            break;
        default:
            Utilities.unknownProperty(index, clazz);
        }
    }

    
    /**
     * There are no case labels, so for IFlow.class every index from 0 to 4 reaches
     * Utilities.unknownProperty. The nested objects are read through getSOAProperty instead.
     */
    public Object	getSOAPropertyAsDataClass(int index, Class clazz, PropertyDataHolder holder, boolean forSDI) throws TypeNotFoundException {
        
        if (clazz != IFlow.class) return super.getSOAPropertyAsDataClass(index, clazz, holder, forSDI);
        switch (index) {
        default:
            Utilities.unknownProperty(index, clazz);
        }
        return	    null;
    }
    
    /**
     * Write side of the method above. For IFlow.class every index goes to unknownProperty and no
     * field is touched.
     */
    public void		setSOAPropertyAsDataClass(int index, Class clazz, PropertyDataHolder holder, Object value, boolean forSDI) {
        if (clazz != IFlow.class) {
            super.setSOAPropertyAsDataClass(index, clazz, holder, value, forSDI);
            return;
        }
        switch (index) {
        default:
            Utilities.unknownProperty(index, clazz);
            break;
        }
    }

    
    /**
     * When tagLocal is null, Utilities.noGlobalElementForType is called with IFlow's schema type
     * before the DOM fragment is built under parent.
     */
    public Element serializeFragment(Node parent, NamespaceGenerator namespaces, String tagUri, String tagLocal) throws SerializationException {
        if (tagLocal == null)
        {
            Utilities.noGlobalElementForType(IFlow.s_schemaType);
        }
        return	Utilities.serializeFragment(this, parent, namespaces, tagUri, tagLocal);
    }
    
    public void serializeContents(Element element, NamespaceGenerator namespaces) throws SerializationException {
        serializeContents(this, element, namespaces);
    }
    
    /**
     * Being static, it can write any IFlow implementation with this class's descriptor table and
     * the "FlowVersion" name.
     */
    public static void serializeContents(IFlow object, Element element, NamespaceGenerator namespaces) throws SerializationException {
        Utilities.serializeContents(object, element, namespaces, propDescs, "http://namespace.raldevik.com/amf", "FlowVersion", IFlow.class);
    }
    /**
     * Same null-tagLocal guard as serializeFragment, then runtimeTypeTag is passed on unchanged to
     * the string writer.
     */
    public void serializeFragmentToString(XMLCreator creator, NamespaceGenerator namespaces, String tagUri, String tagLocal, String runtimeTypeTag)
    throws SerializationException {
        
        if (tagLocal == null) {
            Utilities.noGlobalElementForType(IFlow.s_schemaType);
        }
        Utilities.serializeFragmentToString(this, creator, namespaces, tagUri, tagLocal, runtimeTypeTag);
    }
    
    public void	serializeContentsToString(XMLCreator creator, NamespaceGenerator namespaces) throws SerializationException {
        serializeContentsToString(this, creator, namespaces);
    }
    
    public void serializeAttributesToString(XMLCreator creator, NamespaceGenerator namespaces) throws SerializationException {
        serializeAttributesToString(this, creator, namespaces);
    }
    
    /**
     * Shares one Utilities routine with serializeContentsToString. The leading true here, against
     * false there, is the only difference between the calls.
     */
    public static void serializeAttributesToString(IFlow object, XMLCreator creator, NamespaceGenerator namespaces)
    throws SerializationException {
        Utilities.serializeContentsToString(true, object, creator, namespaces, propDescs, "http://namespace.raldevik.com/amf", "FlowVersion", IFlow.class);
    }
    
    public static void serializeContentsToString(IFlow object, XMLCreator creator, NamespaceGenerator namespaces)
    throws SerializationException {
        Utilities.serializeContentsToString(false, object, creator, namespaces, propDescs, "http://namespace.raldevik.com/amf", "FlowVersion", IFlow.class);
    }
    
    /**
     * Fast Infoset form of the fragment writer, with the same null-tagLocal guard. It can also
     * fail with IOException from the underlying serializer.
     */
    public void serializeFragmentToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces, String tagUri, String tagLocal, String runtimeTypeTag)
    throws SerializationException, IOException {
        
        if (tagLocal == null) {
            Utilities.noGlobalElementForType(IFlow.s_schemaType);
        }
        Utilities.serializeFragmentToFI(this, fiss, namespaces, tagUri, tagLocal, runtimeTypeTag);
    }
    
    public void	serializeContentsToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces) throws SerializationException, IOException {
        serializeContentsToFI(this, fiss, namespaces);
    }
    
    public void serializeAttributesToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces) throws SerializationException, IOException {
        serializeAttributesToFI(this, fiss, namespaces);
    }
    
   
    /**
     * Passes true, while serializeContentsToFI passes false. Otherwise both send identical
     * arguments to Utilities.serializeContentsToFI.
     */
    public static void serializeAttributesToFI(IFlow object, FastInfosetSerializer fiss, NamespaceGenerator namespaces)
    throws SerializationException, IOException {
        Utilities.serializeContentsToFI(true, object, fiss, namespaces, propDescs, "http://namespace.raldevik.com/amf", "FlowVersion", IFlow.class);
    }
    
    public static void serializeContentsToFI(IFlow object, FastInfosetSerializer fiss, NamespaceGenerator namespaces)
    throws SerializationException, IOException {
        Utilities.serializeContentsToFI(false, object, fiss, namespaces, propDescs, "http://namespace.raldevik.com/amf", "FlowVersion", IFlow.class);
    }

    public void collectNamespaces(NamespaceGenerator namespaces) {
        collectNamespaces(this, namespaces);
    }
    
    /**
     * Passes the descriptor table, namespace URI and IFlow.class, with no version name, unlike the
     * serializers.
     */
    public static void collectNamespaces(IFlow object, NamespaceGenerator namespaces) {
        Utilities.collectNamespaces(object, namespaces, propDescs, "http://namespace.raldevik.com/amf", IFlow.class);
    }
    public void deserializeContents(Deserializer deser, ChildIterator children, Map valuesMap, DeserializationContext dctx) throws DeserializationException{
        deserializeContents(this, deser, children, valuesMap, dctx);
    }
    
    /**
     * A null valuesMap becomes an empty map before DeserializationUtilities runs, so the generic
     * code never receives null.
     */
    public static void deserializeContents(IFlow object, Deserializer deser, ChildIterator children, Map valuesMap, DeserializationContext dctx) throws DeserializationException{
        
        if (valuesMap == null)
        {
            valuesMap = Utilities.emptyMap();
        }
        DeserializationUtilities.deserializeContents(object, deser, children, valuesMap, dctx, propDescs, "http://namespace.raldevik.com/amf", "FlowVersion", null, IFlow.class);
    }

    /**
     * Empty hook. clone calls it on the new copy after all properties are copied in.
     */
    public void deserializationComplete() throws DeserializationException {
    }
    
    /**
     * Callers that give no clone persistence state get the fixed value 1.
     */
    public DataClass clone(Deserializer deser, Map valuesMap) throws SerializationException {
        return	clone(this, deser, valuesMap, 1);
    }
    public DataClass clone(Deserializer deser, Map valuesMap, int clonePersistenceState) throws SerializationException {
        return	clone(this, deser, valuesMap, clonePersistenceState);
    }
    /**
     * With no Deserializer, Utilities.newInstance builds the copy from the source object.
     * Otherwise deser.newInstance for IFlow.class decides which IFlow is created. The copy is
     * filled through copyFrom before deserializationComplete, so the hook runs on a populated
     * object.
     */
    public static IFlow clone(IFlow object, Deserializer deser, Map valuesMap, int clonePersistenceState) throws SerializationException {
        IFlow newObj = (deser == null) ? (IFlow)Utilities.newInstance(object, valuesMap) : (IFlow)(deser.newInstance(IFlow.class, valuesMap));
        newObj.copyFrom(deser, valuesMap, object, clonePersistenceState);
        newObj.deserializationComplete();
        return	newObj;
    }
    public void copyFrom(Deserializer deser, Map valuesMap, IFlow src, int clonePersistenceState) throws SerializationException {
        copyFrom(this, deser, valuesMap, src, clonePersistenceState);
    }
    /**
     * Utilities.copyFrom takes the source first and the destination second, the reverse of this
     * method's parameters. The null argument before IFlow.class is passed the same way in Filters.
     */
    public static void copyFrom(IFlow object, Deserializer deser, Map valuesMap, IFlow src, int clonePersistenceState) throws SerializationException {
        
        Utilities.copyFrom(src, object, deser, propDescs, valuesMap, clonePersistenceState, null, IFlow.class);
        
    }
    
   
    /**
     * Returns IFlow's schema type, the same value the fragment writers pass to
     * noGlobalElementForType.
     */
    public	QName	getSchemaType(){
        return IFlow.s_schemaType;
    }
}
