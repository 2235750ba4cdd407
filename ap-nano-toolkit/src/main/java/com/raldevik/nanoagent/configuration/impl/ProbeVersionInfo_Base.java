/*
 * Abstract base holding two string properties, descKey and name, and wiring them into the SOA
 * data-class framework. A two-entry descriptor table drives serialization to DOM, string and Fast
 * Infoset output, deserialization, namespace collection and copying. Each of these passes the
 * table, the amf namespace URI, "ProbeVersionInfoVersion" and IProbeVersionInfo.class to the
 * Utilities helpers. The indexed get/set methods map table positions 0 and 1 to the two fields.
 * Cloning creates an instance, copies both values across, and then calls deserializationComplete.
 */
package com.raldevik.nanoagent.configuration.impl;

import com.raldevik.nanoagent.configuration.IProbeVersionInfo;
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

public abstract class ProbeVersionInfo_Base extends DataClassBase implements IProbeVersionInfo {
	// valuesMap may be null.
	protected ProbeVersionInfo_Base(Map valuesMap) {}

	/**
	 * Supplies Utilities.emptyMap() rather than null to the map-taking constructor.
	 */
	protected ProbeVersionInfo_Base() {
		this(Utilities.emptyMap());
	}

    /**
     * The key that ProbeVersionInfo.getDescriptionText resolves to display text; it may be null
     * until set.
     */
    public String getDescKey()
    {
        return _descKey;
    }

    public void setDescKey(String theDescKey)
    {
        _descKey = theDescKey;
    }

    /**
     * Both string fields start as null and are assigned only through their setters, which store
     * the value as given.
     */
    private String _descKey;


    public String getName()
    {
        return _name;
    }

    public void setName(String theName)
    {
        _name = theName;
    }

    private String _name;


	/**
	 * Both descriptors are built with a null namespace in their QNames, unlike the amf URI used
	 * for the type itself. The array order (descKey first, then name) must match cases 0 and 1 in
	 * getSOAProperty and setSOAProperty; reordering one without the other would swap the two
	 * values on read and write.
	 */
	private static SOAPropertyDescriptor[] propDescs = new SOAPropertyDescriptor[] {
	new SOAPropertyDescriptor(new QName(null,"descKey"), "descKey", 
			null, 8, 0, 9, "descKey", null),
	new SOAPropertyDescriptor(new QName(null,"name"), "name", 
			null, 8, 1, 9, "name", null) };
	public Object getSOAProperty(int index, Class clazz,
			PropertyDataHolder holder, boolean forSDI) {
		// Reference comparison on the class, so only requests made exactly for
		// IProbeVersionInfo.class are handled here; any other class is passed up to DataClassBase.
		if (clazz != IProbeVersionInfo.class)
			return super.getSOAProperty(index, clazz, holder, forSDI);
		switch (index) {
		case 0:
			return getDescKey();
		case 1:
			return getName();
		default:
			// An index outside 0..1, such as 2, goes to Utilities.unknownProperty, and null is
			// returned if that call comes back.
			Utilities.unknownProperty(index, clazz);
			return null;
		}
	}

	public void setSOAProperty(int index, Class clazz, PropertyDataHolder holder,
			Object value, boolean forSDI) {
		if (clazz != IProbeVersionInfo.class)
		{
			super.setSOAProperty(index, clazz, holder, value, forSDI);
			return;
		}
		switch (index) {
		case 0:
			// A non-String value fails the cast with ClassCastException and leaves the field
			// unchanged; null is stored as null.
			setDescKey((String) value);
			break;
		case 1:
			setName((String) value);
			break;
		default:
			Utilities.unknownProperty(index, clazz);
		}
	}

	public Object getSOAPropertyAsDataClass(int index, Class clazz,
			PropertyDataHolder holder, boolean forSDI) 
	throws TypeNotFoundException {
		if (clazz != IProbeVersionInfo.class)
			return super.getSOAPropertyAsDataClass(index, clazz, holder, forSDI);
		// Neither property is exposed as a data class, so every index for IProbeVersionInfo
		// reaches the default branch.
		switch (index) {
		default:
			Utilities.unknownProperty(index, clazz);
			return null;
		}
	}

