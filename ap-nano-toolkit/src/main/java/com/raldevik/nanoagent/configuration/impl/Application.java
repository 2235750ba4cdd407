/*
 * Holds five configuration properties (options, a context root, an exclude list, a list of
 * frameworks and an operation rule) in a data object that the shared Utilities and
 * DeserializationUtilities helpers read and write without knowing its fields. The helpers are
 * driven by the static propDescs table, where each descriptor carries an accessor index.
 * getSOAProperty and setSOAProperty turn that index into a call on the matching getter or setter.
 * Each instance method for serialization, namespace collection, deserialization and copying
 * forwards this to a static overload that accepts any IApplication and passes the helpers the
 * table, the namespace and the ApplicationVersion name. Cloning creates an instance, copies
 * properties into it, then calls its completion hook.
 */
package com.raldevik.nanoagent.configuration.impl;

import com.raldevik.nanoagent.configuration.IAdfOptions;
import com.raldevik.nanoagent.configuration.IApplication;
import com.raldevik.nanoagent.configuration.IExcludeList;
import com.raldevik.nanoagent.configuration.IFramework;
import com.raldevik.nanoagent.configuration.IOperationRule;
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

@SuppressWarnings("rawtypes")
public class Application extends DataClassBase implements IApplication {
	/**
	 * The values map is not read and no field is set, so every property of a new instance is null
	 * until a setter or deserialization fills it.
	 */
	@SuppressWarnings("unused")
	public Application(Map valuesMap) {
	}

	@SuppressWarnings("unchecked")
	public Application() {
		// Chains to the map constructor with an empty map, so both ways of constructing run the
		// same constructor body.
		this(Utilities.emptyMap());
	}

	//-- property adfOptions

	private IAdfOptions _adfOptions;

	public IAdfOptions getAdfOptions() {
		return _adfOptions;
	}

	public void setAdfOptions(IAdfOptions theAdfOptions) {
		_adfOptions = theAdfOptions;
	}

	//-- property contextRoot

	private String _contextRoot;

	public String getContextRoot() {
		return _contextRoot;
	}

	public void setContextRoot(String theContextRoot) {
		_contextRoot = theContextRoot;
	}

	//-- property excludeList

	private IExcludeList _excludeList;

	public IExcludeList getExcludeList() {
		return _excludeList;
	}

	public void setExcludeList(IExcludeList theExcludeList) {
		_excludeList = theExcludeList;
	}

	//-- property framework

	private TypedList _framework;

	/**
	 * Returns the stored list itself, so a caller that changes it changes this object's
	 * frameworks; the descriptor declares the elements as IFramework.
	 */
	public TypedList getFramework() {
		return _framework;
	}

	/**
	 * Stores the given list by reference; passing null clears the property.
	 */
	public void setFramework(TypedList theFramework) {
		_framework = theFramework;
	}

	//-- property operationRule

	private IOperationRule _operationRule;

	public IOperationRule getOperationRule() {
		return _operationRule;
	}

	public void setOperationRule(IOperationRule theOperationRule) {
		_operationRule = theOperationRule;
	}

	// Per property: tag name, property name, element class, modifiers, accessor index, occurrence, tag local name, tag namespace
	private static SOAPropertyDescriptor[] propDescs = new SOAPropertyDescriptor[] {
		new SOAPropertyDescriptor(new QName("http://namespace.raldevik.com/amf", "framework"),
			"framework",
			IFramework.class,
			20,
			3,
			4,
			"framework",
			"http://namespace.raldevik.com/amf"),

		new SOAPropertyDescriptor(new QName("http://namespace.raldevik.com/amf", "excludeList"),
			"excludeList",
			IExcludeList.class,
			20,
			2,
			1,
			"excludeList",
			"http://namespace.raldevik.com/amf"),

		new SOAPropertyDescriptor(new QName("http://namespace.raldevik.com/amf", "adfOptions"),
			"adfOptions",
			IAdfOptions.class,
			20,
			0,
			1,
			"adfOptions",
			"http://namespace.raldevik.com/amf"),

		new SOAPropertyDescriptor(new QName("http://namespace.raldevik.com/amf", "operationRule"),
			"operationRule",
			IOperationRule.class,
			20,
			4,
			1,
			"operationRule",
			"http://namespace.raldevik.com/amf"),

		new SOAPropertyDescriptor(new QName(null, "contextRoot"),
			"contextRoot",
			null,
			8,
			1,
			9,
			"contextRoot",
			null),

	};

