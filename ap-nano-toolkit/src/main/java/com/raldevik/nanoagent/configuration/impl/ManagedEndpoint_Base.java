/*
 * Holds one managed endpoint record and connects it to a table-driven serialization library. The
 * record has location and mode strings, two OnOff settings, a MeasurementMode and a typed list
 * whose descriptor names IEndpointOperation. The static propDescs table gives each property its
 * XML name, namespace and numeric ID, and the ID switches in getSOAProperty and setSOAProperty let
 * the shared Utilities and DeserializationUtilities routines reach the fields. setSOAProperty also
 * turns strings into the enum types for negative IDs. Instance serialize, namespace, deserialize,
 * clone and copy methods forward to static twins that take IManagedEndpoint, so any implementation
 * is handled with the same table.
 */
package com.raldevik.nanoagent.configuration.impl;

import com.raldevik.nanoagent.configuration.IEndpointOperation;
import com.raldevik.nanoagent.configuration.IManagedEndpoint;
import com.raldevik.nanoagent.configuration.MeasurementMode;
import com.raldevik.nanoagent.configuration.OnOff;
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

public abstract class  ManagedEndpoint_Base extends DataClassBase implements IManagedEndpoint {

    /**
     * Property ID 0, one of the two OnOff fields; messageMode, ID 3, is the other.
     */
    private OnOff _dependencyMode;

    /**
     * Property ID 1, kept as a plain String.
     */
    private String _location;

    /**
     * Property ID 2, the only MeasurementMode field.
     */
    private MeasurementMode _measurementMode;

    private OnOff _messageMode;

    /**
     * Property ID 4. It is a plain String, unlike the enum-typed fields, so setSOAProperty has no
     * string-conversion case for it.
     */
    private String _mode;

    /**
     * Property ID 5. The getter returns this same list reference, so edits made through it change
     * this record.
     */
    private TypedList _operation;

	// constructor for Serializeable data class
    protected  ManagedEndpoint_Base(Map valuesMap) {
    }

	// default constructor for Serializeable data class
    protected  ManagedEndpoint_Base() {
        // Delegates with an empty map, so both constructors end in the same constructor.
        this(Utilities.emptyMap());
    }

    public OnOff getDependencyMode() {
        return _dependencyMode;
    }
    public void setDependencyMode(OnOff theDependencyMode) {
        _dependencyMode = theDependencyMode;
    }

    public String getLocation() {
        return _location;
    }
    public void setLocation(String theLocation) {
        _location = theLocation;
    }

    public MeasurementMode getMeasurementMode() {
        return _measurementMode;
    }
    public void setMeasurementMode(MeasurementMode theMeasurementMode) {
        _measurementMode = theMeasurementMode;
    }

    public OnOff getMessageMode() {
        return _messageMode;
    }
    public void setMessageMode(OnOff theMessageMode) {
        _messageMode = theMessageMode;
    }

    public String getMode() {
        return _mode;
    }
    public void setMode(String theMode) {
        _mode = theMode;
    }

    public TypedList getOperation() {
        return _operation;
    }

    public void setOperation(TypedList theOperation) {
        _operation = theOperation;
    }

    /**
     * Property table used by every serialize, namespace, deserialize and copy call here. The fifth
     * argument equals the switch ID: dependencyMode 0, location 1, measurementMode 2, messageMode
     * 3, mode 4 and operation 5. Only the operation list carries a namespace; the other five
     * QNames have a null namespace. A new property needs a descriptor here and cases with the same
     * ID in both switches.
     */
    private static SOAPropertyDescriptor propDescs[] = 
    {
                new SOAPropertyDescriptor(new QName("http://namespace.raldevik.com/amf", "operation"), "operation", IEndpointOperation.class, 20, 5, 4, "operation", "http://namespace.raldevik.com/amf"),
                new SOAPropertyDescriptor(new QName(null, "dependencyMode"), "dependencyMode", OnOff.class, 9, 0, 9, "dependencyMode", null),
                new SOAPropertyDescriptor(new QName(null, "location"), "location", null, 8, 1, 9, "location", null),
                new SOAPropertyDescriptor(new QName(null, "measurementMode"), "measurementMode", MeasurementMode.class, 9, 2, 9, "measurementMode", null),
                new SOAPropertyDescriptor(new QName(null, "messageMode"), "messageMode", OnOff.class, 9, 3, 9, "messageMode", null),
                new SOAPropertyDescriptor(new QName(null, "mode"), "mode", null, 8, 4, 9, "mode", null),
    };


    public Object getSOAProperty(int propID, Class iface, PropertyDataHolder propertyHolder, boolean nativeOnly) {
        // Answers only for exactly IManagedEndpoint.class; any other interface class goes to the
        // superclass, even one that extends IManagedEndpoint.
        if (iface != IManagedEndpoint.class) {
            return super.getSOAProperty(propID, iface, propertyHolder, nativeOnly);
        }

        // IDs follow propDescs, so 3 returns messageMode and 5 returns the operation list.
        // Anything outside 0 to 5 reaches unknownProperty and yields null if that call returns.
        switch (propID) {
            case 0: 
                return getDependencyMode();
            case 1: 
                return getLocation();
            case 2: 
                return getMeasurementMode();
            case 3: 
                return getMessageMode();
            case 4: 
                return getMode();
            case 5: 
                return getOperation();
            default:
                Utilities.unknownProperty(propID, iface);
                return null;
        }
    }

