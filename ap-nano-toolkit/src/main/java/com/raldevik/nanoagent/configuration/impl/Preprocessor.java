package com.raldevik.nanoagent.configuration.impl;

import com.raldevik.nanoagent.configuration.IPreprocessor;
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
 * Data class for a preprocessor entry with four properties: handlerClass, name, type (plain
 * strings) and preprocessorConfiguration (a DOM element). Property access by index, serialization,
 * deserialization, namespace collection and copying all use the propDescs table below.
 */
public class Preprocessor extends DataClassBase implements IPreprocessor {

	/**
	 * Constructor taking a values map.
	 */
	public Preprocessor (Map valuesMap) {
	}

	/**
	 * Default constructor.
	 */
	public Preprocessor () {

		// Delegates with an empty map, so both constructors go through the values-map form.
		this (Utilities.emptyMap());
	}

	public String getHandlerClass () {
		return _handlerClass;
	}

	public void setHandlerClass (String theHandlerClass) {
		_handlerClass = theHandlerClass;
	}

	private String _handlerClass;

	public String getName () {
		return _name;
	}

	public void setName (String theName) {
		_name = theName;
	}

	private String _name;

	/**
	 * Returns the stored DOM element itself, not a copy. Edits to it change this object's
	 * configuration and what is serialized.
	 */
	public Element getPreprocessorConfiguration () {
		return _preprocessorConfiguration;
	}

	/**
	 * Keeps a reference to the given element; null is accepted and clears the configuration.
	 */
	public void setPreprocessorConfiguration (Element thePreprocessorConfiguration) {
		_preprocessorConfiguration = thePreprocessorConfiguration;
	}

	private Element _preprocessorConfiguration;

	public String getType () {
		return _type;
	}

	public void setType (String theType) {
		_type = theType;
	}

	private String _type;

	/**
	 * Array order is not index order. preprocessorConfiguration comes first here but has index 2.
	 * The switch statements key on the index field, so a new descriptor needs a fresh index and a
	 * matching case in both getSOAProperty and setSOAProperty, wherever it sits in the array.
	 */
	private static SOAPropertyDescriptor[] propDescs = {
	    new SOAPropertyDescriptor(new QName(
	// URI of group this element belongs to
		    "http://namespace.raldevik.com/amf",
	// local name of this element
		    "preprocessorConfiguration"),
	// name of this data object property
		    "preprocessorConfiguration",
	// Java class for element
		    null,
		    22,
	// property index as used by getSOAProperty/setSOAProperty
		    2,
		    1,
	// tag name and namespace
		    "preprocessorConfiguration",
		    "http://namespace.raldevik.com/amf"),
	    new SOAPropertyDescriptor(new QName(
	// URI of group this element belongs to
		    null,
	// local name of this element
		    "handlerClass"),
	// name of this data object property
		    "handlerClass",
	// string
		    null, 8,
	// property index as used by getSOAProperty/setSOAProperty
		    0,
		    9,
	// tag name and namespace
		    "handlerClass",
		    null),
	    new SOAPropertyDescriptor(new QName(
	// URI of group this element belongs to
		    null,
	// local name of this element
		    "name"),
	// name of this data object property
		    "name",
	// string
		    null, 8,
	// property index as used by getSOAProperty/setSOAProperty
		    1,
		    9,
	// tag name and namespace
		    "name",
		    null),
	    new SOAPropertyDescriptor(new QName(
	// URI of group this element belongs to
		    null,
	// local name of this element
		    "type"),
	// name of this data object property
		    "type",
	// string
		    null, 8,
	// property index as used by getSOAProperty/setSOAProperty
		    3,
		    9,
	// tag name and namespace
		    "type",
		    null) };

	/**
	 * Get property value of the given type.
	 * 
	 * @param index
	 *          index of property
	 * @param descriptorClass
	 *          descriptor class to use when getting index
	 * @param forSDI
	 *          true if will be assigned to IData
	 * @return property value
	 */
	@Override
	public Object getSOAProperty (int index, Class descriptorClass, PropertyDataHolder pdh, boolean forSDI) {

		// Indices are only interpreted for IPreprocessor itself. Any other descriptor class,
		// including a subtype's, fails this identity comparison and is handled by DataClassBase.
		if (descriptorClass != IPreprocessor.class) {
			return super.getSOAProperty(index, descriptorClass, pdh, forSDI);
		}

		// Case labels 0–3 follow the alphabetical order of the property names, matching the index
		// field of each descriptor in propDescs.
		switch (index) {
			case 0:
				// handlerClass
				return getHandlerClass();
			case 1:
				// name
				return getName();
			case 2:
				// preprocessorConfiguration
				return getPreprocessorConfiguration();
			case 3:
				// type
				return getType();
			// An index with no case here is reported through Utilities.unknownProperty; if that
			// call returns, the caller gets null.
			default:
				Utilities.unknownProperty(index, descriptorClass);
				return null;
		}
	}