	//-- start of property accessors

	@SuppressWarnings("unchecked")
	@Override
	public Object getSOAProperty(int index, Class soaClass, PropertyDataHolder propData, boolean asVersioned) {
		// The check compares Class objects by identity, so only a request naming exactly
		// IApplication.class is answered here; any other class is forwarded to DataClassBase.
		if (soaClass != IApplication.class) {
			return super.getSOAProperty(index, soaClass, propData, asVersioned);
		}

		// Cases follow the accessor-index column of propDescs, not array positions: the first
		// descriptor, framework, carries index 3, so getSOAProperty(3, IApplication.class, ...)
		// returns getFramework(). Renumbering a case requires changing the matching descriptor.
		switch (index) {
			case 0:
				return getAdfOptions();
			case 1:
				return getContextRoot();
			case 2:
				return getExcludeList();
			case 3:
				return getFramework();
			case 4:
				return getOperationRule();
			// Any other index, such as 5, goes to Utilities.unknownProperty; if that call returns,
			// the caller gets null.
			default:
				Utilities.unknownProperty(index, soaClass);
				return null;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setSOAProperty(int modIndex, Class soaClass, PropertyDataHolder propData, Object val, boolean isPartial) {
		if (soaClass != IApplication.class) {
			super.setSOAProperty(modIndex, soaClass, propData, val, isPartial);
			return;
		}

		// Each cast matches the setter's parameter type, so a value of another type raises
		// ClassCastException, while null passes every cast and clears the property.
		switch (modIndex) {
			case 0:
				setAdfOptions((IAdfOptions) val);
				break;
			case 1:
				setContextRoot((String) val);
				break;
			case 2:
				setExcludeList((IExcludeList) val);
				break;
			case 3:
				// Accepts the raw TypedList as given; the types of its elements are not checked
				// here.
				setFramework((TypedList) val);
				break;
			case 4:
				setOperationRule((IOperationRule) val);
				break;
			default:
				Utilities.unknownProperty(modIndex, soaClass);
		}
	}

	//-- start of sdi methods

	@SuppressWarnings("unchecked")
	@Override
	public Object getSOAPropertyAsDataClass(int index, Class soaClass, PropertyDataHolder propData, boolean asVersioned)
	throws TypeNotFoundException {
		if (soaClass != IApplication.class) {
			return super.getSOAPropertyAsDataClass(index, soaClass, propData, asVersioned);
		}

		// This switch has no cases, so for IApplication.class every index is reported as unknown,
		// and null is returned if the report returns.
		switch (index) {
			default:
				Utilities.unknownProperty(index, soaClass);
				return null;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setSOAPropertyAsDataClass(int modIndex, Class soaClass, PropertyDataHolder propData, Object val, boolean isPartial) {
		if (soaClass != IApplication.class) {
			super.setSOAPropertyAsDataClass(modIndex, soaClass, propData, val, isPartial);
			return;
		}

		// With no cases, every index under IApplication.class is reported as unknown and nothing
		// is stored.
		switch (modIndex) {
			default:
				Utilities.unknownProperty(modIndex, soaClass);
		}
	}

	//-- start of serialization methods

	@Override
    public Element serializeFragment(Node parentNode, NamespaceGenerator namespaceGen, String tagUri, String tagLocalPart)
    throws SerializationException {
		// When no local element name is supplied, the schema type is handed to
		// Utilities.noGlobalElementForType before the generic fragment serializer runs.
		if (tagLocalPart == null) {
			Utilities.noGlobalElementForType(s_schemaType);
		}
		return Utilities.serializeFragment(this, parentNode, namespaceGen, tagUri, tagLocalPart);
	}

	@Override
    public void serializeContents(Element elem, NamespaceGenerator namespaceGen)
    throws com.raldevik.util.soa.utils.SerializationException {
		// Delegates to the static form, so this object and any other IApplication implementation
		// go through one code path.
		serializeContents(this, elem, namespaceGen);
	}

	public static void serializeContents(IApplication data, Element elem, NamespaceGenerator namespaceGen)
	throws com.raldevik.util.soa.utils.SerializationException {
		// The namespace and ApplicationVersion strings recur in the string, Fast Infoset and
		// deserialization calls below, and the namespace again in collectNamespaces, so a change
		// to one must be repeated in each.
		Utilities.serializeContents(data, elem, namespaceGen, propDescs, "http://namespace.raldevik.com/amf", "ApplicationVersion", IApplication.class);
	}

	@Override
    public void serializeFragmentToString(XMLCreator creator, NamespaceGenerator namespaceGen, String tagUri, String tagLocalPart, String prefix)
	throws SerializationException {
		if (tagLocalPart == null) {
			Utilities.noGlobalElementForType(s_schemaType);
		}
		Utilities.serializeFragmentToString(this, creator, namespaceGen, tagUri, tagLocalPart, prefix);
	}

	@Override
    public void serializeContentsToString(XMLCreator creator, NamespaceGenerator namespaceGen)
	throws com.raldevik.util.soa.utils.SerializationException {
		serializeContentsToString(this, creator, namespaceGen);
	}

	@Override
    public void serializeAttributesToString(XMLCreator creator, NamespaceGenerator namespaceGen)
	throws com.raldevik.util.soa.utils.SerializationException {
		serializeAttributesToString(this, creator, namespaceGen);
	}

	public static void serializeAttributesToString(IApplication data, XMLCreator creator, NamespaceGenerator namespaceGen)
	throws com.raldevik.util.soa.utils.SerializationException {
		// Identical to the serializeContentsToString call below except for the leading flag: true
		// here, false there.
		Utilities.serializeContentsToString(true, data, creator, namespaceGen, propDescs, "http://namespace.raldevik.com/amf", "ApplicationVersion", IApplication.class);
	}

	public static void serializeContentsToString(IApplication data, XMLCreator creator, NamespaceGenerator namespaceGen)
	throws com.raldevik.util.soa.utils.SerializationException {
		Utilities.serializeContentsToString(false, data, creator, namespaceGen, propDescs, "http://namespace.raldevik.com/amf", "ApplicationVersion", IApplication.class);
	}

	@Override
    public void serializeFragmentToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaceGen, String tagUri, String tagLocalPart, String prefix)
	throws SerializationException, IOException {
		if (tagLocalPart == null) {
			Utilities.noGlobalElementForType(s_schemaType);
		}
		// Writes through the Fast Infoset serializer with the same null-name check as the DOM and
		// string variants.
		Utilities.serializeFragmentToFI(this, fiss, namespaceGen, tagUri, tagLocalPart, prefix);
	}

	@Override
    public void serializeContentsToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaceGen)
	throws com.raldevik.util.soa.utils.SerializationException, IOException {
		serializeContentsToFI(this, fiss, namespaceGen);
	}

	@Override
    public void serializeAttributesToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaceGen)
	throws com.raldevik.util.soa.utils.SerializationException, IOException {
		serializeAttributesToFI(this, fiss, namespaceGen);
	}

	public static void serializeAttributesToFI(IApplication data, FastInfosetSerializer fiss, NamespaceGenerator namespaceGen)
	throws com.raldevik.util.soa.utils.SerializationException, IOException {
		// Same pairing as the string writers: true marks the attributes call and false the
		// contents call, with the same table and names.
		Utilities.serializeContentsToFI(true, data, fiss, namespaceGen, propDescs, "http://namespace.raldevik.com/amf", "ApplicationVersion", IApplication.class);
	}

	public static void serializeContentsToFI(IApplication data, FastInfosetSerializer fiss, NamespaceGenerator namespaceGen)
	throws com.raldevik.util.soa.utils.SerializationException, IOException {
		Utilities.serializeContentsToFI(false, data, fiss, namespaceGen, propDescs, "http://namespace.raldevik.com/amf", "ApplicationVersion", IApplication.class);
	}

	@Override
    public void collectNamespaces(NamespaceGenerator namespaceGen) {
		collectNamespaces(this, namespaceGen);
	}

	public static void collectNamespaces(IApplication data, NamespaceGenerator namespaceGen) {
		// Unlike the serialize and deserialize calls, no version name is passed here.
		Utilities.collectNamespaces(data, namespaceGen, propDescs, "http://namespace.raldevik.com/amf", IApplication.class);
	}

	//-- start of deserialization methods

	@Override
    public void deserializeContents(Deserializer deser, ChildIterator contents, Map valuesMap, DeserializationContext deserContext)
	throws DeserializationException {
		deserializeContents(this, deser, contents, valuesMap, deserContext);
	}

	public static void deserializeContents(IApplication data, Deserializer deser, ChildIterator contents, Map valuesMap, DeserializationContext deserContext)
	throws DeserializationException {
		// A null values map is replaced with an empty one, so the helper never receives null.
		if (valuesMap == null) {
			valuesMap = Utilities.emptyMap();
		}
		DeserializationUtilities.deserializeContents(
			data, deser, contents, valuesMap, deserContext, propDescs, "http://namespace.raldevik.com/amf", "ApplicationVersion", null, IApplication.class);
	}

	/**
	 * Empty, so neither deserialization nor cloning leaves anything to finish for this class.
	 */
	@Override
    public void deserializationComplete()
	throws DeserializationException {
	}

	//-- start of Clone methods

	@Override
	public DataClass clone(Deserializer deser, Map valuesMap)
	throws SerializationException {
		// Uses a fixed persistence state of 1; the three-argument overload lets the caller choose.
		return clone(this, deser, valuesMap, 1);
	}

	@Override
	public DataClass clone(Deserializer deser, Map valuesMap, int clonePersistenceState)
	throws SerializationException {
		return clone(this, deser, valuesMap, clonePersistenceState);
	}

	public static IApplication clone(IApplication obj, Deserializer deser, Map valuesMap, int clonePersistenceState)
	throws SerializationException {
		// Without a deserializer the instance is built by Utilities.newInstance from the source
		// object; with one, the deserializer is asked for an IApplication, so its choice of class
		// decides the clone's type.
		IApplication newObj = (IApplication) (deser == null? Utilities.newInstance(obj, valuesMap): deser.newInstance(IApplication.class, valuesMap));
		// Properties are copied before deserializationComplete is called, so the hook sees a
		// filled object.
		newObj.copyFrom(deser, valuesMap, obj, clonePersistenceState);
		newObj.deserializationComplete();
		return newObj;
	}

	@Override
	public void copyFrom(Deserializer deser, Map valuesMap, IApplication obj, int clonePersistenceState)
	throws SerializationException {
		copyFrom(this, deser, valuesMap, obj, clonePersistenceState);
	}

	public static void copyFrom(IApplication newObj, Deserializer deser, Map valuesMap, IApplication obj, int clonePersistenceState)
	throws SerializationException {
		// The helper takes the source first and the destination second, the reverse of this
		// method's parameter order.
		Utilities.copyFrom(obj, newObj, deser, propDescs, valuesMap, clonePersistenceState, null, IApplication.class);
	}
	public QName getSchemaType() {
		// Returns the interface's constant, so every Application reports the same schema type.
		return IApplication.s_schemaType;
	}
}
