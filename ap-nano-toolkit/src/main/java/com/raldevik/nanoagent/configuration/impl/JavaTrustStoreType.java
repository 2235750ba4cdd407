/*
 * Holds four string settings (trust store content, location, password and type) and connects them
 * to the shared data-class helpers for DOM, string and Fast Infoset serialization,
 * deserialization, namespace collection and cloning. Generic callers reach the fields by numeric
 * property ID through getSOAProperty and setSOAProperty, while the Utilities and
 * DeserializationUtilities helpers are handed the static propDescs table describing the same
 * properties. Each instance method forwards to a static twin that takes an IJavaTrustStoreType, so
 * that logic works on any implementation of the interface. A password passes through
 * EncryptionEngine.decrypt whenever it is set through setPassword, including writes by property
 * ID.
 */
package com.raldevik.nanoagent.configuration.impl;

import com.raldevik.nanoagent.configuration.IJavaTrustStoreType;
import com.raldevik.util.fastinfoset.FastInfosetSerializer;
import com.raldevik.util.security.EncryptionEngine;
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
 * The property IDs in propDescs and in both switch statements must agree, so adding a property
 * needs a field with getter and setter, a descriptor and a case in each switch.
 */
public class JavaTrustStoreType extends DataClassBase implements IJavaTrustStoreType
{
	public JavaTrustStoreType (Map valuesMap) {}
	
	/**
	 * Delegates with an empty map, so both constructors share one path and every field stays null
	 * until a setter or deserialization fills it.
	 */
	public JavaTrustStoreType () { this(Utilities.<String,Object>emptyMap()); }
	
	public String getTrustStoreContent() { return _trustStoreContent; }
	
	public void setTrustStoreContent(String theTrustStoreContent) { _trustStoreContent = theTrustStoreContent; }
	
	private String _trustStoreContent;
	public String getLocation() { return _location; }
	
	public void setLocation(String theLocation) { _location = theLocation; }
	
	private String _location;
	public String getPassword() { return _password; }
	
	/**
	 * Stores the result of EncryptionEngine.decrypt rather than the argument itself, so
	 * getPassword returns what decrypt produced, never the string passed in.
	 */
	public void setPassword(String thePassword) { _password = EncryptionEngine.decrypt(thePassword); }
	
	/**
	 * Only setPassword assigns this field, so it always holds decrypt output or null from
	 * construction.
	 */
	private String _password;
	public String getType() { return _type; }
	
	public void setType(String theType) { _type = theType; }
	
	private String _type;
	/**
	 * The fifth constructor argument lines up with the switch cases below: TrustStoreContent 0,
	 * location 1, password 2, type 3; the array order differs from that ID order. All four use an
	 * unqualified QName with a null namespace.
	 */
	private static SOAPropertyDescriptor[] propDescs = {
	new SOAPropertyDescriptor(new QName(null, "location"), "location", null, 8, 1, 9, "location", null),
	new SOAPropertyDescriptor(new QName(null, "TrustStoreContent"), "trustStoreContent", null, 8, 0, 9, "TrustStoreContent", null),
	new SOAPropertyDescriptor(new QName(null, "type"), "type", null, 8, 3, 9, "type", null),
	new SOAPropertyDescriptor(new QName(null, "password"), "password", null, 8, 2, 137, "password", null)
	};
	/**
	 * Reads a property by the IDs listed in propDescs; the sdo check keeps IDs from other
	 * interfaces out of this switch.
	 */
	public Object getSOAProperty(int propertyID, Class sdo, PropertyDataHolder propData, boolean asDataClass) {
	// A request for any other interface class goes to DataClassBase unchanged.
	if (sdo != IJavaTrustStoreType.class) return super.getSOAProperty(propertyID, sdo, propData, asDataClass);
	switch (propertyID) {
	case 0: return getTrustStoreContent();
	case 1: return getLocation();
	case 2: return getPassword();
	case 3: return getType();
	// For an ID outside 0 to 3, Utilities.unknownProperty is called, and null is returned if that
	// call returns.
	default: Utilities.unknownProperty(propertyID, sdo); return null;
	}
	}
	