    public void setSOAProperty(int propID, Class iface, PropertyDataHolder propertyHolder, Object theValue, boolean nativeOnly) {
        if (iface != IManagedEndpoint.class) {
            super.setSOAProperty(propID, iface, propertyHolder, theValue, nativeOnly);
            return;
        }

        // Case order does not matter in a switch. Each non-negative ID casts theValue to its
        // field's type and stores it, so a wrong type throws ClassCastException, while null clears
        // the field.
        switch (propID) {
            case 0: 
                setDependencyMode((OnOff) theValue);
                break;

            case 3: 
                setMessageMode((OnOff) theValue);
                break;

            case 1: 
                setLocation((String) theValue);
                break;

            case 2: 
                setMeasurementMode((MeasurementMode) theValue);
                break;

            case 4: 
                setMode((String) theValue);
                break;

            case 5: 
                setOperation((TypedList) theValue);
                break;

            // The negative IDs set no field. They convert a String into an enum and leave it in
            // propertyHolder.objectValue, so propertyHolder must not be null for them. Each
            // matches the enum-typed property whose ID is the negated value minus one: -1 gives ID
            // 0 (dependencyMode, OnOff), -3 gives ID 2 (measurementMode) and -4 gives ID 3
            // (messageMode, OnOff).
            case -4: 
                propertyHolder.objectValue = OnOff.getInstance((String) theValue);
                break;

            case -1: 
                propertyHolder.objectValue = OnOff.getInstance((String) theValue);
                break;

            case -3: 
                propertyHolder.objectValue = MeasurementMode.getInstance((String) theValue);
                break;

            // Reached by any other ID, including a negative one that maps to a string or list
            // property, such as -2 or -6; nothing is stored.
            default:
                Utilities.unknownProperty(propID, iface);
                break;
        }
    }

    public Object getSOAPropertyAsDataClass(int propID, Class iface, PropertyDataHolder propertyHolder, boolean nativeOnly) throws TypeNotFoundException {
        if (iface != IManagedEndpoint.class) {
            return super.getSOAPropertyAsDataClass(propID, iface, propertyHolder, nativeOnly);
        }

        // No property of this interface is read as a data class, so every ID falls through to
        // unknownProperty.
        switch (propID) {
            default:
                Utilities.unknownProperty(propID, iface);
                return null;
        }
    }

    public void setSOAPropertyAsDataClass(int propID, Class iface, PropertyDataHolder propertyHolder, Object theValue, boolean nativeOnly) {
        if (iface != IManagedEndpoint.class) {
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
            Utilities.noGlobalElementForType(IManagedEndpoint.s_schemaType);
        }
        return Utilities.serializeFragment(this, parent, nsgen, namespace, tag);
    }

    public void serializeContents(org.w3c.dom.Element parent, NamespaceGenerator nsgen) throws SerializationException {
        serializeContents(this, parent, nsgen);
    }

    /**
     * The static form lets any IManagedEndpoint be written with this class's table, namespace and
     * ManagedEndpointVersion name.
     */
    public static void serializeContents(IManagedEndpoint rec, org.w3c.dom.Element parent, NamespaceGenerator nsgen) throws SerializationException {
        Utilities.serializeContents(rec, parent, nsgen, propDescs, "http://namespace.raldevik.com/amf", "ManagedEndpointVersion", IManagedEndpoint.class);
    }

