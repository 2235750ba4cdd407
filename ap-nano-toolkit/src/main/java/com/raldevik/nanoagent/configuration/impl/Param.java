/*
 * Holds a single parameter that has only a string name and exposes it to the SOA serialization
 * framework as property id 0. The one-entry propDescs table ties that id to the "name" QName with
 * a null namespace; DOM, string and Fast Infoset serialization, namespace collection,
 * deserialization and copying all hand this table, the amf namespace and the "ParamVersion" name
 * to Utilities or DeserializationUtilities. OperationRule's partitionByParam and secureParam
 * descriptors name IParam as their element type. clone builds a new IParam, copies into it through
 * copyFrom and only then calls deserializationComplete.
 */
package com.raldevik.nanoagent.configuration.impl;

import com.raldevik.nanoagent.configuration.IParam;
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
 * Generated code for a java data bean (IParam).
 */

/* generated */
public class Param extends DataClassBase implements com.raldevik.nanoagent.configuration.IParam {
/* generated */
	public Param(Map valuesMap) {
		//nothing;
	}

/* generated */
	public Param() {
		// The empty map is ignored by the other constructor, so a new Param starts with a null
		// name.
		this(Utilities.emptyMap());
	}

/* generated */
	private String _name;

/**
 * Access to name.
 */
/* generated */
	public String getName() {
		return _name;
	}

/**
 * Set the value of name.
 */
/* generated */
	public void setName(String theName) {
		// No validation: null or an empty string is stored as given.
		_name = theName;
	}

/* generated */
	private static SOAPropertyDescriptor[] propDescs = new SOAPropertyDescriptor[]{
			new SOAPropertyDescriptor(new QName(null, "name"),
			                          "name", null,
			                          8, 0, 9,
			                          "name", null),
	};

/* generated */
	public Object getSOAProperty(int propertyId, Class fromInterface,
	                             PropertyDataHolder holder, boolean forSDO) {
		// Only an exact Class match on IParam is served here; every other interface's ids go to
		// DataClassBase.
		if (fromInterface != IParam.class) {
			return super.getSOAProperty(propertyId, fromInterface, holder, forSDO);
		}
		// Id 0 is the second numeric argument of the single propDescs entry; the two must be
		// changed together.
		switch (propertyId) {
			case 0: {
				return getName();
			}
			default: {
				// Any id other than 0 reaches unknownProperty; the null return follows only if
				// that call returns.
				Utilities.unknownProperty(propertyId, fromInterface);
			}
		}
		return null; // never happens
	}

/* generated */
	public void setSOAProperty(int propertyId, Class fromInterface,
	                           PropertyDataHolder holder, Object value,
	                           boolean forUnmarshal) {
		if (fromInterface != IParam.class) {
			super.setSOAProperty(propertyId, fromInterface, holder, value, forUnmarshal);
			return;
		}
		// Uses the same single id as getSOAProperty, so reading and writing by id always hit the
		// name field.
		switch (propertyId) {
			case 0: {
				// A non-String value fails this cast with ClassCastException and leaves the name
				// unchanged; null clears it.
				setName((String)value);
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
		if (fromInterface != IParam.class) {
			return super.getSOAPropertyAsDataClass(propertyId, fromInterface, holder,
			                                       createHolders);
		}
		// No case exists, so even id 0 ends in unknownProperty on this path.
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
		if (fromInterface != IParam.class) {
			super.setSOAPropertyAsDataClass(propertyId, fromInterface, holder, value,
			                                forUnmarhsal);
			return;
		}
		// Mirrors the getter above: no id is accepted here for IParam.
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
			// A null tag is reported with IParam's schema type; if that call returns, the null tag
			// is still handed on.
			Utilities.noGlobalElementForType(IParam.s_schemaType);
		}
		return Utilities.serializeFragment(this, parent, ng, tagNamespace, tagName);
	}

/* generated */
	public void serializeContents(Element parent, NamespaceGenerator ng)
			throws SerializationException {
		// Forwards to the static form, which accepts any IParam.
		serializeContents(this, parent, ng);
	}

/* generated */
	public static void serializeContents(IParam obj, Element parent,
	                                     NamespaceGenerator ng)
			throws SerializationException {
		// The table, namespace and "ParamVersion" name here must match those given to
		// deserializeContents for output and input to agree.
		Utilities.serializeContents(obj, parent, ng, propDescs, "http://namespace.raldevik.com/amf", "ParamVersion", IParam.class);
	}

/* generated */
	public void serializeFragmentToString(XMLCreator xc, NamespaceGenerator ng,
	                                      String tagNamespace, String tagName,
	                                      String runtimeTypeTag)
			throws SerializationException {

		// Make sure they give us the tag to use
		if (tagName==null) {
			// String output has the same null-tag check as the DOM path before it reaches
			// XMLCreator.
			Utilities.noGlobalElementForType(IParam.s_schemaType);
		}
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
	public static void serializeAttributesToString(IParam obj, XMLCreator xc,
	                                               NamespaceGenerator ng)
			throws SerializationException {
		// Differs from serializeContentsToString only by the leading true, where that method
		// passes false.
		Utilities.serializeContentsToString(true, obj, xc, ng, propDescs, "http://namespace.raldevik.com/amf", "ParamVersion", IParam.class);
	}

/* generated */
	public static void serializeContentsToString(IParam obj, XMLCreator xc,
	                                             NamespaceGenerator ng)
			throws SerializationException {
		Utilities.serializeContentsToString(false, obj, xc, ng, propDescs, "http://namespace.raldevik.com/amf", "ParamVersion", IParam.class);
	}

/* generated */
	public void serializeFragmentToFI(FastInfosetSerializer fiss,
	                                  NamespaceGenerator ng, String tagNamespace,
	                                  String tagName, String runtimeTypeTag)
			throws SerializationException, IOException {

		// Make sure they give us the tag to use
		if (tagName==null) {
			Utilities.noGlobalElementForType(IParam.s_schemaType);
		}
		// Fast Infoset counterpart of the string fragment writer; runtimeTypeTag is passed through
		// unchanged.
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
	public static void serializeAttributesToFI(IParam obj,
	                                           FastInfosetSerializer fiss,
	                                           NamespaceGenerator ng)
			throws SerializationException, IOException {
		// true here and false in serializeContentsToFI is the only difference between the two
		// calls.
		Utilities.serializeContentsToFI(true, obj, fiss, ng, propDescs, "http://namespace.raldevik.com/amf", "ParamVersion", IParam.class);
	}

/* generated */
	public static void serializeContentsToFI(IParam obj,
	                                         FastInfosetSerializer fiss,
	                                         NamespaceGenerator ng)
			throws SerializationException, IOException {
		Utilities.serializeContentsToFI(false, obj, fiss, ng, propDescs, "http://namespace.raldevik.com/amf", "ParamVersion", IParam.class);
	}

/* generated */
	public void collectNamespaces(NamespaceGenerator ng) {
		collectNamespaces(this, ng);
	}

/* generated */
	public static void collectNamespaces(IParam obj,
	                                     NamespaceGenerator ng) {
		// Gathers namespaces from the same single-entry table the serializers use.
		Utilities.collectNamespaces(obj, ng, propDescs, "http://namespace.raldevik.com/amf", IParam.class);
	}

/* generated */
	public void deserializeContents(Deserializer ds, ChildIterator kids,
	                                Map specificVersion,
	                                DeserializationContext ctx)
			throws DeserializationException {
		deserializeContents(this, ds, kids, specificVersion, ctx);
	}

/* generated */
	public static void deserializeContents(IParam result, Deserializer ds,
	                                       ChildIterator kids,
	                                       Map specificVersion,
	                                       DeserializationContext ctx)
			throws DeserializationException {
		// A null version map becomes an empty one so the shared deserializer is never given null.
		if (specificVersion==null) specificVersion = Utilities.emptyMap();
		DeserializationUtilities.deserializeContents(
				result, ds, kids, specificVersion, ctx, propDescs,
				"http://namespace.raldevik.com/amf", "ParamVersion", null,
				IParam.class);
	}

/* generated */
	public void deserializationComplete()throws DeserializationException {
		// Empty by default
	}

/* generated */
	public DataClass clone(Deserializer ds, Map specificVersion)
			throws SerializationException {
		// Fixes clonePersistenceState at 1; everything else matches the three-argument clone.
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
	public static IParam clone(IParam old, Deserializer ds,
	                           Map specificVersion,
	                           int clonePersistenceState)
			throws SerializationException {
		// Without a Deserializer the new object comes from old through Utilities.newInstance; with
		// one, the Deserializer creates it for IParam.
		IParam res = (com.raldevik.nanoagent.configuration.IParam)
				(ds==null ? Utilities.newInstance(old, specificVersion) :
				 ds.newInstance(IParam.class, specificVersion));
		res.copyFrom(ds, specificVersion, old, clonePersistenceState);
		// Runs only after copyFrom, so the hook sees the copied name, as it would after a parse.
		res.deserializationComplete();
		return res;
	}

/* generated */
	public void copyFrom(Deserializer ds, Map specificVersion, IParam src,
	                     int clonePersistenceState)
			throws SerializationException {
		copyFrom(this, ds, specificVersion, src, clonePersistenceState);
	}

/* generated */
	public static void copyFrom(IParam dest, Deserializer ds,
	                            Map specificVersion, IParam src,
	                            int clonePersistenceState)
			throws SerializationException {
		// Utilities.copyFrom takes src before dest, the reverse of this method's parameter order.
		Utilities.copyFrom(src, dest, ds, propDescs, specificVersion,
		                   clonePersistenceState, null, IParam.class);
	}

/* generated */
	public QName getSchemaType() {
		// Returns the schema QName that the missing-tag checks above also report.
		return IParam.s_schemaType;
	}
}
