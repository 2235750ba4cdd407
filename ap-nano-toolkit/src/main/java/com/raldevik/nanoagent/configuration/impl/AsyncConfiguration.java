/*
 * Holds three settings, two Integer counts and a Boolean flag, in a data object that the shared
 * Utilities and DeserializationUtilities helpers serialize, deserialize and copy without knowing
 * its fields. The static propDescs table ties each element name to an accessor index.
 * getSOAProperty and setSOAProperty turn that index into a call on the matching getter or setter.
 * Instance methods hand this to static overloads, which accept any IAsyncConfiguration and pass
 * the helpers the table, the namespace and the AsyncConfigurationVersion name. Cloning builds an
 * instance, copies into it, then runs its completion hook.
 */
package com.raldevik.nanoagent.configuration.impl;

import com.raldevik.nanoagent.configuration.IAsyncConfiguration;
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
public class AsyncConfiguration extends DataClassBase implements IAsyncConfiguration {
	/**
	 * The map argument is ignored; all three properties start as null, meaning no value has been
	 * set.
	 */
	@SuppressWarnings("unused")
	public AsyncConfiguration(Map valuesMap) {
	}

	@SuppressWarnings("unchecked")
	public AsyncConfiguration() {
		// Supplies an empty map so that constructing with no arguments runs the same constructor
		// body as the map form.
		this(Utilities.emptyMap());
	}

	//-- property numberOfConnections

	private Integer _numberOfConnections;

	/**
	 * A boxed Integer, so an unset value stays null; a caller that unboxes it must check for null
	 * first.
	 */
	public Integer getNumberOfConnections() {
		return _numberOfConnections;
	}

	public void setNumberOfConnections(Integer theNumberOfConnections) {
		_numberOfConnections = theNumberOfConnections;
	}

	//-- property queueLength

	private Integer _queueLength;

	/**
	 * Also a boxed Integer, null until set by a setter, by deserialization or by copying.
	 */
	public Integer getQueueLength() {
		return _queueLength;
	}

	public void setQueueLength(Integer theQueueLength) {
		_queueLength = theQueueLength;
	}

	//-- property waitOnFullQueue

	private Boolean _waitOnFullQueue;

	/**
	 * Returns null when the flag was never set, which is distinct from false.
	 */
	public Boolean getWaitOnFullQueue() {
		return _waitOnFullQueue;
	}

	public void setWaitOnFullQueue(Boolean theWaitOnFullQueue) {
		_waitOnFullQueue = theWaitOnFullQueue;
	}

	// Per property: tag name, property name, element class, modifiers, accessor index, occurrence, tag local name, tag namespace
	private static SOAPropertyDescriptor[] propDescs = new SOAPropertyDescriptor[] {
		new SOAPropertyDescriptor(new QName(null, "waitOnFullQueue"),
			"waitOnFullQueue",
			null,
			7,
			2,
			25,
			"waitOnFullQueue",
			null),

		new SOAPropertyDescriptor(new QName(null, "queueLength"),
			"queueLength",
			null,
			3,
			1,
			25,
			"queueLength",
			null),

		new SOAPropertyDescriptor(new QName(null, "numberOfConnections"),
			"numberOfConnections",
			null,
			3,
			0,
			25,
			"numberOfConnections",
			null),

	};

	//-- start of property accessors

