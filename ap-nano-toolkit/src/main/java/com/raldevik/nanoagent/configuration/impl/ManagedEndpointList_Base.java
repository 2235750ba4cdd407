/*
 * Stores an endpoint list record with two properties, a genre string and a typed list whose
 * descriptor names IManagedEndpoint, and connects them to a table-driven serialization library.
 * The static propDescs table gives each property its XML name, namespace and numeric ID. The ID
 * switches in getSOAProperty and setSOAProperty are how the shared Utilities and
 * DeserializationUtilities routines reach the fields. Each instance serialize, namespace,
 * deserialize, clone and copy method forwards to a static twin that takes the record as
 * IManagedEndpointList, so those paths handle any implementation of the interface with the same
 * table.
 */
package com.raldevik.nanoagent.configuration.impl;

import com.raldevik.nanoagent.configuration.IManagedEndpoint;
import com.raldevik.nanoagent.configuration.IManagedEndpointList;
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

import java.util.Map;

public abstract class  ManagedEndpointList_Base extends DataClassBase implements IManagedEndpointList {

    /**
     * Property ID 0 in propDescs and in both property switches; it stays null until something sets
     * it.
     */
    private String _genre;

    /**
     * Property ID 1. The getter returns this same list reference, so changes a caller makes to the
     * returned list show up in this record.
     */
    private TypedList _managedEndpoint;

	// constructor for Serializeable data class
    protected  ManagedEndpointList_Base(Map valuesMap) {
    }

	// default constructor for Serializeable data class
    protected  ManagedEndpointList_Base() {
        // Delegates with an empty map, so both constructors end in the same constructor.
        this(Utilities.emptyMap());
    }

    public String getGenre() {
        return _genre;
    }
    public void setGenre(String theGenre) {
        _genre = theGenre;
    }

    public TypedList getManagedEndpoint() {
        return _managedEndpoint;
    }

    public void setManagedEndpoint(TypedList theManagedEndpoint) {
        _managedEndpoint = theManagedEndpoint;
    }

    /**
     * Property table shared by every serialize, namespace, deserialize and copy call in this
     * class. The fifth argument equals the ID used in the switches below: managedEndpoint is 1 and
     * genre is 0. A new property therefore needs a descriptor here and a case with the same ID in
     * getSOAProperty and setSOAProperty. Only managedEndpoint carries a namespace; genre's QName
     * has a null namespace.
     */
    private static SOAPropertyDescriptor propDescs[] = 
    {
                new SOAPropertyDescriptor(new QName("http://namespace.raldevik.com/amf", "managedEndpoint"), "managedEndpoint", IManagedEndpoint.class, 20, 1, 4, "managedEndpoint", "http://namespace.raldevik.com/amf"),
                new SOAPropertyDescriptor(new QName(null, "genre"), "genre", null, 8, 0, 9, "genre", null),
    };


    /**
     * Only a request for exactly IManagedEndpointList.class is answered here. Any other interface
     * class, a subinterface included, goes to the superclass, so propID 1 with another interface
     * is resolved by DataClassBase rather than returning the endpoint list.
     */
    public Object getSOAProperty(int propID, Class iface, PropertyDataHolder propertyHolder, boolean nativeOnly) {
        if (iface != IManagedEndpointList.class) {
            return super.getSOAProperty(propID, iface, propertyHolder, nativeOnly);
        }

        switch (propID) {
            case 0: 
                return getGenre();
            case 1: 
                return getManagedEndpoint();
            // An ID other than 0 or 1 is reported through Utilities.unknownProperty; if that call
            // returns, the caller gets null.
            default:
                Utilities.unknownProperty(propID, iface);
                return null;
        }
    }

    /**
     * Each case casts theValue to the field's type, so a value of the wrong type throws
     * ClassCastException, while null is accepted and clears the field.
     */
    public void setSOAProperty(int propID, Class iface, PropertyDataHolder propertyHolder, Object theValue, boolean nativeOnly) {
        if (iface != IManagedEndpointList.class) {
            super.setSOAProperty(propID, iface, propertyHolder, theValue, nativeOnly);
            return;
        }

        switch (propID) {
            case 0: 
                setGenre((String) theValue);
                break;

            case 1: 
                setManagedEndpoint((TypedList) theValue);
                break;

            default:
                Utilities.unknownProperty(propID, iface);
                break;
        }
    }