	public void setSOAPropertyAsDataClass(int index, Class clazz,
			PropertyDataHolder holder, Object value, boolean forSDI) {
		if (clazz != IProbeVersionInfo.class)
		{
			super.setSOAPropertyAsDataClass(index, clazz, holder, value, forSDI);
			return;
		}
		// Mirrors the getter above: any index for this class is reported as unknown.
		switch (index) {
		default:
			Utilities.unknownProperty(index, clazz);
		}
	}


	public Element serializeFragment(Node parent,
			NamespaceGenerator namespaces, String tagUri, String tagLocal) 
	throws SerializationException {
		// A null local tag name is passed to noGlobalElementForType with this type's schema QName
		// before the generic writer is called.
		if (tagLocal == null)
			Utilities.noGlobalElementForType(IProbeVersionInfo.s_schemaType);
		return Utilities.serializeFragment(this, parent, namespaces, tagUri, tagLocal);
	}


	public void serializeContents(Element element,
			NamespaceGenerator namespaces) throws SerializationException {
		serializeContents(this, element, namespaces);
	}


	/**
	 * Static form lets callers write any IProbeVersionInfo implementation with this base's
	 * descriptors and version name.
	 */
	public static void serializeContents(IProbeVersionInfo object, Element element,
			NamespaceGenerator namespaces) throws SerializationException {
		Utilities.serializeContents(object, element, namespaces,
				propDescs, "http://namespace.raldevik.com/amf", 
				"ProbeVersionInfoVersion",
				IProbeVersionInfo.class);
	}


	public void serializeFragmentToString(XMLCreator creator,
			NamespaceGenerator namespaces, String tagUri, String tagLocal,
			String runtimeTypeTag) throws SerializationException {
		if (tagLocal == null)
			Utilities.noGlobalElementForType(IProbeVersionInfo.s_schemaType);
		Utilities.serializeFragmentToString(this, creator, namespaces, tagUri, tagLocal,
				runtimeTypeTag);
	}


	public void serializeContentsToString(XMLCreator creator,
			NamespaceGenerator namespaces) throws SerializationException {
		serializeContentsToString(this, creator, namespaces);
	}

	public void serializeAttributesToString(XMLCreator creator,
			NamespaceGenerator namespaces) throws SerializationException {
		serializeAttributesToString(this, creator, namespaces);
	}

	public static void serializeAttributesToString(IProbeVersionInfo object, XMLCreator creator,
			NamespaceGenerator namespaces) throws SerializationException {
		// Shares a Utilities method with serializeContentsToString; the leading true selects
		// attribute output, and the contents variant passes false.
		Utilities.serializeContentsToString(true, object, creator, namespaces,
				propDescs, "http://namespace.raldevik.com/amf", 
				"ProbeVersionInfoVersion",
				IProbeVersionInfo.class);
	}


	public static void serializeContentsToString(IProbeVersionInfo object, XMLCreator creator,
			NamespaceGenerator namespaces) throws SerializationException {
		Utilities.serializeContentsToString(false, object, creator, namespaces,
				propDescs, "http://namespace.raldevik.com/amf", 
				"ProbeVersionInfoVersion",
				IProbeVersionInfo.class);
	}


	public void serializeFragmentToFI(FastInfosetSerializer fiss,
			NamespaceGenerator namespaces, String tagUri, String tagLocal,
			String runtimeTypeTag) throws SerializationException, IOException {
		if (tagLocal == null)
			Utilities.noGlobalElementForType(IProbeVersionInfo.s_schemaType);
		Utilities.serializeFragmentToFI(this, fiss, namespaces, tagUri, tagLocal,
				runtimeTypeTag);
	}


	public void serializeContentsToFI(FastInfosetSerializer fiss,
			NamespaceGenerator namespaces) throws SerializationException,
			IOException {
		serializeContentsToFI(this, fiss, namespaces);
	}


	public void serializeAttributesToFI(FastInfosetSerializer fiss,
			NamespaceGenerator namespaces) throws SerializationException,
			IOException {
		serializeAttributesToFI(this, fiss, namespaces);
	}