	/**
	 * Set a property value.
	 * 
	 * @param index
	 *          index of property to set
	 * @param descriptorClass
	 *          descriptor class to use when setting index
	 * @param value
	 *          new property value
	 * @param forSDI
	 *          true if value was from IData
	 */
	@Override
	public void setSOAProperty (int index, Class descriptorClass, PropertyDataHolder pdh, Object value, boolean forSDI) {

		if (descriptorClass != IPreprocessor.class) {
			super.setSOAProperty(index, descriptorClass, pdh, value, forSDI);
			return;
		}

		switch (index) {
			// The string properties cast the value to String, so a value of another type throws
			// ClassCastException. Null passes and clears the field.
			case 0:
				// handlerClass
				setHandlerClass((String) value);
				break;
			case 1:
				// name
				setName((String) value);
				break;
			// The value must be an org.w3c.dom.Element or null; it is stored as given.
			case 2:
				// preprocessorConfiguration
				setPreprocessorConfiguration((Element) value);
				break;
			case 3:
				// type
				setType((String) value);
				break;
			default:
				Utilities.unknownProperty(index, descriptorClass);
				break;
		}
	}

	/**
	 * Get property value as a SOA data object of the given type.
	 * 
	 * @param index
	 *          index of property
	 * @param descriptorClass
	 *          descriptor class to use when getting index
	 * @param forSDI
	 *          true if will be assigned to IData
	 * @return property value as SOA object
	 * @exception TypeNotFoundException
	 *              if type of value cannot be determined
	 */
	@Override
	public Object getSOAPropertyAsDataClass (int index, Class descriptorClass, PropertyDataHolder pdh, boolean forSDI) throws TypeNotFoundException {

		if (descriptorClass != IPreprocessor.class) {
			return super.getSOAPropertyAsDataClass(index, descriptorClass, pdh, forSDI);
		}

		// No property of a preprocessor is exposed as a data class, so every index for
		// IPreprocessor ends up in the unknown-property path.
		switch (index) {
			default:
				Utilities.unknownProperty(index, descriptorClass);
				return null;
		}
	}

	/**
	 * Set a property value to a SOA data object.
	 * 
	 * @param index
	 *          index of property to set
	 * @param descriptorClass
	 *          descriptor class to use when getting index
	 * @param value
	 *          new property value
	 * @param forSDI
	 *          true if value was from IData
	 */
	@Override
	public void setSOAPropertyAsDataClass (int index, Class descriptorClass, PropertyDataHolder pdh, Object value, boolean forSDI) {

		if (descriptorClass != IPreprocessor.class) {
			super.setSOAPropertyAsDataClass(index, descriptorClass, pdh, value, forSDI);
			return;
		}

		// As in getSOAPropertyAsDataClass, no index is accepted here for IPreprocessor.
		switch (index) {
			default:
				Utilities.unknownProperty(index, descriptorClass);
				break;
		}
	}

	/**
	 * Serialize the object as a fragment into a DOM tree with the requested tag name.
	 * 
	 * @param parent
	 *          parent node to add element to
	 * @param namespaces
	 *          generator registered for marshaling this object
	 * @param tagUri
	 *          URI of tag namespace
	 * @param tag
	 *          name of tag
	 * @return element representing the object
	 * @exception SerializationException
	 *              if tag name is invalid
	 */
	public Element serializeFragment (org.w3c.dom.Node parent, NamespaceGenerator namespaces, String tagUri, String tag) throws SerializationException {

		// A null tag leaves no element name to write, so this reports that the schema type has no
		// global element.
		if (tag == null) {
			Utilities.noGlobalElementForType(s_schemaType);
		}

		return Utilities.serializeFragment(this, parent, namespaces, tagUri, tag);
	}

