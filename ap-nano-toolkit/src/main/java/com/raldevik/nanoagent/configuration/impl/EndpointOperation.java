/*
 * Models one operation with an id, a mode, a name and a list of flows, and exposes them to the
 * generic data-class code in com.raldevik.util.soa.utils. Index-based access through
 * getSOAProperty and setSOAProperty lets shared code read and write the four fields. Every
 * serialization, namespace, deserialization and copy path hands the static propDescs table to
 * Utilities or DeserializationUtilities, together with the amf namespace and the
 * EndpointOperationVersion name. Instance methods forward to static overloads typed on
 * IEndpointOperation, so the same logic serves any implementation. Cloning creates an instance,
 * copies into it and only then calls deserializationComplete.
 */
package com.raldevik.nanoagent.configuration.impl;

import com.raldevik.nanoagent.configuration.IEndpointOperation;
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

public class EndpointOperation extends DataClassBase implements IEndpointOperation
{
	// properties
	private com.raldevik.util.TypedList _flow;

	/**
	 * Returns the stored list itself, not a copy, so changes the caller makes are visible through
	 * this object.
	 */
	public com.raldevik.util.TypedList getFlow()
	{
		return _flow;
	}

	/**
	 * Keeps the caller's list reference as given and accepts null.
	 */
	public void setFlow(com.raldevik.util.TypedList theFlow)
	{
		_flow = theFlow;
	}

	/**
	 * Like mode and name, this starts null and holds whatever String the setter receives.
	 */
	private java.lang.String _id;

	public java.lang.String getId()
	{
		return _id;
	}

	public void setId(java.lang.String theId)
	{
		_id = theId;
	}

	private java.lang.String _mode;

	public java.lang.String getMode()
	{
		return _mode;
	}

	public void setMode(java.lang.String theMode)
	{
		_mode = theMode;
	}

	private java.lang.String _name;

	public java.lang.String getName()
	{
		return _name;
	}

	public void setName(java.lang.String theName)
	{
		_name = theName;
	}

	/**
	 * The array order (flow, id, name, mode) differs from the index order. The second integer of
	 * each entry gives the switch case used in getSOAProperty and setSOAProperty, so mode is 2 and
	 * name is 3 even though name comes first. Only flow uses a QName in the amf namespace and
	 * names a class, IOperationFlow; the three String properties use a null namespace.
	 */
	private static SOAPropertyDescriptor[] propDescs = 
	{
		new SOAPropertyDescriptor(new com.raldevik.util.xml.QName("http://namespace.raldevik.com/amf","flow"),"flow",com.raldevik.nanoagent.configuration.IOperationFlow.class,20,0,4,"flow","http://namespace.raldevik.com/amf"),
		new SOAPropertyDescriptor(new com.raldevik.util.xml.QName(null, "id"),"id",null,8,1,9,"id",null),
		new SOAPropertyDescriptor(new com.raldevik.util.xml.QName(null, "name"),"name",null,8,3,9,"name",null),
		new SOAPropertyDescriptor(new com.raldevik.util.xml.QName(null, "mode"),"mode",null,8,2,9,"mode",null)
	};

	public EndpointOperation()
	{
		this(Utilities.emptyMap());
	}

	/**
	 * valuesMap is not read, so all four fields start null.
	 */
	public EndpointOperation(java.util.Map valuesMap)
	{
	}

	// property access
	public Object getSOAProperty(int index, java.lang.Class cls, PropertyDataHolder holder, boolean isDefault)
	{
		// Index numbers are tied to the interface; any other class goes to the superclass.
		if (cls != com.raldevik.nanoagent.configuration.IEndpointOperation.class)
			return super.getSOAProperty(index, cls, holder, isDefault);

		// For example, index 2 returns getMode() and index 3 returns getName(), matching the mode
		// and name descriptors despite their reversed order in propDescs.
		switch (index)
		{
			case 0:
				return getFlow();
			case 1:
				return getId();
			case 2:
				return getMode();
			case 3:
				return getName();
			default:
				// An unknown index such as 4 is reported through Utilities.unknownProperty, and
				// null is returned if that call comes back.
				Utilities.unknownProperty(index, cls);
				return null;
		}
	}

	public void setSOAProperty(int index, java.lang.Class cls, PropertyDataHolder holder, Object value, boolean isDefault)
	{
		if (cls != com.raldevik.nanoagent.configuration.IEndpointOperation.class)
			super.setSOAProperty(index, cls, holder, value, isDefault);
		else
			switch (index)
			{
				case 0:
					// The value must be a TypedList or null, otherwise the cast throws
					// ClassCastException. The list is stored without copying.
					setFlow((TypedList)value);
					break;
				case 1:
					// Indexes 1 to 3 all take a String or null.
					setId((String)value);
					break;
				case 2:
					setMode((String)value);
					break;
				case 3:
					setName((String)value);
					break;
				default:
					Utilities.unknownProperty(index, cls);
			}
	}

