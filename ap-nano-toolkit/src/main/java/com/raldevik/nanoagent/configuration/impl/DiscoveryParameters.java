/*
 * Holds two optional discovery settings, a Boolean and an Integer, and connects them to the shared
 * data-class code in com.raldevik.util.soa.utils. Generic code reads and writes the values by
 * numeric index through getSOAProperty and setSOAProperty. Serialization to DOM, text and Fast
 * Infoset, namespace collection, deserialization and copying all pass the static propDescs table
 * to Utilities or DeserializationUtilities, together with the amf namespace and the
 * DiscoveryParametersVersion name. Each instance method forwards this to a static overload typed
 * on IDiscoveryParameters. clone creates a fresh instance, fills it through copyFrom and only then
 * calls deserializationComplete.
 */
package com.raldevik.nanoagent.configuration.impl;

import com.raldevik.nanoagent.configuration.IDiscoveryParameters;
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

public class DiscoveryParameters extends DataClassBase implements IDiscoveryParameters
{
	// properties
	private java.lang.Boolean _publishWsdlAsUrl;

	public java.lang.Boolean getPublishWsdlAsUrl()
	{
		return _publishWsdlAsUrl;
	}

	public void setPublishWsdlAsUrl(java.lang.Boolean thePublishWsdlAsUrl)
	{
		_publishWsdlAsUrl = thePublishWsdlAsUrl;
	}

	/**
	 * Boxed like publishWsdlAsUrl, so an unset value stays null until a setter runs.
	 */
	private java.lang.Integer _ttl;

	public java.lang.Integer getTtl()
	{
		return _ttl;
	}

	public void setTtl(java.lang.Integer theTtl)
	{
		_ttl = theTtl;
	}

	/**
	 * One array is shared by every instance and is handed to each Utilities call below. The second
	 * integer in each entry matches the case number that getSOAProperty and setSOAProperty use for
	 * that property: ttl is 1 and publishWsdlAsUrl is 0, even though ttl is listed first. Keep the
	 * two in step when adding a property. Both names use a QName with a null namespace.
	 */
	private static SOAPropertyDescriptor[] propDescs = 
	{
		new SOAPropertyDescriptor(new com.raldevik.util.xml.QName(null, "ttl"),"ttl",null,3,1,25,"ttl",null),
		new SOAPropertyDescriptor(new com.raldevik.util.xml.QName(null, "publishWsdlAsUrl"),"publishWsdlAsUrl",null,7,0,25,"publishWsdlAsUrl",null)
	};

	/**
	 * Delegates with an empty map so both constructors share one path.
	 */
	public DiscoveryParameters()
	{
		this(Utilities.emptyMap());
	}

	/**
	 * Sets no field from valuesMap, so every property starts null.
	 */
	public DiscoveryParameters(java.util.Map valuesMap)
	{
	}

	// property access
	public Object getSOAProperty(int index, java.lang.Class cls, PropertyDataHolder holder, boolean isDefault)
	{
		// An index only has meaning together with the interface class; any other class goes to the
		// superclass handling.
		if (cls != com.raldevik.nanoagent.configuration.IDiscoveryParameters.class)
			return super.getSOAProperty(index, cls, holder, isDefault);

		// Case 0 returns publishWsdlAsUrl and case 1 returns ttl, matching the second integer of
		// their descriptors. The result is the boxed field, or null if it was never set.
		switch (index)
		{
			case 0:
				return getPublishWsdlAsUrl();
			case 1:
				return getTtl();
			default:
				// Any other index is reported through Utilities.unknownProperty, and null is
				// returned if that call comes back.
				Utilities.unknownProperty(index, cls);
				return null;
		}
	}

	public void setSOAProperty(int index, java.lang.Class cls, PropertyDataHolder holder, Object value, boolean isDefault)
	{
		if (cls != com.raldevik.nanoagent.configuration.IDiscoveryParameters.class)
			super.setSOAProperty(index, cls, holder, value, isDefault);
		else
			switch (index)
			{
				case 0:
					// value must be a Boolean or null; any other type makes the cast throw
					// ClassCastException.
					setPublishWsdlAsUrl((Boolean)value);
					break;
				case 1:
					// Likewise, ttl accepts only an Integer or null.
					setTtl((Integer)value);
					break;
				default:
					Utilities.unknownProperty(index, cls);
			}
	}

	/**
	 * There are no cases, so every request made with IDiscoveryParameters ends at unknownProperty
	 * and yields null.
	 */
	public Object getSOAPropertyAsDataClass(int index, java.lang.Class cls, PropertyDataHolder holder, boolean isDefault) throws TypeNotFoundException
	{
		if (cls != com.raldevik.nanoagent.configuration.IDiscoveryParameters.class)
			return super.getSOAPropertyAsDataClass(index, cls, holder, isDefault);

		switch (index)
		{
			default:
				Utilities.unknownProperty(index, cls);
				return null;
		}
	}