    public void serializeFragmentToString(XMLCreator creator, NamespaceGenerator nsgen, String namespace, String tag, String type) throws SerializationException {
        if (tag == null) {
            Utilities.noGlobalElementForType(IManagedEndpoint.s_schemaType);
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
    public static void serializeAttributesToString(IManagedEndpoint rec, XMLCreator creator, NamespaceGenerator nsgen) throws SerializationException {
        Utilities.serializeContentsToString(true, rec, creator, nsgen, propDescs, "http://namespace.raldevik.com/amf", "ManagedEndpointVersion", IManagedEndpoint.class);
    }

    public static void serializeContentsToString(IManagedEndpoint rec, XMLCreator creator, NamespaceGenerator nsgen) throws SerializationException {
        Utilities.serializeContentsToString(false, rec, creator, nsgen, propDescs, "http://namespace.raldevik.com/amf", "ManagedEndpointVersion", IManagedEndpoint.class);
    }

    public void serializeFragmentToFI(FastInfosetSerializer ser, NamespaceGenerator nsgen, String namespace, String tag, String type) throws SerializationException,java.io.IOException {
        if (tag == null) {
            Utilities.noGlobalElementForType(IManagedEndpoint.s_schemaType);
        }
        Utilities.serializeFragmentToFI(this, ser, nsgen, namespace, tag, type);
    }

    public void serializeContentsToFI(FastInfosetSerializer ser, NamespaceGenerator nsgen) throws SerializationException,java.io.IOException {
        serializeContentsToFI(this, ser, nsgen);
    }

    public void serializeAttributesToFI(FastInfosetSerializer ser, NamespaceGenerator nsgen) throws SerializationException,java.io.IOException {
        serializeAttributesToFI(this, ser, nsgen);
    }

    /**
     * Fast Infoset counterpart of the attribute pass, again with the flag set to true; the
     * contents variant below passes false.
     */
    public static void serializeAttributesToFI(IManagedEndpoint rec, FastInfosetSerializer ser, NamespaceGenerator nsgen) throws SerializationException,java.io.IOException {
        Utilities.serializeContentsToFI(true, rec, ser, nsgen, propDescs, "http://namespace.raldevik.com/amf", "ManagedEndpointVersion", IManagedEndpoint.class);
    }

    public static void serializeContentsToFI(IManagedEndpoint rec, FastInfosetSerializer ser, NamespaceGenerator nsgen) throws SerializationException,java.io.IOException {
        Utilities.serializeContentsToFI(false, rec, ser, nsgen, propDescs, "http://namespace.raldevik.com/amf", "ManagedEndpointVersion", IManagedEndpoint.class);
    }

    public void collectNamespaces(NamespaceGenerator nsgen) {
        collectNamespaces(this, nsgen);
    }

    public static void collectNamespaces(IManagedEndpoint rec, NamespaceGenerator nsgen) {  
        // Walks the same propDescs table and namespace as the serialize methods.
        Utilities.collectNamespaces(rec, nsgen, propDescs, "http://namespace.raldevik.com/amf", IManagedEndpoint.class);
    }

    public void deserializeContents(Deserializer deser, ChildIterator childElems, java.util.Map valuesMap, DeserializationContext dctx) throws DeserializationException {
        deserializeContents(this, deser, childElems, valuesMap, dctx);
    }

    /**
     * A null values map is replaced by an empty one, so the table-driven reader never receives
     * null.
     */
    public static void deserializeContents(IManagedEndpoint rec, Deserializer deser, ChildIterator childElems, java.util.Map valuesMap, DeserializationContext dctx) throws DeserializationException {
        if (valuesMap == null) {
            valuesMap = Utilities.emptyMap();
        }
        // Reads child elements against the same propDescs table used for writing, so element names
        // and property IDs stay in step in both directions.
        DeserializationUtilities.deserializeContents(rec, deser, childElems, valuesMap, dctx, propDescs, "http://namespace.raldevik.com/amf", "ManagedEndpointVersion", null, IManagedEndpoint.class);
    }

    /**
     * Empty hook that clone calls after copying; a subclass can override it to finish setting up a
     * copied record.
     */
    public void deserializationComplete() throws DeserializationException {}

    public DataClass clone(Deserializer deser, Map valuesMap) throws SerializationException {
        // Same as the three-argument form with copyState fixed at 1.
        return ManagedEndpoint_Base.clone(this, deser, valuesMap, 1);
    }

    public DataClass clone(Deserializer deser, Map valuesMap, int copyState) throws SerializationException {
        return ManagedEndpoint_Base.clone(this, deser, valuesMap, copyState);
    }

    public static IManagedEndpoint clone(IManagedEndpoint src, Deserializer deser, Map valuesMap, int copyState) throws SerializationException {
        // Without a deserializer, the new record comes from Utilities.newInstance based on the
        // source. With one, deser.newInstance creates it by interface. The result is cast, so a
        // factory returning another type throws ClassCastException.
        IManagedEndpoint dstRec = (IManagedEndpoint) ( (deser == null) ? Utilities.newInstance(src, valuesMap) : deser.newInstance(IManagedEndpoint.class, valuesMap));
        // Fields are copied before deserializationComplete runs, so that hook sees the filled-in
        // record.
        dstRec.copyFrom(deser, valuesMap, src, copyState);
        dstRec.deserializationComplete();
        return dstRec;
    }

    public void copyFrom(Deserializer deser, Map valuesMap, IManagedEndpoint src, int copyState) throws SerializationException {
        copyFrom(this, deser, valuesMap, src, copyState);
    }

    public static void copyFrom(IManagedEndpoint dstRec, Deserializer deser, Map valuesMap, IManagedEndpoint src, int copyState) throws SerializationException {
        // Copying is driven by propDescs, so all six properties listed there are handled, with
        // copyState passed through unchanged.
        Utilities.copyFrom(src, dstRec, deser, propDescs, valuesMap, copyState, null, IManagedEndpoint.class);
    }

    public QName getSchemaType() {
        // Every instance reports the schema type declared on the interface, the same one named
        // when a null tag is reported.
        return IManagedEndpoint.s_schemaType;
    }
}
