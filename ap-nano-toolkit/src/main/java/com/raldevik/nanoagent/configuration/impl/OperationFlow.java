/*
 * Holds two string properties, mode and ref, for an operation flow and plugs them into a generic
 * data-class framework through an integer-keyed getter and setter and a static descriptor table.
 * The DOM, XML-text and Fast Infoset writers, namespace collection, the reader and clone/copy all
 * pass that table to Utilities or DeserializationUtilities, so it alone decides which properties
 * they handle. Each instance method forwards to a static method taking an IOperationFlow, letting
 * the logic run on any implementation. Cloning creates an instance, copies through the table and
 * then calls deserializationComplete.
 */
package com.raldevik.nanoagent.configuration.impl;

import com.raldevik.nanoagent.configuration.IOperationFlow;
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
 * Concrete class; the dispatch methods answer only when instanceType is IOperationFlow.class
 * itself and defer every other type to DataClassBase.
 */
public class OperationFlow extends DataClassBase implements IOperationFlow {
	private String _mode;
	private String _ref;

	/**
	 * The map is not read, so both fields start null.
	 */
	public OperationFlow(Map valuesMap) {
	}

	/**
	 * Delegates with an empty map so both construction routes share one constructor.
	 */
	public OperationFlow() {
		this(Utilities.emptyMap());
	}

	public String getMode() {
		return _mode;
	}

	public void setMode(String theMode) {
		_mode = theMode;
	}

	public String getRef() {
		return _ref;
	}

	public void setRef(String theRef) {
		_ref = theRef;
	}

	/**
	 * The fifth argument is the identifier used by the switches below: mode 0, ref 1. The table
	 * lists ref first, so array order is not identifier order; when editing, keep identifiers and
	 * switch cases in step. Both properties use unqualified QNames and no element class.
	 */
	private static SOAPropertyDescriptor[] propDescs = new SOAPropertyDescriptor[] {
			new SOAPropertyDescriptor(new QName(null, "ref"), "ref", null, 8, 1, 9, "ref",
					null),
			new SOAPropertyDescriptor(new QName(null, "mode"), "mode", null, 8, 0, 9,
					"mode", null) };

	/**
	 * Example: identifier 1 with IOperationFlow.class returns getRef(); identifier 2 goes to
	 * Utilities.unknownProperty and then yields null if that call returns.
	 */
	public Object getSOAProperty(int propertyIdentifier, Class instanceType, PropertyDataHolder propDataHolder,
			boolean forSDI) {
		if (instanceType != IOperationFlow.class) {
			return super.getSOAProperty(propertyIdentifier, instanceType, propDataHolder, forSDI);
		}
		switch (propertyIdentifier) {
		case 0:
			return getMode();
		case 1:
			return getRef();
		default:
			Utilities.unknownProperty(propertyIdentifier, instanceType);
			return null;
		}
	}

	/**
	 * Both cases cast to String, so a non-String value throws ClassCastException before the field
	 * changes, while null simply clears the field.
	 */
	public void setSOAProperty(int propertyIdentifier, Class instanceType, PropertyDataHolder propDataHolder,
			Object propValue, boolean forSDI) {
		if (instanceType != IOperationFlow.class) {
			super.setSOAProperty(propertyIdentifier, instanceType, propDataHolder, propValue, forSDI);
			return;
		}
		switch (propertyIdentifier) {
		case 0:
			setMode((String) propValue);
			break;
		case 1:
			setRef((String) propValue);
			break;
		default:
			Utilities.unknownProperty(propertyIdentifier, instanceType);
		}
	}

	/**
	 * Neither property is handled as a nested data class, so for this interface every identifier
	 * ends in unknownProperty.
	 */
	public Object getSOAPropertyAsDataClass(int propertyIdentifier, Class instanceType,
			PropertyDataHolder propDataHolder, boolean forSDI) throws TypeNotFoundException {
		if (instanceType != IOperationFlow.class) {
			return super.getSOAPropertyAsDataClass(propertyIdentifier, instanceType, propDataHolder, forSDI);
		}
		switch (propertyIdentifier) {
		default:
			Utilities.unknownProperty(propertyIdentifier, instanceType);
			return null;
		}
	}

	/**
	 * Same split as the getter: for IOperationFlow no identifier is handled here.
	 */
	public void setSOAPropertyAsDataClass(int propertyIdentifier, Class instanceType, PropertyDataHolder propDataHolder,
			Object propValue, boolean forSDI) {
		if (instanceType != IOperationFlow.class) {
			super.setSOAPropertyAsDataClass(propertyIdentifier, instanceType, propDataHolder, propValue, forSDI);
			return;
		}
		switch (propertyIdentifier) {
		default:
			Utilities.unknownProperty(propertyIdentifier, instanceType);
		}
	}

