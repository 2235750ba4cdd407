/*
 * Holds a child endpoint URI string and a TypedList of operations and connects them to the shared
 * data-class helpers for DOM, string and Fast Infoset serialization, deserialization, namespace
 * collection and cloning. Generic callers read and write the two fields by numeric property ID,
 * while the Utilities and DeserializationUtilities helpers are handed the static propDescs table
 * that describes them. Each instance method forwards to a static twin that takes an
 * IJaxrsChildEndpoint, so that logic works on any implementation of the interface.
 */
package com.raldevik.nanoagent.configuration.impl;

import com.raldevik.nanoagent.configuration.IJaxrsChildEndpoint;
import com.raldevik.nanoagent.configuration.IJaxrsOperation;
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

/**
 * The property IDs in propDescs must match the cases in getSOAProperty and setSOAProperty; a new
 * property needs a field, accessors, a descriptor and a case in each switch.
 */
public class JaxrsChildEndpoint extends DataClassBase implements IJaxrsChildEndpoint
{
	public JaxrsChildEndpoint (Map valuesMap) {}
	
	/**
	 * Delegates with an empty map, so both fields stay null until a setter or deserialization
	 * assigns them.
	 */
	public JaxrsChildEndpoint () { this(Utilities.<String,Object>emptyMap()); }
	
	public String getChildEndpointUri() { return _childEndpointUri; }
	
	public void setChildEndpointUri(String theChildEndpointUri) { _childEndpointUri = theChildEndpointUri; }
	
	private String _childEndpointUri;
	/**
	 * Returns the stored list itself, so changes made through it change this object.
	 */
	public TypedList getOperation() { return _operation; }
	
	/**
	 * Keeps the caller's list reference without copying; later edits to that list show up here.
	 */
	public void setOperation(TypedList theOperation) { _operation = theOperation; }
	
	private TypedList _operation;
	/**
	 * The fifth argument matches the switch cases: operation 1, childEndpointUri 0. Only operation
	 * names an item type, IJaxrsOperation, and a QName in the amf namespace; childEndpointUri is
	 * unqualified.
	 */
	private static SOAPropertyDescriptor[] propDescs = {
	new SOAPropertyDescriptor(new QName("http://namespace.raldevik.com/amf", "operation"), "operation", IJaxrsOperation.class, 20, 1, 4, "operation", "http://namespace.raldevik.com/amf"),
	new SOAPropertyDescriptor(new QName(null, "childEndpointUri"), "childEndpointUri", null, 8, 0, 9, "childEndpointUri", null)
	};
	/**
	 * The sdo check keeps IDs that belong to other interfaces out of this switch.
	 */
	public Object getSOAProperty(int propertyID, Class sdo, PropertyDataHolder propData, boolean asDataClass) {
	// Requests for another interface class pass to DataClassBase unchanged.
	if (sdo != IJaxrsChildEndpoint.class) return super.getSOAProperty(propertyID, sdo, propData, asDataClass);
	switch (propertyID) {
	case 0: return getChildEndpointUri();
	case 1: return getOperation();
	// For an ID other than 0 or 1, Utilities.unknownProperty is called, and null is returned if
	// that call returns.
	default: Utilities.unknownProperty(propertyID, sdo); return null;
	}
	}
	
	/**
	 * ID 0 expects a String and ID 1 a TypedList; a value of another type raises
	 * ClassCastException at the cast.
	 */
	public void setSOAProperty(int propertyID, Class sdo, PropertyDataHolder propData, Object newValue, boolean asDataClass) {
	if (sdo != IJaxrsChildEndpoint.class) {super.setSOAProperty(propertyID, sdo, propData, newValue, asDataClass);return;}
	switch (propertyID) {
	case 0: setChildEndpointUri((String) newValue); break;
	case 1: setOperation((TypedList) newValue); break;
	default: Utilities.unknownProperty(propertyID, sdo);break;
	}
	}
	
	/**
	 * No case exists, so even the operation list is not served here; every ID for this interface
	 * ends in Utilities.unknownProperty.
	 */
	public Object getSOAPropertyAsDataClass(int propertyID, Class sdo, PropertyDataHolder propData, boolean asDataClass) throws TypeNotFoundException {
	if (sdo != IJaxrsChildEndpoint.class) return super.getSOAPropertyAsDataClass(propertyID, sdo, propData, asDataClass);
	switch (propertyID) {
	default: Utilities.unknownProperty(propertyID, sdo); return null;
	}
	}
	