	/**
	 * Although the flow descriptor names IOperationFlow, there is no case here, so every request
	 * made with IEndpointOperation reaches unknownProperty and yields null.
	 */
	public Object getSOAPropertyAsDataClass(int index, java.lang.Class cls, PropertyDataHolder holder, boolean isDefault) throws TypeNotFoundException
	{
		if (cls != com.raldevik.nanoagent.configuration.IEndpointOperation.class)
			return super.getSOAPropertyAsDataClass(index, cls, holder, isDefault);

		switch (index)
		{
			default:
				Utilities.unknownProperty(index, cls);
				return null;
		}
	}

	/**
	 * Mirrors the getter: nothing is set through this path for the interface.
	 */
	public void setSOAPropertyAsDataClass(int index, java.lang.Class cls, PropertyDataHolder holder, Object value, boolean isDefault)
	{
		if (cls != com.raldevik.nanoagent.configuration.IEndpointOperation.class)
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
		// With a null tag name, the schema type goes to Utilities.noGlobalElementForType before
		// the generic call.
		if (tagName == null)
			Utilities.noGlobalElementForType(com.raldevik.nanoagent.configuration.IEndpointOperation.s_schemaType);
		return Utilities.serializeFragment(this, parent, namespaces, tagUri, tagName);
	}

	public void serializeContents(org.w3c.dom.Element element, NamespaceGenerator namespaces) throws SerializationException
	{
		serializeContents(this, element, namespaces);
	}