    public Object getSOAPropertyAsDataClass(int propID, Class iface, PropertyDataHolder propertyHolder, boolean nativeOnly) throws TypeNotFoundException {
        if (iface != IManagedEndpointList.class) {
            return super.getSOAPropertyAsDataClass(propID, iface, propertyHolder, nativeOnly);
        }

        // No property of this interface is read as a data class, so every ID, 0 and 1 included,
        // falls through to unknownProperty.
        switch (propID) {
            default:
                Utilities.unknownProperty(propID, iface);
                return null;
        }
    }

    public void setSOAPropertyAsDataClass(int propID, Class iface, PropertyDataHolder propertyHolder, Object theValue, boolean nativeOnly) {
        if (iface != IManagedEndpointList.class) {
            super.setSOAPropertyAsDataClass(propID, iface, propertyHolder, theValue, nativeOnly);
            return;
        }

        // Mirrors the getter above: for this interface every ID is reported as unknown and nothing
        // is stored.
        switch (propID) {
            default:
                Utilities.unknownProperty(propID, iface);
                return;
        }
    }

    public org.w3c.dom.Element serializeFragment(org.w3c.dom.Node parent, NamespaceGenerator nsgen, String namespace, String tag) throws SerializationException {
        // A null tag is reported through noGlobalElementForType for this record's schema type; if
        // that call returns, the fragment is still built by the line below.
        if (tag == null) {
            Utilities.noGlobalElementForType(IManagedEndpointList.s_schemaType);
        }
        return Utilities.serializeFragment(this, parent, nsgen, namespace, tag);
    }

    public void serializeContents(org.w3c.dom.Element parent, NamespaceGenerator nsgen) throws SerializationException {
        serializeContents(this, parent, nsgen);
    }

    /**
     * The static form lets any IManagedEndpointList be written with this class's table, namespace
     * and ManagedEndpointListVersion name.
     */
    public static void serializeContents(IManagedEndpointList rec, org.w3c.dom.Element parent, NamespaceGenerator nsgen) throws SerializationException {
        Utilities.serializeContents(rec, parent, nsgen, propDescs, "http://namespace.raldevik.com/amf", "ManagedEndpointListVersion", IManagedEndpointList.class);
    }

    public void serializeFragmentToString(XMLCreator creator, NamespaceGenerator nsgen, String namespace, String tag, String type) throws SerializationException {
        if (tag == null) {
            Utilities.noGlobalElementForType(IManagedEndpointList.s_schemaType);
        }
        Utilities.serializeFragmentToString(this, creator, nsgen, namespace, tag, type);
    }

    public void serializeContentsToString(XMLCreator creator, NamespaceGenerator nsgen) throws SerializationException {
        serializeContentsToString(this, creator, nsgen);
    }

    public void serializeAttributesToString(XMLCreator creator, NamespaceGenerator nsgen) throws SerializationException {
        serializeAttributesToString(this, creator, nsgen);
    }

    /**
     * The attribute and content passes call the same routine with the same arguments and differ
     * only in the leading flag, true here and false in serializeContentsToString.
     */
    public static void serializeAttributesToString(IManagedEndpointList rec, XMLCreator creator, NamespaceGenerator nsgen) throws SerializationException {
        Utilities.serializeContentsToString(true, rec, creator, nsgen, propDescs, "http://namespace.raldevik.com/amf", "ManagedEndpointListVersion", IManagedEndpointList.class);
    }

    public static void serializeContentsToString(IManagedEndpointList rec, XMLCreator creator, NamespaceGenerator nsgen) throws SerializationException {
        Utilities.serializeContentsToString(false, rec, creator, nsgen, propDescs, "http://namespace.raldevik.com/amf", "ManagedEndpointListVersion", IManagedEndpointList.class);
    }

    public void serializeFragmentToFI(FastInfosetSerializer ser, NamespaceGenerator nsgen, String namespace, String tag, String type) throws SerializationException,java.io.IOException {
        if (tag == null) {
            Utilities.noGlobalElementForType(IManagedEndpointList.s_schemaType);
        }
        Utilities.serializeFragmentToFI(this, ser, nsgen, namespace, tag, type);
    }

    public void serializeContentsToFI(FastInfosetSerializer ser, NamespaceGenerator nsgen) throws SerializationException,java.io.IOException {
        serializeContentsToFI(this, ser, nsgen);
    }

    public void serializeAttributesToFI(FastInfosetSerializer ser, NamespaceGenerator nsgen) throws SerializationException,java.io.IOException {
        serializeAttributesToFI(this, ser, nsgen);
    }