	/**
	 * Each case casts newValue to String, so a value of another type raises ClassCastException; ID
	 * 2 goes through setPassword and therefore through decrypt.
	 */
	public void setSOAProperty(int propertyID, Class sdo, PropertyDataHolder propData, Object newValue, boolean asDataClass) {
	if (sdo != IJavaTrustStoreType.class) {super.setSOAProperty(propertyID, sdo, propData, newValue, asDataClass);return;}
	switch (propertyID) {
	case 0: setTrustStoreContent((String) newValue); break;
	case 1: setLocation((String) newValue); break;
	case 2: setPassword((String) newValue); break;
	case 3: setType((String) newValue); break;
	default: Utilities.unknownProperty(propertyID, sdo);break;
	}
	}
	
	/**
	 * No case exists for this interface, so every ID asked of it here ends in
	 * Utilities.unknownProperty.
	 */
	public Object getSOAPropertyAsDataClass(int propertyID, Class sdo, PropertyDataHolder propData, boolean asDataClass) throws TypeNotFoundException {
	if (sdo != IJavaTrustStoreType.class) return super.getSOAPropertyAsDataClass(propertyID, sdo, propData, asDataClass);
	switch (propertyID) {
	default: Utilities.unknownProperty(propertyID, sdo); return null;
	}
	}
	
