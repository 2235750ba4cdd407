/*
 * Holds a list of filters as one TypedList property and connects it to a reflective SOA
 * data-binding layer. A one-entry descriptor table describes that property. Each serialize,
 * namespace, deserialize and copy routine passes that table, the amf namespace and the version
 * name FilterListVersion to the shared Utilities or DeserializationUtilities helpers. Each
 * instance method forwards to a static twin that takes an IFilterList, so the same logic serves
 * any implementation of the interface. The indexed get and set methods answer only when the
 * requested class is exactly IFilterList and defer to DataClassBase otherwise.
 */
package com.raldevik.nanoagent.configuration.impl;

import com.raldevik.nanoagent.configuration.IFilter;
import com.raldevik.nanoagent.configuration.IFilterList;
import com.raldevik.util.TypedList;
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

public class FilterList
extends DataClassBase
implements IFilterList{
	
	/**
	 * The body sets nothing, so the filter field stays null until setFilter or setSOAProperty
	 * fills it.
	 */
	public FilterList(Map valuesMap) {
	}
	/**
	 * Goes through the map constructor with Utilities.emptyMap(), so both constructors share one
	 * path.
	 */
	public FilterList() {
		this(Utilities.emptyMap());
	}
	public TypedList getFilter() {
		return _filter;
	}
	/**
	 * Stores the reference as given, with no copy, so later changes the caller makes to that list
	 * show up in this object.
	 */
	public void setFilter(TypedList theFilter) {
		_filter = theFilter;
	}
	private TypedList _filter;
	
	/**
	 * Describes the only serialized property: an element named filter in the amf namespace whose
	 * items are IFilter. Its position, 0, is the index the get and set switches below answer for.
	 * Every serializer, namespace collector, deserializer and copier here is driven by this table,
	 * so a new property needs both a descriptor here and a matching case in the switches.
	 */
	private static SOAPropertyDescriptor[] propDescs =
	{new SOAPropertyDescriptor(new QName("http://namespace.raldevik.com/amf", "filter"),
												 "filter",
												 IFilter.class,
												 20, 0, 4, 
												 "filter", "http://namespace.raldevik.com/amf")};

	public Object getSOAProperty(int index, Class clazz, PropertyDataHolder holder, boolean forSDI)
		{
	
		// This is an identity test on Class, so a request made for any other class, even a
		// super-interface, goes to DataClassBase.
		if (clazz != IFilterList.class)
			return super.getSOAProperty( index, clazz, holder, forSDI);

		switch (index)
			{
		// Index 0 is the filter list, matching its position in propDescs.
		case 0:
													return getFilter();
		default:
				// Any other index, for example 1, is reported through Utilities.unknownProperty,
				// and null is returned if that call comes back.
				Utilities.unknownProperty( index, clazz);
				return null;
			}
}


	public void setSOAProperty(int index, Class clazz, PropertyDataHolder holder, Object value, boolean forSDI)
		{
	
		if (clazz != IFilterList.class)
			{
			super.setSOAProperty( index, clazz, holder, value, forSDI);
			return;
			}

		switch (index)
			{
		case 0:
													// The cast throws ClassCastException for a non-null
													// value that is not a TypedList. A null value passes
													// and clears the list.
													setFilter((TypedList) value);
													break;
		default:
				Utilities.unknownProperty( index, clazz);
			break;
			}
}


	public Object getSOAPropertyAsDataClass(int index, Class clazz, PropertyDataHolder holder, boolean forSDI) throws TypeNotFoundException
		{
	
		if (clazz != IFilterList.class)
			return super.getSOAPropertyAsDataClass( index, clazz, holder, forSDI);

		switch (index)
			{
		// No property of this type is read as a data class, so every index, including 0, is
		// reported as unknown.
		default:
				Utilities.unknownProperty( index, clazz);
				return null;
			}
}


	public void setSOAPropertyAsDataClass(int index, Class clazz, PropertyDataHolder holder, Object value, boolean forSDI)
		{
	
		if (clazz != IFilterList.class)
			{
			super.setSOAPropertyAsDataClass( index, clazz, holder, value, forSDI);
			return;
			}

		switch (index)
			{
		// As in the getter above, every index here is reported as unknown.
		default:
				Utilities.unknownProperty( index, clazz);
			break;
			}
}




	public Element serializeFragment(Node parent, NamespaceGenerator namespaces, String tagUri, String tagLocal) throws com.raldevik.util.soa.utils.SerializationException
	{
		// A null local tag means the caller gave no element name, so this type's schema name is
		// passed to Utilities.noGlobalElementForType before the shared fragment writer runs.
		if (tagLocal == null)
			Utilities.noGlobalElementForType( s_schemaType);
		return Utilities.serializeFragment( this, parent, namespaces, tagUri, tagLocal);
}


	public void serializeContents(Element element, NamespaceGenerator namespaces) throws com.raldevik.util.soa.utils.SerializationException
	{
		serializeContents( this, element, namespaces);
}


	public static void serializeContents(IFilterList object, Element element, NamespaceGenerator namespaces) throws com.raldevik.util.soa.utils.SerializationException
	{
		// Writes the filter property into the given DOM element from the descriptor table and tags
		// it with the version name FilterListVersion.
		Utilities.serializeContents( object, element, namespaces, propDescs, "http://namespace.raldevik.com/amf", "FilterListVersion", IFilterList.class);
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


	public static void serializeAttributesToString(IFilterList object, XMLCreator creator, NamespaceGenerator namespaces) throws com.raldevik.util.soa.utils.SerializationException
	{
		// Passing true selects the attribute pass. serializeContentsToString below differs only by
		// passing false.
		Utilities.serializeContentsToString( true, object, creator, namespaces, propDescs, "http://namespace.raldevik.com/amf", "FilterListVersion", IFilterList.class);
}


	public static void serializeContentsToString(IFilterList object, XMLCreator creator, NamespaceGenerator namespaces) throws com.raldevik.util.soa.utils.SerializationException
	{
		Utilities.serializeContentsToString( false, object, creator, namespaces, propDescs, "http://namespace.raldevik.com/amf", "FilterListVersion", IFilterList.class);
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


	public static void serializeAttributesToFI(IFilterList object, FastInfosetSerializer fiss, NamespaceGenerator namespaces) throws com.raldevik.util.soa.utils.SerializationException, java.io.IOException
	{
		// Uses the same true/false split as the string writers but writes to a Fast Infoset
		// stream, which can also raise IOException.
		Utilities.serializeContentsToFI( true, object, fiss, namespaces, propDescs, "http://namespace.raldevik.com/amf", "FilterListVersion", IFilterList.class);
}


	public static void serializeContentsToFI(IFilterList object, FastInfosetSerializer fiss, NamespaceGenerator namespaces) throws com.raldevik.util.soa.utils.SerializationException, java.io.IOException
	{
		Utilities.serializeContentsToFI( false, object, fiss, namespaces, propDescs, "http://namespace.raldevik.com/amf", "FilterListVersion", IFilterList.class);
}


	public void collectNamespaces(NamespaceGenerator namespaces)
	{
		collectNamespaces( this, namespaces);
}


	public static void collectNamespaces(IFilterList object, NamespaceGenerator namespaces)
	{
		// Collects namespaces from the same descriptor table. Unlike the writers, it passes no
		// version name.
		Utilities.collectNamespaces( object, namespaces, propDescs, "http://namespace.raldevik.com/amf", IFilterList.class);
}


	public void deserializeContents(Deserializer deser, ChildIterator children, Map valuesMap, DeserializationContext dctx) throws com.raldevik.util.soa.utils.DeserializationException
	{
		deserializeContents( this, deser, children, valuesMap, dctx);
}


	public static void deserializeContents(IFilterList object, Deserializer deser, ChildIterator children, Map valuesMap, DeserializationContext dctx) throws com.raldevik.util.soa.utils.DeserializationException
	{
		// A null map is replaced with an empty one, so the helper always receives a map.
		if (valuesMap == null)
			valuesMap = Utilities.emptyMap();
		DeserializationUtilities.deserializeContents( object, deser, children, valuesMap, dctx, propDescs, "http://namespace.raldevik.com/amf", "FilterListVersion", null, IFilterList.class);
}


	/**
	 * clone calls this hook after copying. It has no work to do for this type.
	 */
	public void deserializationComplete() throws com.raldevik.util.soa.utils.DeserializationException
	{
}


	public DataClass clone(Deserializer deser, Map valuesMap) throws com.raldevik.util.soa.utils.SerializationException
	{
		// Uses the fixed persistence state 1, where the other overload takes the state from the
		// caller.
		return clone( this, deser, valuesMap, 1);
}


	public DataClass clone(Deserializer deser, Map valuesMap, int clonePersistenceState) throws com.raldevik.util.soa.utils.SerializationException
	{
		return clone( this, deser, valuesMap, clonePersistenceState);
}


	public static IFilterList clone(IFilterList object, Deserializer deser, Map valuesMap, int clonePersistenceState) throws com.raldevik.util.soa.utils.SerializationException
	{
		// Without a deserializer, the new object comes from Utilities.newInstance, based on the
		// source object. With one, the deserializer builds whatever it maps to IFilterList, so the
		// result's class can differ from the source's.
		IFilterList newObj = (IFilterList) (deser==null ? Utilities.newInstance( object, valuesMap) : deser.newInstance( IFilterList.class, valuesMap));
		// The copy must come before completion so that deserializationComplete sees the copied
		// filter list, as it would after parsing.
		newObj.copyFrom( deser, valuesMap, object, clonePersistenceState);
		newObj.deserializationComplete();
		return newObj;
}


	public void copyFrom(Deserializer deser, Map valuesMap, IFilterList src, int clonePersistenceState) throws com.raldevik.util.soa.utils.SerializationException
	{
		copyFrom( this, deser, valuesMap, src, clonePersistenceState);
}


	public static void copyFrom(IFilterList object, Deserializer deser, Map valuesMap, IFilterList src, int clonePersistenceState) throws com.raldevik.util.soa.utils.SerializationException
	{
		// The argument order flips here: Utilities.copyFrom takes the source first and the target
		// second.
		Utilities.copyFrom( src, object, deser, propDescs, valuesMap, clonePersistenceState, null, IFilterList.class);
}


	public QName getSchemaType()
	{
		// Returns the same interface constant the serializers report when no tag name is given.
		return IFilterList.s_schemaType;
}


}