	/**
	 * Likewise has no case, so a write for this interface only reaches Utilities.unknownProperty.
	 */
	public void setSOAPropertyAsDataClass(int propertyID, Class sdo, PropertyDataHolder propData, Object newValue, boolean asDataClass) {
	if (sdo != IJaxrsChildEndpoint.class) {super.setSOAPropertyAsDataClass(propertyID, sdo, propData, newValue, asDataClass);return;}
	switch (propertyID) {
	default: Utilities.unknownProperty(propertyID, sdo);break;
	}
	}
	
	/**
	 * A null local tag name is reported against s_schemaType before the generic fragment
	 * serializer runs.
	 */
	public Element serializeFragment(Node parentNode, NamespaceGenerator namespaces, String tagNameURI, String tagNameLocal) throws SerializationException {
	if (tagNameLocal == null) Utilities.noGlobalElementForType(s_schemaType);
	return Utilities.serializeFragment(this, parentNode, namespaces, tagNameURI, tagNameLocal);
	}
	
	public void serializeContents(Element parentNode, NamespaceGenerator namespaces) throws SerializationException { serializeContents(this, parentNode, namespaces); }
	
	/**
	 * The shared serializer works from propDescs, the amf namespace and the
	 * JaxrsChildEndpointVersion name, so the operation list is written through its descriptor.
	 */
	public static void serializeContents(IJaxrsChildEndpoint obj, Element parentNode, NamespaceGenerator namespaces) throws SerializationException {
	Utilities.serializeContents(obj, parentNode, namespaces, propDescs, "http://namespace.raldevik.com/amf", "JaxrsChildEndpointVersion", IJaxrsChildEndpoint.class);
	}
	
	public void serializeFragmentToString(XMLCreator buffer, NamespaceGenerator namespaces, String tagNameURI, String tagNameLocal, String typeOfType) throws SerializationException {
	if (tagNameLocal == null) Utilities.noGlobalElementForType(s_schemaType);
	Utilities.serializeFragmentToString(this, buffer, namespaces, tagNameURI, tagNameLocal, typeOfType);
	}
	
	public void serializeContentsToString(XMLCreator buffer, NamespaceGenerator namespaces) throws SerializationException { serializeContentsToString(this, buffer, namespaces); }
	
	public void serializeAttributesToString(XMLCreator buffer, NamespaceGenerator namespaces) throws SerializationException { serializeAttributesToString(this, buffer, namespaces); }
	
	/**
	 * Same helper as serializeContentsToString; true selects the attribute pass, false the content
	 * pass.
	 */
	public static void serializeAttributesToString(IJaxrsChildEndpoint obj, XMLCreator buffer, NamespaceGenerator namespaces) throws SerializationException {
	Utilities.serializeContentsToString(true, obj, buffer, namespaces, propDescs, "http://namespace.raldevik.com/amf", "JaxrsChildEndpointVersion", IJaxrsChildEndpoint.class);
	}
	
	public static void serializeContentsToString(IJaxrsChildEndpoint obj, XMLCreator buffer, NamespaceGenerator namespaces) throws SerializationException {
	Utilities.serializeContentsToString(false, obj, buffer, namespaces, propDescs, "http://namespace.raldevik.com/amf", "JaxrsChildEndpointVersion", IJaxrsChildEndpoint.class);
	}
	
	public void serializeFragmentToFI(FastInfosetSerializer fiSer, NamespaceGenerator namespaces, String tagNameURI, String tagNameLocal, String typeOfType) throws SerializationException, IOException {
	if (tagNameLocal == null) Utilities.noGlobalElementForType(s_schemaType);
	Utilities.serializeFragmentToFI(this, fiSer, namespaces, tagNameURI, tagNameLocal, typeOfType);
	}
	
	public void serializeContentsToFI(FastInfosetSerializer fiSer, NamespaceGenerator namespaces) throws SerializationException, IOException { serializeContentsToFI(this, fiSer, namespaces); }
	
	public void serializeAttributesToFI(FastInfosetSerializer fiSer, NamespaceGenerator namespaces) throws SerializationException, IOException { serializeAttributesToFI(this, fiSer, namespaces); }
	