	/**
	 * A null tagLocal is reported through noGlobalElementForType before the fragment is built; the
	 * string and Fast Infoset fragment writers repeat this guard.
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
	 * Passes the amf namespace and the OperationFlowVersion name along with propDescs, so the
	 * static form works for any IOperationFlow.
	 */
	public static void serializeContents(IOperationFlow object, Element element, NamespaceGenerator namespaces)
			throws SerializationException {
		Utilities.serializeContents(object, element, namespaces, propDescs,
				"http://namespace.raldevik.com/amf", "OperationFlowVersion", IOperationFlow.class);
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
     * true selects the attribute pass; serializeContentsToString below calls the same Utilities
     * method with false, so the two passes differ only in that flag.
     */
    public static void serializeAttributesToString(IOperationFlow object, XMLCreator creator, NamespaceGenerator namespaces) throws SerializationException {
        Utilities.serializeContentsToString(true, object, creator, namespaces, propDescs,
            "http://namespace.raldevik.com/amf", "OperationFlowVersion", IOperationFlow.class);
    }

	public static void serializeContentsToString(IOperationFlow object, XMLCreator creator, NamespaceGenerator namespaces)
			throws SerializationException {
		Utilities.serializeContentsToString(false, object, creator, namespaces, propDescs,
				"http://namespace.raldevik.com/amf", "OperationFlowVersion", IOperationFlow.class);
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
	 * Fast Infoset counterpart of the string writers: true for attributes here, false in
	 * serializeContentsToFI.
	 */
	public static void serializeAttributesToFI(IOperationFlow object, FastInfosetSerializer fiss,
			NamespaceGenerator namespaces) throws SerializationException, IOException {
		Utilities.serializeContentsToFI(true, object, fiss, namespaces, propDescs,
				"http://namespace.raldevik.com/amf", "OperationFlowVersion", IOperationFlow.class);
	}

	public static void serializeContentsToFI(IOperationFlow object, FastInfosetSerializer fiss,
			NamespaceGenerator namespaces) throws SerializationException, IOException {
		Utilities.serializeContentsToFI(false, object, fiss, namespaces, propDescs,
				"http://namespace.raldevik.com/amf", "OperationFlowVersion", IOperationFlow.class);
	}

	public void collectNamespaces(NamespaceGenerator namespaces) {
		collectNamespaces(this, namespaces);
	}

	/**
	 * Uses the same propDescs as the writers, with amf as the type's own namespace.
	 */
	public static void collectNamespaces(IOperationFlow object, NamespaceGenerator namespaces) {
		Utilities.collectNamespaces(object, namespaces, propDescs,
				"http://namespace.raldevik.com/amf", IOperationFlow.class);
	}

	public void deserializeContents(Deserializer deser, ChildIterator children, Map valuesMap,
			DeserializationContext dctx) throws DeserializationException {
		deserializeContents(this, deser, children, valuesMap, dctx);
	}

	/**
	 * A null valuesMap becomes an empty map so the helper never receives null; the iterator and
	 * propDescs then go to DeserializationUtilities with null after the version name.
	 */
	public static void deserializeContents(IOperationFlow object, Deserializer deser, ChildIterator children,
			Map valuesMap, DeserializationContext dctx) throws DeserializationException {
		if (valuesMap == null) {
			valuesMap = Utilities.emptyMap();
		}
		DeserializationUtilities.deserializeContents(object, deser, children, valuesMap, dctx, propDescs,
				"http://namespace.raldevik.com/amf", "OperationFlowVersion", null, IOperationFlow.class);
	}

	/**
	 * Hook run after contents are filled, including at the end of clone; it does nothing for this
	 * type.
	 */
	public void deserializationComplete() throws DeserializationException {
	}

	/**
	 * Passes 1 as the persistence state when the caller gives none.
	 */
	public DataClass clone(Deserializer deser, Map valuesMap) throws SerializationException {
		return clone(this, deser, valuesMap, 1);
	}

	public DataClass clone(Deserializer deser, Map valuesMap, int clonePersistenceState) throws SerializationException {
		return clone(this, deser, valuesMap, clonePersistenceState);
	}

	/**
	 * With no Deserializer, Utilities.newInstance builds the new object from the source; otherwise
	 * the deserializer creates one for the interface. copyFrom then fills it before
	 * deserializationComplete runs, so the hook sees populated fields.
	 */
	public static IOperationFlow clone(IOperationFlow object, Deserializer deser, Map valuesMap,
			int clonePersistenceState) throws SerializationException {
		IOperationFlow newObj;
		if (deser == null) {
			newObj = (IOperationFlow) Utilities.newInstance(object, valuesMap);
		} else {
			newObj = (IOperationFlow) deser.newInstance(IOperationFlow.class, valuesMap);
		}
		newObj.copyFrom(deser, valuesMap, object, clonePersistenceState);
		newObj.deserializationComplete();
		return newObj;
	}

	public void copyFrom(Deserializer deser, Map valuesMap, IOperationFlow src, int clonePersistenceState)
			throws SerializationException {
		copyFrom(this, deser, valuesMap, src, clonePersistenceState);
	}

	/**
	 * Utilities.copyFrom takes src first and the target second, the reverse of this method's
	 * parameter order; swapping them would overwrite the source.
	 */
	public static void copyFrom(IOperationFlow object, Deserializer deser, Map valuesMap, IOperationFlow src,
			int clonePersistenceState) throws SerializationException {
		Utilities.copyFrom(src, object, deser, propDescs, valuesMap, clonePersistenceState, null, IOperationFlow.class);
	}

	public QName getSchemaType() {
		return s_schemaType;
	}
}
