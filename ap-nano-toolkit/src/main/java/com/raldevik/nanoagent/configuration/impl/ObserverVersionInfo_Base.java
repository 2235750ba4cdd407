/*
 * Holds the five properties of an observer version record (a description key, file name, info key,
 * name and a list of provided probes) and exposes them to a generic data-class framework by
 * integer identifier. The static propDescs table describes each property once. The DOM, XML-text
 * and Fast Infoset writers, namespace collection, deserialization and copying all hand that same
 * table to Utilities or DeserializationUtilities, so editing it changes every one of those paths
 * at once. Each instance method forwards to a static counterpart taking an IObserverVersionInfo,
 * so the same logic can run on any implementation of the interface. Cloning creates a new
 * instance, copies into it through the table and only then calls deserializationComplete.
 */
package com.raldevik.nanoagent.configuration.impl;

import com.raldevik.nanoagent.configuration.IObserverVersionInfo;
import com.raldevik.nanoagent.configuration.IProbeVersionInfo;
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
 * Abstract, so instances come from a concrete subclass; the dispatch methods below answer only
 * when instanceType is exactly IObserverVersionInfo.class and pass every other type up to
 * DataClassBase.
 */
public abstract class ObserverVersionInfo_Base extends DataClassBase implements IObserverVersionInfo {
	private String _descKey;
	private String _fileName;
	private String _infoKey;
	private String _name;
	/**
	 * Declared element type is IProbeVersionInfo in propDescs; stays null until set, and the
	 * getter returns this stored reference itself rather than a new list.
	 */
	private TypedList _providedProbes;

	/**
	 * The map argument is not read here, so every field starts null.
	 */
	protected ObserverVersionInfo_Base(Map valuesMap) {
	}

	/**
	 * Delegates with an empty map so both construction routes run the same constructor.
	 */
	protected ObserverVersionInfo_Base() {
		this(Utilities.emptyMap());
	}

	public String getDescKey() {
		return _descKey;
	}

	public void setDescKey(String theDescKey) {
		_descKey = theDescKey;
	}

	public String getFileName() {
		return _fileName;
	}

	public void setFileName(String theFileName) {
		_fileName = theFileName;
	}

	public String getInfoKey() {
		return _infoKey;
	}

	public void setInfoKey(String theInfoKey) {
		_infoKey = theInfoKey;
	}

	public String getName() {
		return _name;
	}

	public void setName(String theName) {
		_name = theName;
	}

	public TypedList getProvidedProbes() {
		return _providedProbes;
	}

	public void setProvidedProbes(TypedList theProvidedProbes) {
		_providedProbes = theProvidedProbes;
	}

	/**
	 * One descriptor per property; the fifth argument is the identifier that getSOAProperty and
	 * setSOAProperty switch on (descKey 0, fileName 1, infoKey 2, name 3, providedProbes 4), so
	 * adding or renumbering a property means changing this table and both switches together. Only
	 * providedProbes has a namespace on its QName and names an element interface; the four string
	 * properties use an unqualified name and no class.
	 */
	private static SOAPropertyDescriptor[] propDescs = new SOAPropertyDescriptor[] {
			new SOAPropertyDescriptor(new QName("http://namespace.raldevik.com/amf", "providedProbes"),
					"providedProbes", IProbeVersionInfo.class, 20, 4, 4,
					"providedProbes", "http://namespace.raldevik.com/amf"),
			new SOAPropertyDescriptor(new QName(null, "infoKey"), "infoKey", null, 8, 2, 9,
					"infoKey", null),
			new SOAPropertyDescriptor(new QName(null, "descKey"), "descKey", null, 8, 0, 9,
					"descKey", null),
			new SOAPropertyDescriptor(new QName(null, "name"), "name", null, 8, 3, 9, "name",
					null),
			new SOAPropertyDescriptor(new QName(null, "fileName"), "fileName", null, 8, 1, 9,
					"fileName", null) };

	/**
	 * Reads a property by identifier for the framework; the identity test means a request aimed at
	 * a supertype is answered by DataClassBase, not here. Example: identifier 3 with
	 * IObserverVersionInfo.class returns getName(), while identifier 7 reaches
	 * Utilities.unknownProperty and yields null if that call returns.
	 */
	public Object getSOAProperty(int propertyIdentifier, Class instanceType, PropertyDataHolder propDataHolder,
			boolean forSDI) {
		if (instanceType != IObserverVersionInfo.class) {
			return super.getSOAProperty(propertyIdentifier, instanceType, propDataHolder, forSDI);
		}
		switch (propertyIdentifier) {
		case 0:
			return getDescKey();
		case 1:
			return getFileName();
		case 2:
			return getInfoKey();
		case 3:
			return getName();
		case 4:
			return getProvidedProbes();
		default:
			Utilities.unknownProperty(propertyIdentifier, instanceType);
			return null;
		}
	}