    public static void serializeAttributesToFI(IManagedEndpointList rec, FastInfosetSerializer ser, NamespaceGenerator nsgen) throws SerializationException,java.io.IOException {
        // Fast Infoset counterpart of the attribute pass, again with the flag set to true; the
        // contents variant below passes false.
        Utilities.serializeContentsToFI(true, rec, ser, nsgen, propDescs, "http://namespace.raldevik.com/amf", "ManagedEndpointListVersion", IManagedEndpointList.class);
    }

    public static void serializeContentsToFI(IManagedEndpointList rec, FastInfosetSerializer ser, NamespaceGenerator nsgen) throws SerializationException,java.io.IOException {
        Utilities.serializeContentsToFI(false, rec, ser, nsgen, propDescs, "http://namespace.raldevik.com/amf", "ManagedEndpointListVersion", IManagedEndpointList.class);
    }

    public void collectNamespaces(NamespaceGenerator nsgen) {
        collectNamespaces(this, nsgen);
    }

    public static void collectNamespaces(IManagedEndpointList rec, NamespaceGenerator nsgen) {  
        // Walks the same propDescs table and namespace as the serialize methods.
        Utilities.collectNamespaces(rec, nsgen, propDescs, "http://namespace.raldevik.com/amf", IManagedEndpointList.class);
    }

    public void deserializeContents(Deserializer deser, ChildIterator childElems, java.util.Map valuesMap, DeserializationContext dctx) throws DeserializationException {
        deserializeContents(this, deser, childElems, valuesMap, dctx);
    }

    /**
     * A null values map is replaced by an empty one, so the table-driven reader never receives
     * null.
     */
    public static void deserializeContents(IManagedEndpointList rec, Deserializer deser, ChildIterator childElems, java.util.Map valuesMap, DeserializationContext dctx) throws DeserializationException {
        if (valuesMap == null) {
            valuesMap = Utilities.emptyMap();
        }
        // Reads child elements against the same propDescs table used for writing, so element names
        // and property IDs stay in step in both directions.
        DeserializationUtilities.deserializeContents(rec, deser, childElems, valuesMap, dctx, propDescs, "http://namespace.raldevik.com/amf", "ManagedEndpointListVersion", null, IManagedEndpointList.class);
    }

    /**
     * Empty hook that clone calls after copying; a subclass can override it to finish setting up a
     * copied record.
     */
    public void deserializationComplete() throws DeserializationException {}

    public DataClass clone(Deserializer deser, Map valuesMap) throws SerializationException {
        // Same as the three-argument form with copyState fixed at 1.
        return ManagedEndpointList_Base.clone(this, deser, valuesMap, 1);
    }

    public DataClass clone(Deserializer deser, Map valuesMap, int copyState) throws SerializationException {
        return ManagedEndpointList_Base.clone(this, deser, valuesMap, copyState);
    }

    public static IManagedEndpointList clone(IManagedEndpointList src, Deserializer deser, Map valuesMap, int copyState) throws SerializationException {
        // Without a deserializer, the new record comes from Utilities.newInstance based on the
        // source. With one, deser.newInstance creates it by interface. The result is cast, so a
        // factory returning another type throws ClassCastException.
        IManagedEndpointList dstRec = (IManagedEndpointList) ( (deser == null) ? Utilities.newInstance(src, valuesMap) : deser.newInstance(IManagedEndpointList.class, valuesMap));
        // Fields are copied before deserializationComplete runs, so that hook sees the filled-in
        // record.
        dstRec.copyFrom(deser, valuesMap, src, copyState);
        dstRec.deserializationComplete();
        return dstRec;
    }

    public void copyFrom(Deserializer deser, Map valuesMap, IManagedEndpointList src, int copyState) throws SerializationException {
        copyFrom(this, deser, valuesMap, src, copyState);
    }

    public static void copyFrom(IManagedEndpointList dstRec, Deserializer deser, Map valuesMap, IManagedEndpointList src, int copyState) throws SerializationException {
        // Copying is driven by propDescs as well, so both genre and the endpoint list are handled,
        // with copyState passed through unchanged.
        Utilities.copyFrom(src, dstRec, deser, propDescs, valuesMap, copyState, null, IManagedEndpointList.class);
    }

    public QName getSchemaType() {
        // Every instance reports the schema type declared on the interface, the same one named
        // when a null tag is reported.
        return IManagedEndpointList.s_schemaType;
    }
}