	/**
	 * Serialize an object into its contents within an existing element.
	 * 
	 * @param element
	 *          element to serialize into
	 * @param namespaces
	 *          generator registered for marshaling this object
	 * @exception SerializationException
	 *              if serialization fails
	 */
	public void serializeContents (Element element, NamespaceGenerator namespaces) throws SerializationException {
		serializeContents(this, element, namespaces);
	}

	/**
	 * Serialize an object into its contents within an existing element.
	 * 
	 * @param object
	 *          object to serialize
	 * @param element
	 *          element to serialize into
	 * @param namespaces
	 *          generator registered for marshaling this object
	 * @exception SerializationException
	 *              if serialization fails
	 */
	public static void serializeContents (IPreprocessor object, Element element, NamespaceGenerator namespaces) throws SerializationException {
		// The namespace and the "PreprocessorVersion" name are the same values the string and
		// FastInfoset paths pass, so all three encodings write the same structure.
		Utilities.serializeContents(object, element, namespaces, propDescs, "http://namespace.raldevik.com/amf", "PreprocessorVersion", IPreprocessor.class);
	}

	/**
	 * Serialize the object to a given XML string builder.
	 * 
	 * @param xmlMaker
	 *          XML string builder
	 * @param namespaces
	 *          generator registered for marshaling this object
	 * @param tagUri
	 *          URI of tag namespace
	 * @param tag
	 *          tag name
	 * @param baseTag
	 *          base tag name
	 * @exception SerializationException
	 *              if serialization fails
	 */
	public void serializeFragmentToString (XMLCreator xmlMaker, NamespaceGenerator namespaces, String tagUri, String tag, String baseTag) throws SerializationException {

		if (tag == null) {
			Utilities.noGlobalElementForType(s_schemaType);
		}

		Utilities.serializeFragmentToString(this, xmlMaker, namespaces, tagUri, tag, baseTag);
	}

	public void serializeContentsToString (XMLCreator xmlMaker, NamespaceGenerator namespaces) throws SerializationException {
		serializeContentsToString(this, xmlMaker, namespaces);
	}

	public void serializeAttributesToString (XMLCreator xmlMaker, NamespaceGenerator namespaces) throws SerializationException {
		serializeAttributesToString(this, xmlMaker, namespaces);
	}

	public static void serializeAttributesToString (IPreprocessor object, XMLCreator xmlMaker, NamespaceGenerator namespaces) throws SerializationException {
		// The true flag selects the attribute pass of the shared helper. It must run before the
		// content pass on the same element.
		Utilities.serializeContentsToString(true, object, xmlMaker, namespaces, propDescs, "http://namespace.raldevik.com/amf", "PreprocessorVersion", IPreprocessor.class);
	}

	public static void serializeContentsToString (IPreprocessor object, XMLCreator xmlMaker, NamespaceGenerator namespaces) throws SerializationException {
		// The false flag selects the content pass, written after any attributes.
		Utilities.serializeContentsToString(false, object, xmlMaker, namespaces, propDescs, "http://namespace.raldevik.com/amf", "PreprocessorVersion", IPreprocessor.class);
	}

	// *******************************************************************************
	// *******************************************************************************
	// FastInfoset serialization methods
	// *******************************************************************************
	// *******************************************************************************

	/**
	 * Serialize the object as a fragment to a FastInfoset serializer with the requested tag name.
	 * 
	 * @param fiSerializer
	 *          FastInfoset serializer to write output to
	 * @param namespaces
	 *          generator registered for marshaling this object
	 * @param tagUri
	 *          URI of tag namespace
	 * @param tag
	 *          name of tag
	 * @param baseTag
	 *          base tag name
	 * @exception SerializationException
	 *              if tag name is invalid
	 */
	public void serializeFragmentToFI (FastInfosetSerializer fiSerializer, NamespaceGenerator namespaces, String tagUri, String tag, String baseTag) throws SerializationException, IOException {

		if (tag == null) {
			Utilities.noGlobalElementForType(s_schemaType);
		}

		Utilities.serializeFragmentToFI(this, fiSerializer, namespaces, tagUri, tag, baseTag);
	}

