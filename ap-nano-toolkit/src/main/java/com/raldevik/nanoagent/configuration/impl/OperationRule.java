/*
 * Holds one operation rule as a data bean: a string of excluded directories and three TypedList
 * properties (param groups, partition-by params and secure params), wired into the SOA
 * serialization framework. Each property has an integer id that the get/set switches share with
 * the static propDescs table, so the generic Utilities and DeserializationUtilities routines can
 * read and write fields by id. DOM, string and Fast Infoset output, namespace collection,
 * deserialization and copying all hand Utilities or DeserializationUtilities the same propDescs,
 * amf namespace and "OperationRuleVersion" name. Cloning creates a fresh instance, fills it
 * through copyFrom and only then calls deserializationComplete.
 */
package com.raldevik.nanoagent.configuration.impl;

import com.raldevik.nanoagent.configuration.IOperationRule;
import com.raldevik.nanoagent.configuration.IParam;
import com.raldevik.nanoagent.configuration.IParamGroup;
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
 * Generated code for a java data bean (IOperationRule).
 */

/* generated */
public class OperationRule extends DataClassBase implements com.raldevik.nanoagent.configuration.IOperationRule {
/* generated */
	public OperationRule(Map valuesMap) {
		//nothing;
	}

/* generated */
	public OperationRule() {
		// The map goes to the one-argument constructor, which ignores it, so both constructors
		// leave every field null until a setter or the deserializer fills it.
		this(Utilities.emptyMap());
	}

/* generated */
	private String _excludeDirectories;

/* generated */
	private TypedList _paramGroup;

/* generated */
	private TypedList _partitionByParam;

/* generated */
	private TypedList _secureParam;

/**
 * Access to excludeDirectories.
 */
/* generated */
	public String getExcludeDirectories() {
		return _excludeDirectories;
	}

/**
 * Set the value of excludeDirectories.
 */
/* generated */
	public void setExcludeDirectories(String theExcludeDirectories) {
		// Stored as given with no check, so null or an empty string is kept as is.
		_excludeDirectories = theExcludeDirectories;
	}

/**
 * Access to paramGroup.
 */
/* generated */
	public TypedList getParamGroup() {
		return _paramGroup;
	}

/**
 * Set the value of paramGroup.
 */
/* generated */
	public void setParamGroup(TypedList theParamGroup) {
		// Only the list reference is stored, so later changes to the caller's list show through
		// getParamGroup.
		_paramGroup = theParamGroup;
	}

/**
 * Access to partitionByParam.
 */
/* generated */
	public TypedList getPartitionByParam() {
		return _partitionByParam;
	}

/**
 * Set the value of partitionByParam.
 */
/* generated */
	public void setPartitionByParam(TypedList thePartitionByParam) {
		_partitionByParam = thePartitionByParam;
	}

/**
 * Access to secureParam.
 */
/* generated */
	public TypedList getSecureParam() {
		return _secureParam;
	}

/**
 * Set the value of secureParam.
 */
/* generated */
	public void setSecureParam(TypedList theSecureParam) {
		_secureParam = theSecureParam;
	}

/* generated */
	private static SOAPropertyDescriptor[] propDescs = new SOAPropertyDescriptor[]{
			new SOAPropertyDescriptor(new QName("http://namespace.raldevik.com/amf", "paramGroup"),
			                          "paramGroup", IParamGroup.class,
			                          20, 1, 4,
			                          "paramGroup", "http://namespace.raldevik.com/amf"),
					new SOAPropertyDescriptor(new QName("http://namespace.raldevik.com/amf", "partitionByParam"),
			                          "partitionByParam", IParam.class,
			                          20, 2, 4,
			                          "partitionByParam", "http://namespace.raldevik.com/amf"),
					new SOAPropertyDescriptor(new QName("http://namespace.raldevik.com/amf", "secureParam"),
			                          "secureParam", IParam.class,
			                          20, 3, 4,
			                          "secureParam", "http://namespace.raldevik.com/amf"),
					new SOAPropertyDescriptor(new QName(null, "excludeDirectories"),
			                          "excludeDirectories", null,
			                          8, 0, 9,
			                          "excludeDirectories", null),
	};

/* generated */
	public Object getSOAProperty(int propertyId, Class fromInterface,
	                             PropertyDataHolder holder, boolean forSDO) {
		// The test compares Class references, so only exactly IOperationRule.class is answered
		// here; ids asked for under any other interface, subinterfaces included, go to
		// DataClassBase.
		if (fromInterface != IOperationRule.class) {
			return super.getSOAProperty(propertyId, fromInterface, holder, forSDO);
		}
		// These ids match the second numeric argument of each propDescs entry: 0
		// excludeDirectories, 1 paramGroup, 2 partitionByParam, 3 secureParam; renumbering one
		// side without the other would route values to the wrong field.
		switch (propertyId) {
			case 0: {
				return getExcludeDirectories();
			}
			case 1: {
				return getParamGroup();
			}
			case 2: {
				return getPartitionByParam();
			}
			case 3: {
				return getSecureParam();
			}
			default: {
				// Any id outside 0 to 3 lands here; the trailing return is reached only if
				// unknownProperty returns normally.
				Utilities.unknownProperty(propertyId, fromInterface);
			}
		}
		return null; // never happens
	}

/* generated */
	public void setSOAProperty(int propertyId, Class fromInterface,
	                           PropertyDataHolder holder, Object value,
	                           boolean forUnmarshal) {
		if (fromInterface != IOperationRule.class) {
			super.setSOAProperty(propertyId, fromInterface, holder, value, forUnmarshal);
			return;
		}
		// The same id-to-field mapping as getSOAProperty must hold here, or a value read by id
		// would be written back to another field.
		switch (propertyId) {
			case 0: {
				// A value of the wrong type fails the cast with ClassCastException before the
				// field changes; null passes the cast and clears the field.
				setExcludeDirectories((String)value);
				break;
			}
			case 1: {
				setParamGroup((TypedList)value);
				break;
			}
			case 2: {
				setPartitionByParam((TypedList)value);
				break;
			}
			case 3: {
				setSecureParam((TypedList)value);
				break;
			}
			default: {
				Utilities.unknownProperty(propertyId, fromInterface);
			}
		}
	}

/* generated */
	public Object getSOAPropertyAsDataClass(int propertyId, Class fromInterface,
	                                        PropertyDataHolder holder,
	                                        boolean createHolders)
			throws TypeNotFoundException {
		if (fromInterface != IOperationRule.class) {
			return super.getSOAPropertyAsDataClass(propertyId, fromInterface, holder,
			                                       createHolders);
		}
		// No case exists, so for IOperationRule every id, 0 to 3 included, ends in
		// unknownProperty; none of these properties is served through this data-class path.
		switch (propertyId) {
			default: {
				Utilities.unknownProperty(propertyId, fromInterface);
			}
		}
		return null; // never happens
	}

/* generated */
	public void setSOAPropertyAsDataClass(int propertyId, Class fromInterface,
	                                      PropertyDataHolder holder, Object value,
	                                      boolean forUnmarhsal) {
		if (fromInterface != IOperationRule.class) {
			super.setSOAPropertyAsDataClass(propertyId, fromInterface, holder, value,
			                                forUnmarhsal);
			return;
		}
		// Mirrors the getter above: no id is handled here for this interface.
		switch (propertyId) {
			default: {
				Utilities.unknownProperty(propertyId, fromInterface);
			}
		}
	}

/* generated */
	public Element serializeFragment(Node parent, NamespaceGenerator ng,
	                                 String tagNamespace, String tagName)
			throws SerializationException {

		// Make sure they give us the tag to use
		if (tagName==null) {
			// A null tag name is reported through noGlobalElementForType with this type's schema
			// QName; if that call returns, the null tag is still passed on below.
			Utilities.noGlobalElementForType(IOperationRule.s_schemaType);
		}
		// Element creation and property output are handed to Utilities with this object as the
		// source.
		return Utilities.serializeFragment(this, parent, ng, tagNamespace, tagName);
	}

/* generated */
	public void serializeContents(Element parent, NamespaceGenerator ng)
			throws SerializationException {
		// The instance method forwards to the static form, which takes any IOperationRule rather
		// than only this class.
		serializeContents(this, parent, ng);
	}

/* generated */
	public static void serializeContents(IOperationRule obj, Element parent,
	                                     NamespaceGenerator ng)
			throws SerializationException {
		// deserializeContents passes the same table, namespace and version name, so reading and
		// writing stay in step only while these arguments agree.
		Utilities.serializeContents(obj, parent, ng, propDescs, "http://namespace.raldevik.com/amf", "OperationRuleVersion", IOperationRule.class);
	}

/* generated */
	public void serializeFragmentToString(XMLCreator xc, NamespaceGenerator ng,
	                                      String tagNamespace, String tagName,
	                                      String runtimeTypeTag)
			throws SerializationException {

		// Make sure they give us the tag to use
		if (tagName==null) {
			Utilities.noGlobalElementForType(IOperationRule.s_schemaType);
		}
		// Same null-tag check as serializeFragment, then string output goes through XMLCreator,
		// with runtimeTypeTag passed through unchanged.
		Utilities.serializeFragmentToString(this, xc, ng, tagNamespace, tagName,
		                                    runtimeTypeTag);
	}

/* generated */
	public void serializeContentsToString(XMLCreator xc, NamespaceGenerator ng)
			throws SerializationException {
		serializeContentsToString(this, xc, ng);
	}

/* generated */
	public void serializeAttributesToString(XMLCreator xc, NamespaceGenerator ng)
			throws SerializationException {
		serializeAttributesToString(this, xc, ng);
	}

/* generated */
	public static void serializeAttributesToString(IOperationRule obj,
	                                               XMLCreator xc,
	                                               NamespaceGenerator ng)
			throws SerializationException {
		// The leading true is the only argument that differs from serializeContentsToString, which
		// passes false.
		Utilities.serializeContentsToString(true, obj, xc, ng, propDescs, "http://namespace.raldevik.com/amf", "OperationRuleVersion", IOperationRule.class);
	}

/* generated */
	public static void serializeContentsToString(IOperationRule obj,
	                                             XMLCreator xc,
	                                             NamespaceGenerator ng)
			throws SerializationException {
		Utilities.serializeContentsToString(false, obj, xc, ng, propDescs, "http://namespace.raldevik.com/amf", "OperationRuleVersion", IOperationRule.class);
	}

/* generated */
	public void serializeFragmentToFI(FastInfosetSerializer fiss,
	                                  NamespaceGenerator ng, String tagNamespace,
	                                  String tagName, String runtimeTypeTag)
			throws SerializationException, IOException {

		// Make sure they give us the tag to use
		if (tagName==null) {
			Utilities.noGlobalElementForType(IOperationRule.s_schemaType);
		}
		// Fast Infoset counterpart of serializeFragmentToString, with the same null-tag check
		// before it.
		Utilities.serializeFragmentToFI(this, fiss, ng, tagNamespace, tagName,
		                                runtimeTypeTag);
	}

/* generated */
	public void serializeContentsToFI(FastInfosetSerializer fiss,
	                                  NamespaceGenerator ng)
			throws SerializationException, IOException {
		serializeContentsToFI(this, fiss, ng);
	}

/* generated */
	public void serializeAttributesToFI(FastInfosetSerializer fiss,
	                                    NamespaceGenerator ng)
			throws SerializationException, IOException {
		serializeAttributesToFI(this, fiss, ng);
	}

/* generated */
	public static void serializeAttributesToFI(IOperationRule obj,
	                                           FastInfosetSerializer fiss,
	                                           NamespaceGenerator ng)
			throws SerializationException, IOException {
		// As with the string variants, true here and false in serializeContentsToFI is the only
		// difference between the two calls.
		Utilities.serializeContentsToFI(true, obj, fiss, ng, propDescs, "http://namespace.raldevik.com/amf", "OperationRuleVersion", IOperationRule.class);
	}

/* generated */
	public static void serializeContentsToFI(IOperationRule obj,
	                                         FastInfosetSerializer fiss,
	                                         NamespaceGenerator ng)
			throws SerializationException, IOException {
		Utilities.serializeContentsToFI(false, obj, fiss, ng, propDescs, "http://namespace.raldevik.com/amf", "OperationRuleVersion", IOperationRule.class);
	}

/* generated */
	public void collectNamespaces(NamespaceGenerator ng) {
		collectNamespaces(this, ng);
	}

/* generated */
	public static void collectNamespaces(IOperationRule obj,
	                                     NamespaceGenerator ng) {
		// Namespace gathering uses the same descriptor table and amf namespace as the serializers.
		Utilities.collectNamespaces(obj, ng, propDescs, "http://namespace.raldevik.com/amf", IOperationRule.class);
	}

/* generated */
	public void deserializeContents(Deserializer ds, ChildIterator kids,
	                                Map specificVersion,
	                                DeserializationContext ctx)
			throws DeserializationException {
		deserializeContents(this, ds, kids, specificVersion, ctx);
	}

/* generated */
	public static void deserializeContents(IOperationRule result, Deserializer ds,
	                                       ChildIterator kids,
	                                       Map specificVersion,
	                                       DeserializationContext ctx)
			throws DeserializationException {
		// Callers may pass null for specificVersion; it is swapped for an empty map before
		// delegating, so the shared routine always receives a map.
		if (specificVersion==null) specificVersion = Utilities.emptyMap();
		DeserializationUtilities.deserializeContents(
				result, ds, kids, specificVersion, ctx, propDescs,
				"http://namespace.raldevik.com/amf", "OperationRuleVersion", null,
				IOperationRule.class);
	}

/* generated */
	public void deserializationComplete()throws DeserializationException {
		// Empty by default
	}

/* generated */
	public DataClass clone(Deserializer ds, Map specificVersion)
			throws SerializationException {
		// The two-argument form fixes clonePersistenceState at 1 and otherwise behaves like the
		// three-argument clone.
		return (com.raldevik.util.soa.utils.DataClass) clone(this, ds,
		                                                       specificVersion,
		                                                       1);
	}

/* generated */
	public DataClass clone(Deserializer ds, Map specificVersion,
	                       int clonePersistenceState)
			throws SerializationException {
		return (com.raldevik.util.soa.utils.DataClass) clone(this, ds,
		                                                       specificVersion,
		                                                       clonePersistenceState);
	}

/* generated */
	public static IOperationRule clone(IOperationRule old, Deserializer ds,
	                                   Map specificVersion,
	                                   int clonePersistenceState)
			throws SerializationException {
		// With no Deserializer the copy is created from old through Utilities.newInstance; with
		// one, the Deserializer creates it by interface, so it picks the implementing class.
		IOperationRule res = (com.raldevik.nanoagent.configuration.IOperationRule)
				(ds==null ? Utilities.newInstance(old, specificVersion) :
				 ds.newInstance(IOperationRule.class, specificVersion));
		// Properties are copied first so that deserializationComplete runs on a fully populated
		// object, the same order a parse would follow.
		res.copyFrom(ds, specificVersion, old, clonePersistenceState);
		res.deserializationComplete();
		return res;
	}

/* generated */
	public void copyFrom(Deserializer ds, Map specificVersion, IOperationRule src,
	                     int clonePersistenceState)
			throws SerializationException {
		copyFrom(this, ds, specificVersion, src, clonePersistenceState);
	}

/* generated */
	public static void copyFrom(IOperationRule dest, Deserializer ds,
	                            Map specificVersion, IOperationRule src,
	                            int clonePersistenceState)
			throws SerializationException {
		// Utilities.copyFrom receives src first and dest second, the reverse of this method's
		// parameter order.
		Utilities.copyFrom(src, dest, ds, propDescs, specificVersion,
		                   clonePersistenceState, null, IOperationRule.class);
	}

/* generated */
	public QName getSchemaType() {
		// Returns the interface's schema-type constant, the same QName reported by the missing-tag
		// checks.
		return IOperationRule.s_schemaType;
	}
}