	/**
	 * Likewise has no case, so a write for this interface only reaches Utilities.unknownProperty.
	 */
	public void setSOAPropertyAsDataClass(int propertyID, Class sdo, PropertyDataHolder propData, Object newValue, boolean asDataClass) {
	if (sdo != IJavaTrustStoreType.class) {super.setSOAPropertyAsDataClass(propertyID, sdo, propData, newValue, asDataClass);return;}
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
	 * Passes the descriptor table, the amf namespace and the JavaTrustStoreTypeVersion name to the
	 * shared serializer, which works from these rather than from the fields directly.
	 */
	public static void serializeContents(IJavaTrustStoreType obj, Element parentNode, NamespaceGenerator namespaces) throws SerializationException {
	Utilities.serializeContents(obj, parentNode, namespaces, propDescs, "http://namespace.raldevik.com/amf", "JavaTrustStoreTypeVersion", IJavaTrustStoreType.class);
	}
	
	public void serializeFragmentToString(XMLCreator buffer, NamespaceGenerator namespaces, String tagNameURI, String tagNameLocal, String typeOfType) throws SerializationException {
	if (tagNameLocal == null) Utilities.noGlobalElementForType(s_schemaType);
	Utilities.serializeFragmentToString(this, buffer, namespaces, tagNameURI, tagNameLocal, typeOfType);
	}
	
	public void serializeContentsToString(XMLCreator buffer, NamespaceGenerator namespaces) throws SerializationException { serializeContentsToString(this, buffer, namespaces); }
	
	public void serializeAttributesToString(XMLCreator buffer, NamespaceGenerator namespaces) throws SerializationException { serializeAttributesToString(this, buffer, namespaces); }
	
	/**
	 * Same helper as serializeContentsToString; the leading true selects the attribute pass, false
	 * the content pass.
	 */
	public static void serializeAttributesToString(IJavaTrustStoreType obj, XMLCreator buffer, NamespaceGenerator namespaces) throws SerializationException {
	Utilities.serializeContentsToString(true, obj, buffer, namespaces, propDescs, "http://namespace.raldevik.com/amf", "JavaTrustStoreTypeVersion", IJavaTrustStoreType.class);
	}
	
	public static void serializeContentsToString(IJavaTrustStoreType obj, XMLCreator buffer, NamespaceGenerator namespaces) throws SerializationException {
	Utilities.serializeContentsToString(false, obj, buffer, namespaces, propDescs, "http://namespace.raldevik.com/amf", "JavaTrustStoreTypeVersion", IJavaTrustStoreType.class);
	}
	
	public void serializeFragmentToFI(FastInfosetSerializer fiSer, NamespaceGenerator namespaces, String tagNameURI, String tagNameLocal, String typeOfType) throws SerializationException, IOException {
	if (tagNameLocal == null) Utilities.noGlobalElementForType(s_schemaType);
	Utilities.serializeFragmentToFI(this, fiSer, namespaces, tagNameURI, tagNameLocal, typeOfType);
	}
	
	public void serializeContentsToFI(FastInfosetSerializer fiSer, NamespaceGenerator namespaces) throws SerializationException, IOException { serializeContentsToFI(this, fiSer, namespaces); }
	
	public void serializeAttributesToFI(FastInfosetSerializer fiSer, NamespaceGenerator namespaces) throws SerializationException, IOException { serializeAttributesToFI(this, fiSer, namespaces); }
	
	/**
	 * The Fast Infoset pair follows the same scheme: true for attributes, false for contents.
	 */
	public static void serializeAttributesToFI(IJavaTrustStoreType obj, FastInfosetSerializer fiSer, NamespaceGenerator namespaces) throws SerializationException, IOException {
	Utilities.serializeContentsToFI(true, obj, fiSer, namespaces, propDescs, "http://namespace.raldevik.com/amf", "JavaTrustStoreTypeVersion", IJavaTrustStoreType.class);
	}
	
	public static void serializeContentsToFI(IJavaTrustStoreType obj, FastInfosetSerializer fiSer, NamespaceGenerator namespaces) throws SerializationException, IOException {
	Utilities.serializeContentsToFI(false, obj, fiSer, namespaces, propDescs, "http://namespace.raldevik.com/amf", "JavaTrustStoreTypeVersion", IJavaTrustStoreType.class);
	}
	
	public void collectNamespaces(NamespaceGenerator namespaces) { collectNamespaces(this, namespaces); }
	
	public static void collectNamespaces(IJavaTrustStoreType obj, NamespaceGenerator namespaces) {
	Utilities.collectNamespaces(obj, namespaces, propDescs, "http://namespace.raldevik.com/amf", IJavaTrustStoreType.class);
	}
	
	public void deserializeContents(Deserializer deser, ChildIterator contents, Map attrMap, DeserializationContext dctx) throws DeserializationException { deserializeContents(this, deser, contents, attrMap, dctx); }
	
	/**
	 * Replaces a null attribute map with an empty one so the shared deserializer always gets a
	 * map.
	 */
	public static void deserializeContents(IJavaTrustStoreType baseObj, Deserializer deser, ChildIterator contents, Map attrMap, DeserializationContext dctx) throws DeserializationException {
	if (attrMap == null) attrMap = Utilities.emptyMap();
	DeserializationUtilities.deserializeContents(baseObj, deser, contents, attrMap, dctx, propDescs, "http://namespace.raldevik.com/amf", "JavaTrustStoreTypeVersion", null, IJavaTrustStoreType.class);
	}
	
	/**
	 * Nothing to finish here; clone still calls it after copyFrom, so code added later runs both
	 * after parsing and after copying.
	 */
	public void deserializationComplete() throws DeserializationException { }
	
	/**
	 * The two-argument clone uses clone flag 1.
	 */
	public DataClass clone(Deserializer deser, Map attrMap) throws SerializationException { return clone(this, deser, attrMap, 1); }
	
	public DataClass clone(Deserializer deser, Map attrMap, int cloneFlags) throws SerializationException { return clone(this, deser, attrMap, cloneFlags); }
	
	public static IJavaTrustStoreType clone(IJavaTrustStoreType baseObj, Deserializer deser, Map attrMap, int cloneFlags) throws SerializationException {
	// Without a deserializer, Utilities.newInstance builds from baseObj; otherwise the
	// deserializer creates an instance for the interface class.
	IJavaTrustStoreType newObj = (IJavaTrustStoreType) (deser == null ? Utilities.newInstance(baseObj, attrMap) : deser.newInstance(IJavaTrustStoreType.class, attrMap));
	// Copy first, then deserializationComplete, so the new object is finished only once all
	// properties are in place.
	newObj.copyFrom(deser, attrMap, baseObj, cloneFlags);
	newObj.deserializationComplete();
	return newObj;
	}
	
	public void copyFrom(Deserializer deser, Map attrMap, IJavaTrustStoreType fromObj, int cloneFlags) throws SerializationException { copyFrom(this, deser, attrMap, fromObj, cloneFlags); }
	
	public static void copyFrom(IJavaTrustStoreType toObj, Deserializer deser, Map attrMap, IJavaTrustStoreType fromObj, int cloneFlags) throws SerializationException {
	// Note the order: Utilities.copyFrom takes the source first and the target second, the reverse
	// of this method's parameters.
	Utilities.copyFrom(fromObj, toObj, deser, propDescs, attrMap, cloneFlags, null, IJavaTrustStoreType.class);
	}
	
	/**
	 * The same interface constant is used when a fragment is serialized without a local tag name.
	 */
	public QName getSchemaType() { return IJavaTrustStoreType.s_schemaType; }
	
	
}