	/**
	 * Serialize an object into its contents.
	 * 
	 * @param fiSerializer
	 *          FastInfoset serializer to write output to
	 * @param namespaces
	 *          generator registered for marshaling this object
	 * @exception SerializationException
	 *              if serialization fails
	 */
	public void serializeContentsToFI (FastInfosetSerializer fiSerializer, NamespaceGenerator namespaces) throws SerializationException, IOException {
		serializeContentsToFI(this, fiSerializer, namespaces);
	}

	/**
	 * Serialize an object into its attributes, prior to calling serializeContentsToFI.
	 * 
	 * @param fiSerializer
	 *          FastInfoset serializer to write output to
	 * @param namespaces
	 *          generator registered for marshaling this object
	 * @exception SerializationException
	 *              if serialization fails
	 */
	public void serializeAttributesToFI (FastInfosetSerializer fiSerializer, NamespaceGenerator namespaces) throws SerializationException, IOException {
		serializeAttributesToFI(this, fiSerializer, namespaces);
	}

	/**
	 * Serialize an object into its attributes, prior to calling serializeContentsToFI.
	 * 
	 * @param object
	 *          object to serialize
	 * @param fiSerializer
	 *          FastInfoset serializer to write output to
	 * @param namespaces
	 *          generator registered for marshaling this object
	 * @exception SerializationException
	 *              if serialization fails
	 */
	public static void serializeAttributesToFI (IPreprocessor object, FastInfosetSerializer fiSerializer, NamespaceGenerator namespaces) throws SerializationException, IOException {
		// Attribute pass for FastInfoset. Call it before serializeContentsToFI, because attributes
		// cannot follow child content in the output stream.
		Utilities.serializeContentsToFI(true, object, fiSerializer, namespaces, propDescs, "http://namespace.raldevik.com/amf", "PreprocessorVersion", IPreprocessor.class);
	}

	/**
	 * Serialize an object into its contents.
	 * 
	 * @param object
	 *          object to serialize
	 * @param fiSerializer
	 *          FastInfoset serializer to write output to
	 * @param namespaces
	 *          generator registered for marshaling this object
	 * @exception SerializationException
	 *              if serialization fails
	 */
	public static void serializeContentsToFI (IPreprocessor object, FastInfosetSerializer fiSerializer, NamespaceGenerator namespaces) throws SerializationException, IOException {
		// Content pass for FastInfoset, using the same descriptor table and version name as the
		// DOM and string paths.
		Utilities.serializeContentsToFI(false, object, fiSerializer, namespaces, propDescs, "http://namespace.raldevik.com/amf", "PreprocessorVersion", IPreprocessor.class);
	}

	/**
	 * Collect all namespaces used by this object.
	 * 
	 * @param namespaces
	 *          registry to add namespaces to
	 */
	public void collectNamespaces (NamespaceGenerator namespaces) {
		collectNamespaces(this, namespaces);
	}

	/**
	 * Collect all namespaces used by an object.
	 * 
	 * @param object
	 *          object to gather namespaces from
	 * @param namespaces
	 *          registry to add namespaces to
	 */
	public static void collectNamespaces (IPreprocessor object, NamespaceGenerator namespaces) {
		// Walks the same descriptors as serialization, so the amf namespace used by
		// preprocessorConfiguration is registered ahead of writing.
		Utilities.collectNamespaces(object, namespaces, propDescs, "http://namespace.raldevik.com/amf", IPreprocessor.class);
	}

	/**
	 * Deserialize the contents of an element onto this object.
	 * 
	 * @param deserializer
	 *          deserializer used when deserializing
	 * @param children
	 *          children to deserialize on to this object
	 * @param valuesMap
	 *          field values already present
	 * @param dctx
	 *          deserialization context
	 * @exception DeserializationException
	 *              if element is invalid
	 */
	public void deserializeContents (Deserializer deserializer, ChildIterator children, Map valuesMap, DeserializationContext dctx) throws DeserializationException {
		deserializeContents(this, deserializer, children, valuesMap, dctx);
	}

	/**
	 * Deserialize the contents of an element onto a Preprocessor.
	 * 
	 * @param object
	 *          object representing the element to deserialize
	 * @param deserializer
	 *          deserializer used when deserializing
	 * @param children
	 *          children to deserialize on to this object
	 * @param valuesMap
	 *          field values already present
	 * @param dctx
	 *          deserialization context
	 * @exception DeserializationException
	 *              if element is invalid
	 */
	public static void deserializeContents (IPreprocessor object, Deserializer deserializer, ChildIterator children, Map valuesMap, DeserializationContext dctx) throws DeserializationException {

		// A null map is replaced with an empty one so the shared deserializer never receives null.
		if (valuesMap == null) {
			valuesMap = Utilities.emptyMap();
		}

		DeserializationUtilities.deserializeContents(object, deserializer, children, valuesMap, dctx, propDescs, "http://namespace.raldevik.com/amf", "PreprocessorVersion", null, IPreprocessor.class);
	}