	@SuppressWarnings("unchecked")
	@Override
	public Object getSOAProperty(int index, Class soaClass, PropertyDataHolder propData, boolean asVersioned) {
		// Class objects are compared by identity, so only a request naming exactly
		// IAsyncConfiguration.class is served by this switch; any other class is forwarded to
		// DataClassBase.
		if (soaClass != IAsyncConfiguration.class) {
			return super.getSOAProperty(index, soaClass, propData, asVersioned);
		}

		// Cases follow the accessor-index column of propDescs, which lists the properties in
		// reverse order: waitOnFullQueue is the first descriptor but carries index 2, so index 2
		// returns getWaitOnFullQueue().
		switch (index) {
			case 0:
				return getNumberOfConnections();
			case 1:
				return getQueueLength();
			case 2:
				return getWaitOnFullQueue();
			// Out-of-range indices, such as 3, go to Utilities.unknownProperty; null is returned
			// if that call returns.
			default:
				Utilities.unknownProperty(index, soaClass);
				return null;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setSOAProperty(int modIndex, Class soaClass, PropertyDataHolder propData, Object val, boolean isPartial) {
		if (soaClass != IAsyncConfiguration.class) {
			super.setSOAProperty(modIndex, soaClass, propData, val, isPartial);
			return;
		}

		// Each cast matches the setter's boxed type: a Long passed for queueLength raises
		// ClassCastException, while null passes and clears the property.
		switch (modIndex) {
			case 0:
				setNumberOfConnections((Integer) val);
				break;
			case 1:
				setQueueLength((Integer) val);
				break;
			case 2:
				setWaitOnFullQueue((Boolean) val);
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
		if (soaClass != IAsyncConfiguration.class) {
			return super.getSOAPropertyAsDataClass(index, soaClass, propData, asVersioned);
		}

		// With no cases, every index requested under IAsyncConfiguration.class is reported as
		// unknown.
		switch (index) {
			default:
				Utilities.unknownProperty(index, soaClass);
				return null;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setSOAPropertyAsDataClass(int modIndex, Class soaClass, PropertyDataHolder propData, Object val, boolean isPartial) {
		if (soaClass != IAsyncConfiguration.class) {
			super.setSOAPropertyAsDataClass(modIndex, soaClass, propData, val, isPartial);
			return;
		}

		// Likewise reports every index as unknown and stores nothing.
		switch (modIndex) {
			default:
				Utilities.unknownProperty(modIndex, soaClass);
		}
	}

	//-- start of serialization methods

	@Override
    public Element serializeFragment(Node parentNode, NamespaceGenerator namespaceGen, String tagUri, String tagLocalPart)
    throws SerializationException {
		// When no local name is given, the schema type is handed to
		// Utilities.noGlobalElementForType before the generic fragment writer is called with the
		// same arguments.
		if (tagLocalPart == null) {
			Utilities.noGlobalElementForType(s_schemaType);
		}
		return Utilities.serializeFragment(this, parentNode, namespaceGen, tagUri, tagLocalPart);
	}

	@Override
    public void serializeContents(Element elem, NamespaceGenerator namespaceGen)
    throws com.raldevik.util.soa.utils.SerializationException {
		// Routes through the static form so that any IAsyncConfiguration implementation is
		// serialized by the same call.
		serializeContents(this, elem, namespaceGen);
	}

	public static void serializeContents(IAsyncConfiguration data, Element elem, NamespaceGenerator namespaceGen)
	throws com.raldevik.util.soa.utils.SerializationException {
		// The same namespace and version strings appear in the string, Fast Infoset and
		// deserialization calls below, and the namespace again in collectNamespaces, so a change
		// must be repeated in each.
		Utilities.serializeContents(data, elem, namespaceGen, propDescs, "http://namespace.raldevik.com/amf", "AsyncConfigurationVersion", IAsyncConfiguration.class);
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

	public static void serializeAttributesToString(IAsyncConfiguration data, XMLCreator creator, NamespaceGenerator namespaceGen)
	throws com.raldevik.util.soa.utils.SerializationException {
		// The leading flag, true, is the only difference between this attributes call and the
		// contents call below.
		Utilities.serializeContentsToString(true, data, creator, namespaceGen, propDescs, "http://namespace.raldevik.com/amf", "AsyncConfigurationVersion", IAsyncConfiguration.class);
	}

	public static void serializeContentsToString(IAsyncConfiguration data, XMLCreator creator, NamespaceGenerator namespaceGen)
	throws com.raldevik.util.soa.utils.SerializationException {
		Utilities.serializeContentsToString(false, data, creator, namespaceGen, propDescs, "http://namespace.raldevik.com/amf", "AsyncConfigurationVersion", IAsyncConfiguration.class);
	}

	@Override
    public void serializeFragmentToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaceGen, String tagUri, String tagLocalPart, String prefix)
	throws SerializationException, IOException {
		if (tagLocalPart == null) {
			Utilities.noGlobalElementForType(s_schemaType);
		}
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

	public static void serializeAttributesToFI(IAsyncConfiguration data, FastInfosetSerializer fiss, NamespaceGenerator namespaceGen)
	throws com.raldevik.util.soa.utils.SerializationException, IOException {
		// As with the string writers, true here and false in serializeContentsToFI is the only
		// difference between the two calls.
		Utilities.serializeContentsToFI(true, data, fiss, namespaceGen, propDescs, "http://namespace.raldevik.com/amf", "AsyncConfigurationVersion", IAsyncConfiguration.class);
	}

	public static void serializeContentsToFI(IAsyncConfiguration data, FastInfosetSerializer fiss, NamespaceGenerator namespaceGen)
	throws com.raldevik.util.soa.utils.SerializationException, IOException {
		Utilities.serializeContentsToFI(false, data, fiss, namespaceGen, propDescs, "http://namespace.raldevik.com/amf", "AsyncConfigurationVersion", IAsyncConfiguration.class);
	}

	@Override
    public void collectNamespaces(NamespaceGenerator namespaceGen) {
		collectNamespaces(this, namespaceGen);
	}

	public static void collectNamespaces(IAsyncConfiguration data, NamespaceGenerator namespaceGen) {
		// Passes the namespace but no version name.
		Utilities.collectNamespaces(data, namespaceGen, propDescs, "http://namespace.raldevik.com/amf", IAsyncConfiguration.class);
	}

	//-- start of deserialization methods

	@Override
    public void deserializeContents(Deserializer deser, ChildIterator contents, Map valuesMap, DeserializationContext deserContext)
	throws DeserializationException {
		deserializeContents(this, deser, contents, valuesMap, deserContext);
	}

	public static void deserializeContents(IAsyncConfiguration data, Deserializer deser, ChildIterator contents, Map valuesMap, DeserializationContext deserContext)
	throws DeserializationException {
		// A null values map is swapped for an empty one before the helper sees it.
		if (valuesMap == null) {
			valuesMap = Utilities.emptyMap();
		}
		DeserializationUtilities.deserializeContents(
			data, deser, contents, valuesMap, deserContext, propDescs, "http://namespace.raldevik.com/amf", "AsyncConfigurationVersion", null, IAsyncConfiguration.class);
	}

	/**
	 * Nothing to finish here, though clone still calls it after copying.
	 */
	@Override
    public void deserializationComplete()
	throws DeserializationException {
	}

	//-- start of Clone methods

	@Override
	public DataClass clone(Deserializer deser, Map valuesMap)
	throws SerializationException {
		// Fixes the persistence state at 1.
		return clone(this, deser, valuesMap, 1);
	}

	@Override
	public DataClass clone(Deserializer deser, Map valuesMap, int clonePersistenceState)
	throws SerializationException {
		return clone(this, deser, valuesMap, clonePersistenceState);
	}

	public static IAsyncConfiguration clone(IAsyncConfiguration obj, Deserializer deser, Map valuesMap, int clonePersistenceState)
	throws SerializationException {
		// A null deserializer means Utilities.newInstance builds the copy from the source object;
		// otherwise the deserializer chooses the class it returns for IAsyncConfiguration.
		IAsyncConfiguration newObj = (IAsyncConfiguration) (deser == null? Utilities.newInstance(obj, valuesMap): deser.newInstance(IAsyncConfiguration.class, valuesMap));
		// Copying comes first so that deserializationComplete runs on a fully populated object.
		newObj.copyFrom(deser, valuesMap, obj, clonePersistenceState);
		newObj.deserializationComplete();
		return newObj;
	}

	@Override
	public void copyFrom(Deserializer deser, Map valuesMap, IAsyncConfiguration obj, int clonePersistenceState)
	throws SerializationException {
		copyFrom(this, deser, valuesMap, obj, clonePersistenceState);
	}

	public static void copyFrom(IAsyncConfiguration newObj, Deserializer deser, Map valuesMap, IAsyncConfiguration obj, int clonePersistenceState)
	throws SerializationException {
		// The helper takes the source obj before the destination newObj, the reverse of this
		// method's parameter order.
		Utilities.copyFrom(obj, newObj, deser, propDescs, valuesMap, clonePersistenceState, null, IAsyncConfiguration.class);
	}
	public QName getSchemaType() {
		// Every instance reports the interface's shared schema type.
		return IAsyncConfiguration.s_schemaType;
	}
}