	/**
	 * Each cast matches the type its identifier maps to: 0 to 3 need a String (or null) and 4 a
	 * TypedList, otherwise a ClassCastException is thrown before the field is touched.
	 */
	public void setSOAProperty(int propertyIdentifier, Class instanceType, PropertyDataHolder propDataHolder,
			Object propValue, boolean forSDI) {
		if (instanceType != IObserverVersionInfo.class) {
			super.setSOAProperty(propertyIdentifier, instanceType, propDataHolder, propValue, forSDI);
			return;
		}
		switch (propertyIdentifier) {
		case 0:
			setDescKey((String) propValue);
			break;
		case 1:
			setFileName((String) propValue);
			break;
		case 2:
			setInfoKey((String) propValue);
			break;
		case 3:
			setName((String) propValue);
			break;
		case 4:
			setProvidedProbes((TypedList) propValue);
			break;
		default:
			Utilities.unknownProperty(propertyIdentifier, instanceType);
		}
	}

	/**
	 * None of this class's properties is handled as a nested data class, so for
	 * IObserverVersionInfo every identifier ends in unknownProperty; only other instance types
	 * reach the superclass.
	 */
	public Object getSOAPropertyAsDataClass(int propertyIdentifier, Class instanceType,
			PropertyDataHolder propDataHolder, boolean forSDI) throws TypeNotFoundException {
		if (instanceType != IObserverVersionInfo.class) {
			return super.getSOAPropertyAsDataClass(propertyIdentifier, instanceType, propDataHolder, forSDI);
		}
		switch (propertyIdentifier) {
		default:
			Utilities.unknownProperty(propertyIdentifier, instanceType);
			return null;
		}
	}

	/**
	 * Same split as the getter above: this interface has no identifier handled here.
	 */
	public void setSOAPropertyAsDataClass(int propertyIdentifier, Class instanceType, PropertyDataHolder propDataHolder,
			Object propValue, boolean forSDI) {
		if (instanceType != IObserverVersionInfo.class) {
			super.setSOAPropertyAsDataClass(propertyIdentifier, instanceType, propDataHolder, propValue, forSDI);
			return;
		}
		switch (propertyIdentifier) {
		default:
			Utilities.unknownProperty(propertyIdentifier, instanceType);
		}
	}

	/**
	 * A null tagLocal is first reported through noGlobalElementForType before the fragment is
	 * built; the string and Fast Infoset fragment writers below apply the same guard.
	 */
	public Element serializeFragment(Node parent, NamespaceGenerator namespaces, String tagUri, String tagLocal)
			throws SerializationException {
		if (tagLocal == null) {
			Utilities.noGlobalElementForType(s_schemaType);
		}
		return Utilities.serializeFragment(this, parent, namespaces, tagUri, tagLocal);
	}

	public void serializeContents(Element element, NamespaceGenerator namespaces) throws SerializationException {
		serializeContents(this, element, namespaces);
	}

	/**
	 * Static form so callers can serialize any IObserverVersionInfo; the amf namespace and the
	 * ObserverVersionInfoVersion name are passed along with the property table.
	 */
	public static void serializeContents(IObserverVersionInfo object, Element element, NamespaceGenerator namespaces)
			throws SerializationException {
		Utilities.serializeContents(object, element, namespaces, propDescs,
				"http://namespace.raldevik.com/amf", "ObserverVersionInfoVersion", IObserverVersionInfo.class);
	}

	public void serializeFragmentToString(XMLCreator creator, NamespaceGenerator namespaces, String tagUri,
			String tagLocal, String runtimeTypeTag) throws SerializationException {
		if (tagLocal == null) {
			Utilities.noGlobalElementForType(s_schemaType);
		}
		Utilities.serializeFragmentToString(this, creator, namespaces, tagUri, tagLocal, runtimeTypeTag);
	}

	public void serializeContentsToString(XMLCreator creator, NamespaceGenerator namespaces) throws SerializationException {
        serializeContentsToString(this, creator, namespaces);
    }

    public void serializeAttributesToString(XMLCreator creator, NamespaceGenerator namespaces) throws SerializationException {
        serializeAttributesToString(this, creator, namespaces);
    }

    /**
     * The leading true selects the attribute pass of Utilities.serializeContentsToString;
     * serializeContentsToString below calls the same method with false, so both passes share
     * propDescs and differ only in that flag.
     */
    public static void serializeAttributesToString(IObserverVersionInfo object, XMLCreator creator, NamespaceGenerator namespaces) throws SerializationException {
        Utilities.serializeContentsToString(true, object, creator, namespaces, propDescs,
            "http://namespace.raldevik.com/amf", "ObserverVersionInfoVersion", IObserverVersionInfo.class);
    }

	public static void serializeContentsToString(IObserverVersionInfo object, XMLCreator creator,
			NamespaceGenerator namespaces) throws SerializationException {
		Utilities.serializeContentsToString(false, object, creator, namespaces, propDescs,
				"http://namespace.raldevik.com/amf", "ObserverVersionInfoVersion", IObserverVersionInfo.class);
	}

