/*
 * Holds a reference to a filter as a single String property named ref and connects it to the same
 * SOA data-binding layer. A one-entry descriptor table drives every serialize, namespace,
 * deserialize and copy routine. Each routine passes the table, the amf namespace and the version
 * name FilterRefVersion to the shared Utilities or DeserializationUtilities helpers. Instance
 * methods forward to static twins that take an IFilterRef, so callers can reuse the logic for any
 * implementation. The indexed accessors handle only requests made exactly for IFilterRef and pass
 * everything else to DataClassBase.
 */
package com.raldevik.nanoagent.configuration.impl;

import com.raldevik.nanoagent.configuration.IFilterRef;
import com.raldevik.util.fastinfoset.FastInfosetSerializer;
import com.raldevik.util.soa.utils.ChildIterator;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.DataClassBase;
import com.raldevik.util.soa.utils.DeserializationContext;
import com.raldevik.util.soa.utils.DeserializationUtilities;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.NamespaceGenerator;
import com.raldevik.util.soa.utils.PropertyDataHolder;
import com.raldevik.util.soa.utils.SOAPropertyDescriptor;
import com.raldevik.util.soa.utils.TypeNotFoundException;
import com.raldevik.util.soa.utils.Utilities;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xml.XMLCreator;

import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class FilterRef
extends DataClassBase
implements IFilterRef{
	
	/**
	 * The body stores nothing, so ref stays null until setRef or setSOAProperty assigns it.
	 */
	public FilterRef(Map valuesMap) {
	}
	/**
	 * Delegates to the map constructor with Utilities.emptyMap(), keeping one construction path.
	 */
	public FilterRef() {
		this(Utilities.emptyMap());
	}
	public String getRef() {
		return _ref;
	}
	public void setRef(String theRef) {
		_ref = theRef;
	}
	private String _ref;
	
	/**
	 * Describes the only property, ref. Its name carries no namespace, and no item class is given,
	 * unlike FilterList's filter descriptor. Its position, 0, is the index the get and set
	 * switches answer for, so a new property needs a descriptor here and a case in each switch.
	 */
	private static SOAPropertyDescriptor[] propDescs =
	{new SOAPropertyDescriptor(new QName(null, "ref"),
												 "ref",
												 null,
												 8, 0, 9, 
												 "ref", null)};

	public Object getSOAProperty(int index, Class clazz, PropertyDataHolder holder, boolean forSDI)
		{
	
		// This is an identity comparison, so requests made for any other class, super-interfaces
		// included, are handled by DataClassBase.
		if (clazz != IFilterRef.class)
			return super.getSOAProperty( index, clazz, holder, forSDI);

		switch (index)
			{
		// Index 0 is ref, the first and only entry in propDescs.
		case 0:
													return getRef();
		default:
				// Any other index, say 2, goes to Utilities.unknownProperty, and null is returned
				// if that call comes back.
				Utilities.unknownProperty( index, clazz);
				return null;
			}
}


	public void setSOAProperty(int index, Class clazz, PropertyDataHolder holder, Object value, boolean forSDI)
		{
	
		if (clazz != IFilterRef.class)
			{
			super.setSOAProperty( index, clazz, holder, value, forSDI);
			return;
			}

		switch (index)
			{
		case 0:
													// A non-String value makes the cast throw
													// ClassCastException. A null value passes and clears
													// ref.
													setRef((String) value);
													break;
		default:
				Utilities.unknownProperty( index, clazz);
			break;
			}
}


	public Object getSOAPropertyAsDataClass(int index, Class clazz, PropertyDataHolder holder, boolean forSDI) throws TypeNotFoundException
		{
	
		if (clazz != IFilterRef.class)
			return super.getSOAPropertyAsDataClass( index, clazz, holder, forSDI);

		switch (index)
			{
		// A String has no data-class form, so every index, 0 included, is reported as unknown.
		default:
				Utilities.unknownProperty( index, clazz);
				return null;
			}
}


	public void setSOAPropertyAsDataClass(int index, Class clazz, PropertyDataHolder holder, Object value, boolean forSDI)
		{
	
		if (clazz != IFilterRef.class)
			{
			super.setSOAPropertyAsDataClass( index, clazz, holder, value, forSDI);
			return;
			}

		switch (index)
			{
		// Mirrors the getter above: every index is unknown.
		default:
				Utilities.unknownProperty( index, clazz);
			break;
			}
}




	public Element serializeFragment(Node parent, NamespaceGenerator namespaces, String tagUri, String tagLocal) throws com.raldevik.util.soa.utils.SerializationException
	{
		// When no local tag name is supplied, this type's schema name goes to
		// Utilities.noGlobalElementForType before the shared writer is called.
		if (tagLocal == null)
			Utilities.noGlobalElementForType( s_schemaType);
		return Utilities.serializeFragment( this, parent, namespaces, tagUri, tagLocal);
}


	public void serializeContents(Element element, NamespaceGenerator namespaces) throws com.raldevik.util.soa.utils.SerializationException
	{
		serializeContents( this, element, namespaces);
}


	public static void serializeContents(IFilterRef object, Element element, NamespaceGenerator namespaces) throws com.raldevik.util.soa.utils.SerializationException
	{
		// Writes ref into the DOM element from the descriptor table, tagged with the version name
		// FilterRefVersion.
		Utilities.serializeContents( object, element, namespaces, propDescs, "http://namespace.raldevik.com/amf", "FilterRefVersion", IFilterRef.class);
}


	public void serializeFragmentToString(XMLCreator creator, NamespaceGenerator namespaces, String tagUri, String tagLocal, String runtimeTypeTag) throws com.raldevik.util.soa.utils.SerializationException
	{
		if (tagLocal == null)
			Utilities.noGlobalElementForType( s_schemaType);
		Utilities.serializeFragmentToString( this, creator, namespaces, tagUri, tagLocal, runtimeTypeTag);
}


	public void serializeContentsToString(XMLCreator creator, NamespaceGenerator namespaces) throws com.raldevik.util.soa.utils.SerializationException
	{
		serializeContentsToString( this, creator, namespaces);
}


	public void serializeAttributesToString(XMLCreator creator, NamespaceGenerator namespaces) throws com.raldevik.util.soa.utils.SerializationException
	{
		serializeAttributesToString( this, creator, namespaces);
}


	public static void serializeAttributesToString(IFilterRef object, XMLCreator creator, NamespaceGenerator namespaces) throws com.raldevik.util.soa.utils.SerializationException
	{
		// The leading true marks the attribute pass. The contents writer below passes false and is
		// otherwise identical.
		Utilities.serializeContentsToString( true, object, creator, namespaces, propDescs, "http://namespace.raldevik.com/amf", "FilterRefVersion", IFilterRef.class);
}


	public static void serializeContentsToString(IFilterRef object, XMLCreator creator, NamespaceGenerator namespaces) throws com.raldevik.util.soa.utils.SerializationException
	{
		Utilities.serializeContentsToString( false, object, creator, namespaces, propDescs, "http://namespace.raldevik.com/amf", "FilterRefVersion", IFilterRef.class);
}


	public void serializeFragmentToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces, String tagUri, String tagLocal, String runtimeTypeTag) throws com.raldevik.util.soa.utils.SerializationException, java.io.IOException
	{
		if (tagLocal == null)
			Utilities.noGlobalElementForType( s_schemaType);
		Utilities.serializeFragmentToFI( this, fiss, namespaces, tagUri, tagLocal, runtimeTypeTag);
}


	public void serializeContentsToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces) throws com.raldevik.util.soa.utils.SerializationException, java.io.IOException
	{
		serializeContentsToFI( this, fiss, namespaces);
}


	public void serializeAttributesToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces) throws com.raldevik.util.soa.utils.SerializationException, java.io.IOException
	{
		serializeAttributesToFI( this, fiss, namespaces);
}


	public static void serializeAttributesToFI(IFilterRef object, FastInfosetSerializer fiss, NamespaceGenerator namespaces) throws com.raldevik.util.soa.utils.SerializationException, java.io.IOException
	{
		// Uses the same attribute/contents flag as the string writers, aimed at a Fast Infoset
		// stream, so IOException can also surface.
		Utilities.serializeContentsToFI( true, object, fiss, namespaces, propDescs, "http://namespace.raldevik.com/amf", "FilterRefVersion", IFilterRef.class);
}


	public static void serializeContentsToFI(IFilterRef object, FastInfosetSerializer fiss, NamespaceGenerator namespaces) throws com.raldevik.util.soa.utils.SerializationException, java.io.IOException
	{
		Utilities.serializeContentsToFI( false, object, fiss, namespaces, propDescs, "http://namespace.raldevik.com/amf", "FilterRefVersion", IFilterRef.class);
}


	public void collectNamespaces(NamespaceGenerator namespaces)
	{
		collectNamespaces( this, namespaces);
}


	public static void collectNamespaces(IFilterRef object, NamespaceGenerator namespaces)
	{
		// Walks the same descriptor table to gather namespaces. No version name is needed here.
		Utilities.collectNamespaces( object, namespaces, propDescs, "http://namespace.raldevik.com/amf", IFilterRef.class);
}


	public void deserializeContents(Deserializer deser, ChildIterator children, Map valuesMap, DeserializationContext dctx) throws com.raldevik.util.soa.utils.DeserializationException
	{
		deserializeContents( this, deser, children, valuesMap, dctx);
}


	public static void deserializeContents(IFilterRef object, Deserializer deser, ChildIterator children, Map valuesMap, DeserializationContext dctx) throws com.raldevik.util.soa.utils.DeserializationException
	{
		// Substitutes an empty map for null, so the helper never sees a null map.
		if (valuesMap == null)
			valuesMap = Utilities.emptyMap();
		DeserializationUtilities.deserializeContents( object, deser, children, valuesMap, dctx, propDescs, "http://namespace.raldevik.com/amf", "FilterRefVersion", null, IFilterRef.class);
}


	/**
	 * Called by clone once copying is done. This type needs no post-processing.
	 */
	public void deserializationComplete() throws com.raldevik.util.soa.utils.DeserializationException
	{
}


	public DataClass clone(Deserializer deser, Map valuesMap) throws com.raldevik.util.soa.utils.SerializationException
	{
		// Fixes the persistence state at 1. The three-argument overload lets the caller choose it
		// instead.
		return clone( this, deser, valuesMap, 1);
}


	public DataClass clone(Deserializer deser, Map valuesMap, int clonePersistenceState) throws com.raldevik.util.soa.utils.SerializationException
	{
		return clone( this, deser, valuesMap, clonePersistenceState);
}


	public static IFilterRef clone(IFilterRef object, Deserializer deser, Map valuesMap, int clonePersistenceState) throws com.raldevik.util.soa.utils.SerializationException
	{
		// With no deserializer, the new object is made by Utilities.newInstance from the source.
		// Otherwise the deserializer chooses the class it maps to IFilterRef, which may differ
		// from the source's class.
		IFilterRef newObj = (IFilterRef) (deser==null ? Utilities.newInstance( object, valuesMap) : deser.newInstance( IFilterRef.class, valuesMap));
		// The copy must come first so that deserializationComplete runs on an object that already
		// holds ref, as after parsing.
		newObj.copyFrom( deser, valuesMap, object, clonePersistenceState);
		newObj.deserializationComplete();
		return newObj;
}


	public void copyFrom(Deserializer deser, Map valuesMap, IFilterRef src, int clonePersistenceState) throws com.raldevik.util.soa.utils.SerializationException
	{
		copyFrom( this, deser, valuesMap, src, clonePersistenceState);
}


	public static void copyFrom(IFilterRef object, Deserializer deser, Map valuesMap, IFilterRef src, int clonePersistenceState) throws com.raldevik.util.soa.utils.SerializationException
	{
		// Utilities.copyFrom expects the source before the target, the reverse of this method's
		// parameter order.
		Utilities.copyFrom( src, object, deser, propDescs, valuesMap, clonePersistenceState, null, IFilterRef.class);
}


	public QName getSchemaType()
	{
		// Returns the same interface constant passed to noGlobalElementForType by the fragment
		// writers.
		return IFilterRef.s_schemaType;
}


}