	/**
	 * The Fast Infoset pair follows the same true-for-attributes, false-for-contents scheme.
	 */
	public static void serializeAttributesToFI(IJaxrsChildEndpoint obj, FastInfosetSerializer fiSer, NamespaceGenerator namespaces) throws SerializationException, IOException {
	Utilities.serializeContentsToFI(true, obj, fiSer, namespaces, propDescs, "http://namespace.raldevik.com/amf", "JaxrsChildEndpointVersion", IJaxrsChildEndpoint.class);
	}
	
	public static void serializeContentsToFI(IJaxrsChildEndpoint obj, FastInfosetSerializer fiSer, NamespaceGenerator namespaces) throws SerializationException, IOException {
	Utilities.serializeContentsToFI(false, obj, fiSer, namespaces, propDescs, "http://namespace.raldevik.com/amf", "JaxrsChildEndpointVersion", IJaxrsChildEndpoint.class);
	}
	
	public void collectNamespaces(NamespaceGenerator namespaces) { collectNamespaces(this, namespaces); }
	
	/**
	 * Gathers namespaces from the descriptor table, which includes the amf-qualified operation
	 * element.
	 */
	public static void collectNamespaces(IJaxrsChildEndpoint obj, NamespaceGenerator namespaces) {
	Utilities.collectNamespaces(obj, namespaces, propDescs, "http://namespace.raldevik.com/amf", IJaxrsChildEndpoint.class);
	}
	
	public void deserializeContents(Deserializer deser, ChildIterator contents, Map attrMap, DeserializationContext dctx) throws DeserializationException { deserializeContents(this, deser, contents, attrMap, dctx); }
	
	/**
	 * A null attribute map becomes an empty one before the shared deserializer runs.
	 */
	public static void deserializeContents(IJaxrsChildEndpoint baseObj, Deserializer deser, ChildIterator contents, Map attrMap, DeserializationContext dctx) throws DeserializationException {
	if (attrMap == null) attrMap = Utilities.emptyMap();
	DeserializationUtilities.deserializeContents(baseObj, deser, contents, attrMap, dctx, propDescs, "http://namespace.raldevik.com/amf", "JaxrsChildEndpointVersion", null, IJaxrsChildEndpoint.class);
	}
	
	/**
	 * Nothing to finish; clone calls it after copyFrom so both creation paths end at this hook.
	 */
	public void deserializationComplete() throws DeserializationException { }
	
	/**
	 * The two-argument clone uses clone flag 1.
	 */
	public DataClass clone(Deserializer deser, Map attrMap) throws SerializationException { return clone(this, deser, attrMap, 1); }
	
	public DataClass clone(Deserializer deser, Map attrMap, int cloneFlags) throws SerializationException { return clone(this, deser, attrMap, cloneFlags); }
	
	public static IJaxrsChildEndpoint clone(IJaxrsChildEndpoint baseObj, Deserializer deser, Map attrMap, int cloneFlags) throws SerializationException {
	// With no deserializer the instance comes from Utilities.newInstance on baseObj; otherwise the
	// deserializer creates one for the interface class.
	IJaxrsChildEndpoint newObj = (IJaxrsChildEndpoint) (deser == null ? Utilities.newInstance(baseObj, attrMap) : deser.newInstance(IJaxrsChildEndpoint.class, attrMap));
	// Properties are copied before deserializationComplete so the hook sees a filled object.
	newObj.copyFrom(deser, attrMap, baseObj, cloneFlags);
	newObj.deserializationComplete();
	return newObj;
	}
	
	public void copyFrom(Deserializer deser, Map attrMap, IJaxrsChildEndpoint fromObj, int cloneFlags) throws SerializationException { copyFrom(this, deser, attrMap, fromObj, cloneFlags); }
	
	public static void copyFrom(IJaxrsChildEndpoint toObj, Deserializer deser, Map attrMap, IJaxrsChildEndpoint fromObj, int cloneFlags) throws SerializationException {
	// Utilities.copyFrom takes the source before the target, the reverse of this method's
	// parameter order.
	Utilities.copyFrom(fromObj, toObj, deser, propDescs, attrMap, cloneFlags, null, IJaxrsChildEndpoint.class);
	}
	
	/**
	 * The same interface constant is used when a fragment is serialized without a local tag name.
	 */
	public QName getSchemaType() { return IJaxrsChildEndpoint.s_schemaType; }
	
	
}