	/**
	 * As in the getter, no index is handled for this interface, and other classes go to the
	 * superclass.
	 */
	public void setSOAPropertyAsDataClass(int index, java.lang.Class cls, PropertyDataHolder holder, Object value, boolean isDefault)
	{
		if (cls != com.raldevik.nanoagent.configuration.IDiscoveryParameters.class)
			super.setSOAPropertyAsDataClass(index, cls, holder, value, isDefault);
		else
			switch (index)
			{
				default:
					Utilities.unknownProperty(index, cls);
			}
	}

	public org.w3c.dom.Element serializeFragment(org.w3c.dom.Node parent, NamespaceGenerator namespaces, String tagUri, String tagName) throws SerializationException
	{
		// Without a tag name, the schema type is passed to Utilities.noGlobalElementForType before
		// the generic fragment serializer is reached.
		if (tagName == null)
			Utilities.noGlobalElementForType(com.raldevik.nanoagent.configuration.IDiscoveryParameters.s_schemaType);
		return Utilities.serializeFragment(this, parent, namespaces, tagUri, tagName);
	}

	public void serializeContents(org.w3c.dom.Element element, NamespaceGenerator namespaces) throws SerializationException
	{
		serializeContents(this, element, namespaces);
	}

	/**
	 * Static so the same serialization can run for any IDiscoveryParameters implementation. The
	 * DOM, string and Fast Infoset variants all pass the same table, namespace and version name.
	 */
	public static void serializeContents(com.raldevik.nanoagent.configuration.IDiscoveryParameters obj, org.w3c.dom.Element element, NamespaceGenerator namespaces) throws SerializationException
	{
		Utilities.serializeContents(obj, element, namespaces, propDescs, "http://namespace.raldevik.com/amf", "DiscoveryParametersVersion", com.raldevik.nanoagent.configuration.IDiscoveryParameters.class);
	}
	public void serializeFragmentToString(XMLCreator creator, NamespaceGenerator namespaces, String tagUri, String tagName, String superClassTag) throws SerializationException
	{
		if (tagName == null)
			Utilities.noGlobalElementForType(com.raldevik.nanoagent.configuration.IDiscoveryParameters.s_schemaType);
		Utilities.serializeFragmentToString(this, creator, namespaces, tagUri, tagName, superClassTag);
	}

	public void serializeContentsToString(XMLCreator creator, NamespaceGenerator namespaces) throws SerializationException
	{
		serializeContentsToString(this, creator, namespaces);
	}

	public void serializeAttributesToString(XMLCreator creator, NamespaceGenerator namespaces) throws SerializationException
	{
		serializeAttributesToString(this, creator, namespaces);
	}

	/**
	 * The attribute and content passes share Utilities.serializeContentsToString and differ only
	 * in the leading flag: true here, false in serializeContentsToString below.
	 */
	public static void serializeAttributesToString(com.raldevik.nanoagent.configuration.IDiscoveryParameters obj, XMLCreator creator, NamespaceGenerator namespaces) throws SerializationException
	{
		Utilities.serializeContentsToString(true, obj, creator, namespaces, propDescs, "http://namespace.raldevik.com/amf", "DiscoveryParametersVersion", com.raldevik.nanoagent.configuration.IDiscoveryParameters.class);
	}

	public static void serializeContentsToString(com.raldevik.nanoagent.configuration.IDiscoveryParameters obj, XMLCreator creator, NamespaceGenerator namespaces) throws SerializationException
	{
		Utilities.serializeContentsToString(false, obj, creator, namespaces, propDescs, "http://namespace.raldevik.com/amf", "DiscoveryParametersVersion", com.raldevik.nanoagent.configuration.IDiscoveryParameters.class);
	}