	/**
	 * Called when deserialization is complete on this object.
	 */
	public void deserializationComplete () throws DeserializationException {
	}

	/**
	 * Create a deep clone of this object.
	 * 
	 * @param deserializer
	 *          deserializer to create the clone with, or null
	 * @param valuesMap
	 *          values map of previously instantiated objects
	 * @return clone - cloned object
	 */
	public DataClass clone (Deserializer deserializer, Map valuesMap) throws SerializationException {
		// Clones with a fixed persistence state of 1; use the four-argument overload to choose
		// another state.
		return clone(this, deserializer, valuesMap, 1);
	}

	/**
	 * Create a deep clone of this object.
	 * 
	 * @param deserializer
	 *          deserializer to create the clone with, or null
	 * @param valuesMap
	 *          values map of previously instantiated objects
	 * @param clonePersistenceState
	 *          persistence state to clone into
	 * @return clone - cloned object
	 */
	public DataClass clone (Deserializer deserializer, Map valuesMap, int clonePersistenceState) throws SerializationException {
		return clone(this, deserializer, valuesMap, clonePersistenceState);
	}

	/**
	 * Create a deep clone of an object.
	 * 
	 * @param object
	 *          object to clone
	 * @param deserializer
	 *          deserializer to create the clone with, or null
	 * @param valuesMap
	 *          values map of previously instantiated objects
	 * @param clonePersistenceState
	 *          persistence state to clone into
	 * @return clone - cloned object
	 */
	public static IPreprocessor clone (IPreprocessor object, Deserializer deserializer, Map valuesMap, int clonePersistenceState) throws SerializationException {
		// When no deserializer is given, the instance is created from the source object itself;
		// otherwise the deserializer chooses the implementation registered for IPreprocessor.
		IPreprocessor newObj = (IPreprocessor) (deserializer == null ? Utilities.newInstance(object, valuesMap) : deserializer.newInstance(IPreprocessor.class, valuesMap));
		// Properties are copied after construction, sharing valuesMap so that objects already
		// cloned are reused rather than cloned again.
		newObj.copyFrom(deserializer, valuesMap, object, clonePersistenceState);
		// Runs the same completion hook a deserialized object gets, so a clone and a parsed
		// instance finish in the same state.
		newObj.deserializationComplete();
		return newObj;
	}

	/**
	 * Copy from another object of the same type.
	 * 
	 * @param deserializer
	 *          deserializer to use
	 * @param valuesMap
	 *          values map of previously instantiated objects
	 * @param sourceObj
	 *          object to clone from
	 * @param clonePersistenceState
	 *          persistence state to clone into
	 */
	public void copyFrom (Deserializer deserializer, Map valuesMap, final IPreprocessor sourceObj, int clonePersistenceState) throws SerializationException {
		copyFrom(this, deserializer, valuesMap, sourceObj, clonePersistenceState);
	}

	/**
	 * Copy an object's properties to another object of the same type.
	 * 
	 * @param objectToCopyInto
	 *          object to copy onto
	 * @param deserializer
	 *          deserializer to use
	 * @param valuesMap
	 *          values map of previously instantiated objects
	 * @param sourceObject
	 *          object to clone from
	 * @param clonePersistenceState
	 *          persistence state to clone into
	 */
	public static void copyFrom (IPreprocessor objectToCopyInto, Deserializer deserializer, Map valuesMap, final IPreprocessor sourceObject, int clonePersistenceState) throws SerializationException {
		// The utility takes the source first and the target second, the reverse of this method's
		// parameter order.
		Utilities.copyFrom(sourceObject, objectToCopyInto, deserializer, propDescs, valuesMap, clonePersistenceState, null, IPreprocessor.class);
	}

	/**
	 * Get the schema type of this object.
	 * 
	 * @return schema type
	 */
	public QName getSchemaType () {
		// The same QName is used when a null tag is reported during serialization.
		return s_schemaType;
	}

}