	public static void serializeAttributesToFI(IProbeVersionInfo object, FastInfosetSerializer fiss,
			NamespaceGenerator namespaces) throws SerializationException,
			IOException {
		// The Fast Infoset pair follows the same rule as the string pair: true for attributes
		// here, false for contents below.
		Utilities.serializeContentsToFI(true, object, fiss, namespaces,
				propDescs, "http://namespace.raldevik.com/amf", 
				"ProbeVersionInfoVersion",
				IProbeVersionInfo.class);
	}


	public static void serializeContentsToFI(IProbeVersionInfo object, FastInfosetSerializer fiss, 
			NamespaceGenerator namespaces) throws SerializationException,
	IOException {
		Utilities.serializeContentsToFI(false, object, fiss, namespaces, propDescs,
				"http://namespace.raldevik.com/amf", 
				"ProbeVersionInfoVersion",
				IProbeVersionInfo.class);
	}


	public void collectNamespaces(NamespaceGenerator namespaces) {
		collectNamespaces(this, namespaces);
	}

	public static void collectNamespaces(IProbeVersionInfo object, NamespaceGenerator namespaces)
	{
		// Walks the same descriptor table and namespace URI that the writers use, so the
		// namespaces collected match the ones emitted.
		Utilities.collectNamespaces(object, namespaces, propDescs,
				"http://namespace.raldevik.com/amf", IProbeVersionInfo.class);
	}


	public void deserializeContents(Deserializer deser,
			ChildIterator children, Map valuesMap, DeserializationContext dctx)
	throws DeserializationException {
		deserializeContents(this, deser, children, valuesMap, dctx);
	}


	public static void deserializeContents(IProbeVersionInfo object,
			Deserializer deser, ChildIterator children, Map valuesMap,
			DeserializationContext dctx) throws DeserializationException {
		// A null map is replaced with an empty one, so the utilities never receive null from this
		// path.
		if (valuesMap == null)
			valuesMap = Utilities.emptyMap();
		DeserializationUtilities.deserializeContents(object, deser, children, valuesMap, 
				dctx, propDescs, "http://namespace.raldevik.com/amf", 
				"ProbeVersionInfoVersion",
				null, 
				IProbeVersionInfo.class);
	}


	/**
	 * No post-load work is needed for two plain strings; clone still calls this after copying.
	 */
	public void deserializationComplete() throws DeserializationException {
		// Nothing to do.
	}


	public DataClass clone(Deserializer deser, Map valuesMap)
	throws SerializationException {
		// Uses a fixed clonePersistenceState of 1.
		return clone(this, deser, valuesMap, 1);
	}


	public DataClass clone(Deserializer deser, Map valuesMap,
			int clonePersistenceState) throws SerializationException {
		return clone(this, deser, valuesMap, clonePersistenceState);
	}


	public static IProbeVersionInfo clone(IProbeVersionInfo object, Deserializer deser, 
			Map valuesMap, int clonePersistenceState) throws SerializationException {
		// A null deserializer makes the instance through Utilities.newInstance from the source
		// object. Otherwise deser.newInstance picks the implementation registered for
		// IProbeVersionInfo.
		IProbeVersionInfo newObj = (IProbeVersionInfo)
		((deser == null) ? 
				Utilities.newInstance(object, valuesMap) :
					deser.newInstance(IProbeVersionInfo.class, valuesMap));
		// The copy must come before deserializationComplete, so the hook runs on an object whose
		// descKey and name are already set.
		newObj.copyFrom(deser, valuesMap, object, clonePersistenceState);
		newObj.deserializationComplete();
		return newObj;
	}


	public void copyFrom(Deserializer deser, Map valuesMap, IProbeVersionInfo src,
			int clonePersistenceState) throws SerializationException {
		copyFrom(this, deser, valuesMap, src, clonePersistenceState);
	}


	public static void copyFrom(IProbeVersionInfo object, Deserializer deser, Map valuesMap, 
			IProbeVersionInfo src, int clonePersistenceState)
	throws SerializationException {
		// The helper takes the source before the target, the opposite of this method's parameter
		// order.
		Utilities.copyFrom(src, object, deser, propDescs, valuesMap, 
				clonePersistenceState, null, IProbeVersionInfo.class);
	}


	/**
	 * The same schema QName is reported by the fragment methods when they get a null tag name.
	 */
	public QName getSchemaType() {
		return IProbeVersionInfo.s_schemaType;
	}
}
