/*
 * Holds one list-valued configuration property, filter, and connects it to the shared SOAP
 * data-class support for DOM, string and Fast Infoset output, namespace collection,
 * deserialization and cloning. Nearly every method is a thin wrapper. An instance method forwards
 * to a static overload that takes an IFilters. That overload calls a Utilities or
 * DeserializationUtilities routine with the class-wide propDescs table, the amf namespace URI, the
 * "FiltersVersion" name and IFilters.class. Access by index goes through getSOAProperty and
 * setSOAProperty, whose case numbers line up with the descriptor table.
 */
package com.raldevik.nanoagent.configuration.impl;

import com.raldevik.nanoagent.configuration.IFilterRef;
import com.raldevik.nanoagent.configuration.IFilters;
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

public class Filters
        extends DataClassBase
        implements IFilters{
    
    /**
     * Only the superclass no-argument constructor runs, so _filter starts out null.
     */
    public Filters(Map valuesMap) {
        super();
    }
    
    /**
     * Passes Utilities.emptyMap() to the map constructor, so both constructors build the same
     * initial state.
     */
    public Filters() {
        this(Utilities.emptyMap());
    }
    
    
    /**
     * Returns the stored TypedList reference itself. It is null until a list is set, deserialized
     * or copied in.
     */
    public TypedList	getFilter() {
        return _filter;
    }
    
    /**
     * Stores the given reference as is; null is accepted and clears the property.
     */
    public void	setFilter(TypedList theFilter) {
        _filter = theFilter;
    }
    
    // referenced SOAP data properties
    private TypedList	_filter;
    
    // SOAP property descriptors for this class
    private static SOAPropertyDescriptor[] propDescs =
    {new SOAPropertyDescriptor(new QName("http://namespace.raldevik.com/amf", "filter"), "filter", IFilterRef.class, 20, 0, 4, "filter", "http://namespace.raldevik.com/amf")}
    ;
    
    /**
     * Index 0 is the filter property, matching the fifth argument of its entry in propDescs. Keep
     * that number and this case label in step if the property changes. A clazz other than
     * IFilters.class is a request for another type level and goes to DataClassBase. An unknown
     * index calls Utilities.unknownProperty and, if that returns, falls through to return null.
     */
    public Object	getSOAProperty(int index, Class clazz, PropertyDataHolder holder, boolean forSDI) {
        if (clazz != IFilters.class) return super.getSOAProperty(index, clazz, holder, forSDI);
        switch (index) {
        case 0:
            return	    getFilter();
        default:
            Utilities.unknownProperty(index, clazz);
        }
        return	    null;
    }
    
    /**
     * Write side of getSOAProperty with the same index scheme. The cast makes a non-TypedList
     * value fail with ClassCastException before the field changes, while null passes the cast and
     * clears the field.
     */
    public void		setSOAProperty(int index, Class clazz, PropertyDataHolder holder, Object value, boolean forSDI) {
        if (clazz != IFilters.class) {
            super.setSOAProperty(index, clazz, holder, value, forSDI);
            return;
        }
        switch (index) {
        case 0:
            setFilter((TypedList) value);
            break;
        default:
            Utilities.unknownProperty(index, clazz);
        }
    }

    
    /**
     * There are no case labels here, so for IFilters.class every index, including 0, reaches
     * Utilities.unknownProperty. In this class the filter list is read only through
     * getSOAProperty.
     */
    public Object	getSOAPropertyAsDataClass(int index, Class clazz, PropertyDataHolder holder, boolean forSDI) throws TypeNotFoundException {
        
        if (clazz != IFilters.class) return super.getSOAPropertyAsDataClass(index, clazz, holder, forSDI);
        switch (index) {
        default:
            Utilities.unknownProperty(index, clazz);
        }
        return	    null;
    }
    
    /**
     * As in the getter, every index for IFilters.class reaches unknownProperty, so this class sets
     * no property through the data-class path.
     */
    public void		setSOAPropertyAsDataClass(int index, Class clazz, PropertyDataHolder holder, Object value, boolean forSDI) {
        if (clazz != IFilters.class) {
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
     * When tagLocal is null, Utilities.noGlobalElementForType is called with the schema type
     * before the fragment is built. The string and Fast Infoset fragment writers below open with
     * the same guard.
     */
    public Element serializeFragment(Node parent, NamespaceGenerator namespaces, String tagUri, String tagLocal) throws SerializationException {
        if (tagLocal == null)
        {
            Utilities.noGlobalElementForType(IFilters.s_schemaType);
        }
        return	Utilities.serializeFragment(this, parent, namespaces, tagUri, tagLocal);
    }
    
    public void serializeContents(Element element, NamespaceGenerator namespaces) throws SerializationException {
        serializeContents(this, element, namespaces);
    }
    
    /**
     * Being static, it can write the contents of any IFilters implementation using this class's
     * descriptor table and version name.
     */
    public static void serializeContents(IFilters object, Element element, NamespaceGenerator namespaces) throws SerializationException {
        Utilities.serializeContents(object, element, namespaces, propDescs, "http://namespace.raldevik.com/amf", "FiltersVersion", IFilters.class);
    }
    public void serializeFragmentToString(XMLCreator creator, NamespaceGenerator namespaces, String tagUri, String tagLocal, String runtimeTypeTag)
    throws SerializationException {
        
        if (tagLocal == null) {
            Utilities.noGlobalElementForType(IFilters.s_schemaType);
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
     * false there, is the only difference between the two calls.
     */
    public static void serializeAttributesToString(IFilters object, XMLCreator creator, NamespaceGenerator namespaces)
    throws SerializationException {
        Utilities.serializeContentsToString(true, object, creator, namespaces, propDescs, "http://namespace.raldevik.com/amf", "FiltersVersion", IFilters.class);
    }
    
    public static void serializeContentsToString(IFilters object, XMLCreator creator, NamespaceGenerator namespaces)
    throws SerializationException {
        Utilities.serializeContentsToString(false, object, creator, namespaces, propDescs, "http://namespace.raldevik.com/amf", "FiltersVersion", IFilters.class);
    }
    
    /**
     * Same null-tagLocal guard as serializeFragment, then runtimeTypeTag is handed on unchanged to
     * the Fast Infoset writer.
     */
    public void serializeFragmentToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces, String tagUri, String tagLocal, String runtimeTypeTag)
    throws SerializationException, IOException {
        
        if (tagLocal == null) {
            Utilities.noGlobalElementForType(IFilters.s_schemaType);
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
     * Fast Infoset twin of the string pair. It passes true here and false in
     * serializeContentsToFI, with all other arguments the same.
     */
    public static void serializeAttributesToFI(IFilters object, FastInfosetSerializer fiss, NamespaceGenerator namespaces)
    throws SerializationException, IOException {
        Utilities.serializeContentsToFI(true, object, fiss, namespaces, propDescs, "http://namespace.raldevik.com/amf", "FiltersVersion", IFilters.class);
    }
    
    public static void serializeContentsToFI(IFilters object, FastInfosetSerializer fiss, NamespaceGenerator namespaces)
    throws SerializationException, IOException {
        Utilities.serializeContentsToFI(false, object, fiss, namespaces, propDescs, "http://namespace.raldevik.com/amf", "FiltersVersion", IFilters.class);
    }

    public void collectNamespaces(NamespaceGenerator namespaces) {
        collectNamespaces(this, namespaces);
    }
    
    /**
     * Unlike the serializers, it passes no version name, only the descriptor table, namespace URI
     * and interface class.
     */
    public static void collectNamespaces(IFilters object, NamespaceGenerator namespaces) {
        Utilities.collectNamespaces(object, namespaces, propDescs, "http://namespace.raldevik.com/amf", IFilters.class);
    }
    public void deserializeContents(Deserializer deser, ChildIterator children, Map valuesMap, DeserializationContext dctx) throws DeserializationException{
        deserializeContents(this, deser, children, valuesMap, dctx);
    }
    
    /**
     * A null valuesMap is replaced with an empty map first, so the generic deserializer always
     * receives a non-null map.
     */
    public static void deserializeContents(IFilters object, Deserializer deser, ChildIterator children, Map valuesMap, DeserializationContext dctx) throws DeserializationException{
        
        if (valuesMap == null)
        {
            valuesMap = Utilities.emptyMap();
        }
        DeserializationUtilities.deserializeContents(object, deser, children, valuesMap, dctx, propDescs, "http://namespace.raldevik.com/amf", "FiltersVersion", null, IFilters.class);
    }

    /**
     * Empty hook. clone calls it after copying, so any post-copy step for this type belongs here.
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
     * With no Deserializer, the copy is created by Utilities.newInstance from the source object.
     * Otherwise the deserializer creates an IFilters. Properties are copied into the new instance
     * before deserializationComplete runs, so the hook sees a filled object.
     */
    public static IFilters clone(IFilters object, Deserializer deser, Map valuesMap, int clonePersistenceState) throws SerializationException {
        IFilters newObj = (deser == null) ? (IFilters)Utilities.newInstance(object, valuesMap) : (IFilters)(deser.newInstance(IFilters.class, valuesMap));
        newObj.copyFrom(deser, valuesMap, object, clonePersistenceState);
        newObj.deserializationComplete();
        return	newObj;
    }
    public void copyFrom(Deserializer deser, Map valuesMap, IFilters src, int clonePersistenceState) throws SerializationException {
        copyFrom(this, deser, valuesMap, src, clonePersistenceState);
    }
    /**
     * Utilities.copyFrom takes the source first and the destination second, the reverse of this
     * method's parameter order.
     */
    public static void copyFrom(IFilters object, Deserializer deser, Map valuesMap, IFilters src, int clonePersistenceState) throws SerializationException {
        
        Utilities.copyFrom(src, object, deser, propDescs, valuesMap, clonePersistenceState, null, IFilters.class);
        
    }
    
   
    /**
     * Returns the interface's schema type, the same value the fragment writers pass to
     * noGlobalElementForType.
     */
    public	QName	getSchemaType(){
        return IFilters.s_schemaType;
    }
}