	public void serializeFragmentToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces, String tagUri,
			String tagLocal, String runtimeTypeTag) throws SerializationException, IOException {
		if (tagLocal == null) {
			Utilities.noGlobalElementForType(s_schemaType);
		}
		Utilities.serializeFragmentToFI(this, fiss, namespaces, tagUri, tagLocal, runtimeTypeTag);
	}

	public void serializeContentsToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces)
			throws SerializationException, IOException {
		serializeContentsToFI(this, fiss, namespaces);
	}

	public void serializeAttributesToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces)
			throws SerializationException, IOException {
		serializeAttributesToFI(this, fiss, namespaces);
	}

	/**
	 * Fast Infoset counterpart of the string writers: true here for the attribute pass, false in
	 * serializeContentsToFI.
	 */
	public static void serializeAttributesToFI(IObserverVersionInfo object, FastInfosetSerializer fiss,
			NamespaceGenerator namespaces) throws SerializationException, IOException {
		Utilities.serializeContentsToFI(true, object, fiss, namespaces, propDescs,
				"http://namespace.raldevik.com/amf", "ObserverVersionInfoVersion", IObserverVersionInfo.class);
	}

	public static void serializeContentsToFI(IObserverVersionInfo object, FastInfosetSerializer fiss,
			NamespaceGenerator namespaces) throws SerializationException, IOException {
		Utilities.serializeContentsToFI(false, object, fiss, namespaces, propDescs,
				"http://namespace.raldevik.com/amf", "ObserverVersionInfoVersion", IObserverVersionInfo.class);
	}

	public void collectNamespaces(NamespaceGenerator namespaces) {
		collectNamespaces(this, namespaces);
	}

	/**
	 * Driven by the same propDescs table as the writers, with the amf namespace given as the
	 * type's own.
	 */
	public static void collectNamespaces(IObserverVersionInfo object, NamespaceGenerator namespaces) {
		Utilities.collectNamespaces(object, namespaces, propDescs,
				"http://namespace.raldevik.com/amf", IObserverVersionInfo.class);
	}

	public void deserializeContents(Deserializer deser, ChildIterator children, Map valuesMap,
			DeserializationContext dctx) throws DeserializationException {
		deserializeContents(this, deser, children, valuesMap, dctx);
	}

	/**
	 * A null valuesMap is replaced by an empty map so the helper never receives null; the children
	 * iterator and propDescs are then handed to DeserializationUtilities, with null in the slot
	 * after the version name.
	 */
	public static void deserializeContents(IObserverVersionInfo object, Deserializer deser, ChildIterator children,
			Map valuesMap, DeserializationContext dctx) throws DeserializationException {
		if (valuesMap == null) {
			valuesMap = Utilities.emptyMap();
		}
		DeserializationUtilities.deserializeContents(object, deser, children, valuesMap, dctx, propDescs,
				"http://namespace.raldevik.com/amf", "ObserverVersionInfoVersion", null, IObserverVersionInfo.class);
	}

	/**
	 * Hook run after contents are filled in, including at the end of clone; it does nothing for
	 * this type.
	 */
	public void deserializationComplete() throws DeserializationException {
	}

	/**
	 * Passes 1 as the persistence state when the caller supplies none.
	 */
	public DataClass clone(Deserializer deser, Map valuesMap) throws SerializationException {
		return clone(this, deser, valuesMap, 1);
	}

	public DataClass clone(Deserializer deser, Map valuesMap, int clonePersistenceState) throws SerializationException {
		return clone(this, deser, valuesMap, clonePersistenceState);
	}

	/**
	 * Without a Deserializer the new object comes from Utilities.newInstance given the source;
	 * otherwise the deserializer creates one for the interface. Either way copyFrom fills it
	 * through propDescs before deserializationComplete runs, so that hook always sees a populated
	 * copy.
	 */
	public static IObserverVersionInfo clone(IObserverVersionInfo object, Deserializer deser, Map valuesMap,
			int clonePersistenceState) throws SerializationException {
		IObserverVersionInfo newObj;
		if (deser == null) {
			newObj = (IObserverVersionInfo) Utilities.newInstance(object, valuesMap);
		} else {
			newObj = (IObserverVersionInfo) deser.newInstance(IObserverVersionInfo.class, valuesMap);
		}
		newObj.copyFrom(deser, valuesMap, object, clonePersistenceState);
		newObj.deserializationComplete();
		return newObj;
	}

	public void copyFrom(Deserializer deser, Map valuesMap, IObserverVersionInfo src, int clonePersistenceState)
			throws SerializationException {
		copyFrom(this, deser, valuesMap, src, clonePersistenceState);
	}

	/**
	 * Utilities.copyFrom takes the source first and the target second, the reverse of this
	 * method's parameters; swapping them would overwrite src.
	 */
	public static void copyFrom(IObserverVersionInfo object, Deserializer deser, Map valuesMap,
			IObserverVersionInfo src, int clonePersistenceState) throws SerializationException {
		Utilities.copyFrom(src, object, deser, propDescs, valuesMap, clonePersistenceState, null,
				IObserverVersionInfo.class);
	}

	public QName getSchemaType() {
		return s_schemaType;
	}
}