	public void serializeFragmentToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces, String tagUri, String tagName, String superClassTag) throws SerializationException, java.io.IOException
	{
		if (tagName == null)
			Utilities.noGlobalElementForType(com.raldevik.nanoagent.configuration.IDiscoveryParameters.s_schemaType);
		Utilities.serializeFragmentToFI(this, fiss, namespaces, tagUri, tagName, superClassTag);
	}

	public void serializeContentsToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces) throws SerializationException, java.io.IOException
	{
		serializeContentsToFI(this, fiss, namespaces);
	}

	public void serializeAttributesToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces) throws SerializationException, java.io.IOException
	{
		serializeAttributesToFI(this, fiss, namespaces);
	}

	/**
	 * Same split as the string form: true for the attribute pass, false for the contents pass.
	 */
	public static void serializeAttributesToFI(com.raldevik.nanoagent.configuration.IDiscoveryParameters obj, FastInfosetSerializer fiss, NamespaceGenerator namespaces) throws SerializationException, java.io.IOException
	{
		Utilities.serializeContentsToFI(true, obj, fiss, namespaces, propDescs, "http://namespace.raldevik.com/amf", "DiscoveryParametersVersion", com.raldevik.nanoagent.configuration.IDiscoveryParameters.class);
	}

	public static void serializeContentsToFI(com.raldevik.nanoagent.configuration.IDiscoveryParameters obj, FastInfosetSerializer fiss, NamespaceGenerator namespaces) throws SerializationException, java.io.IOException
	{
		Utilities.serializeContentsToFI(false, obj, fiss, namespaces, propDescs, "http://namespace.raldevik.com/amf", "DiscoveryParametersVersion", com.raldevik.nanoagent.configuration.IDiscoveryParameters.class);
	}

	public void collectNamespaces(NamespaceGenerator namespaces)
	{
		collectNamespaces(this, namespaces);
	}

	/**
	 * Uses the same descriptor table as serialization, but passes no version name.
	 */
	public static void collectNamespaces(com.raldevik.nanoagent.configuration.IDiscoveryParameters obj, NamespaceGenerator namespaces)
	{
		Utilities.collectNamespaces(obj, namespaces, propDescs, "http://namespace.raldevik.com/amf", com.raldevik.nanoagent.configuration.IDiscoveryParameters.class);
	}

	public void deserializeContents(Deserializer deserializer, ChildIterator children, java.util.Map valuesMap, DeserializationContext dc) throws DeserializationException
	{
		deserializeContents(this, deserializer, children, valuesMap, dc);
	}

	public static void deserializeContents(com.raldevik.nanoagent.configuration.IDiscoveryParameters target, Deserializer deserializer, ChildIterator children, java.util.Map valuesMap, DeserializationContext dc) throws DeserializationException
	{
		// A null map is replaced by an empty one, so DeserializationUtilities always receives a
		// map.
		if (valuesMap == null)
			valuesMap = Utilities.emptyMap();
		DeserializationUtilities.deserializeContents(target, deserializer, children, valuesMap, dc, propDescs, "http://namespace.raldevik.com/amf", "DiscoveryParametersVersion", null, com.raldevik.nanoagent.configuration.IDiscoveryParameters.class);
	}

	/**
	 * Empty here, yet clone calls it after copyFrom, so any step that must follow a complete copy
	 * belongs in this method.
	 */
	@Override
	public void deserializationComplete() throws DeserializationException
	{
	}

	/**
	 * Passes 1 as the clone persistence state; the three-argument overload lets callers choose the
	 * value.
	 */
	public DataClass clone(Deserializer deserializer, java.util.Map valuesMap) throws SerializationException
	{
		return clone(this, deserializer, valuesMap, 1);
	}

	public DataClass clone(Deserializer deserializer, java.util.Map valuesMap, int clonePersistenceState) throws SerializationException
	{
		return clone(this, deserializer, valuesMap, clonePersistenceState);
	}

	public static com.raldevik.nanoagent.configuration.IDiscoveryParameters clone(com.raldevik.nanoagent.configuration.IDiscoveryParameters original, Deserializer deserializer, java.util.Map valuesMap, int clonePersistenceState) throws SerializationException
	{
		// Without a deserializer, Utilities.newInstance creates the object based on the original;
		// with one, the deserializer creates an instance for the interface. Either result is cast
		// to IDiscoveryParameters, so a factory that returns another type fails with
		// ClassCastException.
		com.raldevik.nanoagent.configuration.IDiscoveryParameters newObj = (com.raldevik.nanoagent.configuration.IDiscoveryParameters)(deserializer == null ? Utilities.newInstance(original, valuesMap) : deserializer.newInstance(com.raldevik.nanoagent.configuration.IDiscoveryParameters.class, valuesMap));
		// Copying has to come after creation and before deserializationComplete, so the completion
		// step sees every copied property.
		newObj.copyFrom(deserializer, valuesMap, original, clonePersistenceState);
		newObj.deserializationComplete();

		return newObj;
	}

	public void copyFrom(Deserializer deserializer, java.util.Map valuesMap, com.raldevik.nanoagent.configuration.IDiscoveryParameters original, int clonePersistenceState) throws SerializationException
	{
		copyFrom(this, deserializer, valuesMap, original, clonePersistenceState);
	}

	/**
	 * This method takes the destination first, while Utilities.copyFrom takes the original first.
	 * Mind the order when editing either call.
	 */
	public static void copyFrom(com.raldevik.nanoagent.configuration.IDiscoveryParameters destination, Deserializer deserializer, java.util.Map valuesMap, com.raldevik.nanoagent.configuration.IDiscoveryParameters original, int clonePersistenceState) throws SerializationException
	{
		Utilities.copyFrom(original, destination, deserializer, propDescs, valuesMap, clonePersistenceState, null, com.raldevik.nanoagent.configuration.IDiscoveryParameters.class);
	}

	/**
	 * The same schema type that the fragment serializers report when no tag name is given.
	 */
	public QName getSchemaType()
	{
		return com.raldevik.nanoagent.configuration.IDiscoveryParameters.s_schemaType;
	}
}