	/**
	 * This is the DOM form; the string and Fast Infoset forms below pass the same table, namespace
	 * and version name.
	 */
	public static void serializeContents(com.raldevik.nanoagent.configuration.IEndpointOperation obj, org.w3c.dom.Element element, NamespaceGenerator namespaces) throws SerializationException
	{
		Utilities.serializeContents(obj, element, namespaces, propDescs, "http://namespace.raldevik.com/amf", "EndpointOperationVersion", com.raldevik.nanoagent.configuration.IEndpointOperation.class);
	}
	public void serializeFragmentToString(XMLCreator creator, NamespaceGenerator namespaces, String tagUri, String tagName, String superClassTag) throws SerializationException
	{
		if (tagName == null)
			Utilities.noGlobalElementForType(com.raldevik.nanoagent.configuration.IEndpointOperation.s_schemaType);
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
	 * Both passes use Utilities.serializeContentsToString and differ only in the leading flag:
	 * true for attributes here, false for contents below.
	 */
	public static void serializeAttributesToString(com.raldevik.nanoagent.configuration.IEndpointOperation obj, XMLCreator creator, NamespaceGenerator namespaces) throws SerializationException
	{
		Utilities.serializeContentsToString(true, obj, creator, namespaces, propDescs, "http://namespace.raldevik.com/amf", "EndpointOperationVersion", com.raldevik.nanoagent.configuration.IEndpointOperation.class);
	}

	public static void serializeContentsToString(com.raldevik.nanoagent.configuration.IEndpointOperation obj, XMLCreator creator, NamespaceGenerator namespaces) throws SerializationException
	{
		Utilities.serializeContentsToString(false, obj, creator, namespaces, propDescs, "http://namespace.raldevik.com/amf", "EndpointOperationVersion", com.raldevik.nanoagent.configuration.IEndpointOperation.class);
	}

	public void serializeFragmentToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces, String tagUri, String tagName, String superClassTag) throws SerializationException, java.io.IOException
	{
		if (tagName == null)
			Utilities.noGlobalElementForType(com.raldevik.nanoagent.configuration.IEndpointOperation.s_schemaType);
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
	 * Fast Infoset follows the same flag rule: true for the attribute pass, false for the contents
	 * pass.
	 */
	public static void serializeAttributesToFI(com.raldevik.nanoagent.configuration.IEndpointOperation obj, FastInfosetSerializer fiss, NamespaceGenerator namespaces) throws SerializationException, java.io.IOException
	{
		Utilities.serializeContentsToFI(true, obj, fiss, namespaces, propDescs, "http://namespace.raldevik.com/amf", "EndpointOperationVersion", com.raldevik.nanoagent.configuration.IEndpointOperation.class);
	}

	public static void serializeContentsToFI(com.raldevik.nanoagent.configuration.IEndpointOperation obj, FastInfosetSerializer fiss, NamespaceGenerator namespaces) throws SerializationException, java.io.IOException
	{
		Utilities.serializeContentsToFI(false, obj, fiss, namespaces, propDescs, "http://namespace.raldevik.com/amf", "EndpointOperationVersion", com.raldevik.nanoagent.configuration.IEndpointOperation.class);
	}

	public void collectNamespaces(NamespaceGenerator namespaces)
	{
		collectNamespaces(this, namespaces);
	}

	public static void collectNamespaces(com.raldevik.nanoagent.configuration.IEndpointOperation obj, NamespaceGenerator namespaces)
	{
		// Namespace collection uses the same descriptor table but, unlike the other calls, passes
		// no version name.
		Utilities.collectNamespaces(obj, namespaces, propDescs, "http://namespace.raldevik.com/amf", com.raldevik.nanoagent.configuration.IEndpointOperation.class);
	}

	public void deserializeContents(Deserializer deserializer, ChildIterator children, java.util.Map valuesMap, DeserializationContext dc) throws DeserializationException
	{
		deserializeContents(this, deserializer, children, valuesMap, dc);
	}

	public static void deserializeContents(com.raldevik.nanoagent.configuration.IEndpointOperation target, Deserializer deserializer, ChildIterator children, java.util.Map valuesMap, DeserializationContext dc) throws DeserializationException
	{
		// Null becomes an empty map, so the shared deserializer never receives null.
		if (valuesMap == null)
			valuesMap = Utilities.emptyMap();
		DeserializationUtilities.deserializeContents(target, deserializer, children, valuesMap, dc, propDescs, "http://namespace.raldevik.com/amf", "EndpointOperationVersion", null, com.raldevik.nanoagent.configuration.IEndpointOperation.class);
	}

	/**
	 * Has no body here, but clone calls it only after copyFrom has filled every field.
	 */
	@Override
	public void deserializationComplete() throws DeserializationException
	{
	}

	/**
	 * Defaults the persistence state to 1; callers that need another value use the overload below.
	 */
	public DataClass clone(Deserializer deserializer, java.util.Map valuesMap) throws SerializationException
	{
		return clone(this, deserializer, valuesMap, 1);
	}

	public DataClass clone(Deserializer deserializer, java.util.Map valuesMap, int clonePersistenceState) throws SerializationException
	{
		return clone(this, deserializer, valuesMap, clonePersistenceState);
	}

	public static com.raldevik.nanoagent.configuration.IEndpointOperation clone(com.raldevik.nanoagent.configuration.IEndpointOperation original, Deserializer deserializer, java.util.Map valuesMap, int clonePersistenceState) throws SerializationException
	{
		// A null deserializer means Utilities.newInstance builds the new object from the original;
		// otherwise the deserializer creates one for IEndpointOperation. The cast throws
		// ClassCastException if the result is not an IEndpointOperation.
		com.raldevik.nanoagent.configuration.IEndpointOperation newObj = (com.raldevik.nanoagent.configuration.IEndpointOperation)(deserializer == null ? Utilities.newInstance(original, valuesMap) : deserializer.newInstance(com.raldevik.nanoagent.configuration.IEndpointOperation.class, valuesMap));
		// Fill the new object before completing it, so deserializationComplete sees the copied
		// values.
		newObj.copyFrom(deserializer, valuesMap, original, clonePersistenceState);
		newObj.deserializationComplete();

		return newObj;
	}

	public void copyFrom(Deserializer deserializer, java.util.Map valuesMap, com.raldevik.nanoagent.configuration.IEndpointOperation original, int clonePersistenceState) throws SerializationException
	{
		copyFrom(this, deserializer, valuesMap, original, clonePersistenceState);
	}

	/**
	 * The destination comes first here but second in Utilities.copyFrom, which takes the original
	 * first.
	 */
	public static void copyFrom(com.raldevik.nanoagent.configuration.IEndpointOperation destination, Deserializer deserializer, java.util.Map valuesMap, com.raldevik.nanoagent.configuration.IEndpointOperation original, int clonePersistenceState) throws SerializationException
	{
		Utilities.copyFrom(original, destination, deserializer, propDescs, valuesMap, clonePersistenceState, null, com.raldevik.nanoagent.configuration.IEndpointOperation.class);
	}

	/**
	 * The same constant the fragment serializers use when no tag name is given.
	 */
	public QName getSchemaType()
	{
		return com.raldevik.nanoagent.configuration.IEndpointOperation.s_schemaType;
	}
}
