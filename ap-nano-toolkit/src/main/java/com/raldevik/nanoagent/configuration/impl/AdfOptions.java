/*
 * Holds six optional ADF options, four Boolean flags and two strings, and connects them to the
 * data-class framework. The framework reaches the fields through numeric property ids: the
 * getSOAProperty/setSOAProperty switches route each id to the matching typed accessor. A static
 * descriptor table supplies each property's XML name and id. DOM, text and Fast Infoset
 * serialization, namespace collection, deserialization and copying all pass that table, together
 * with the amf namespace and the "AdfOptionsVersion" name, to shared utility methods. Calls made
 * for any interface other than IAdfOptions are handed to DataClassBase.
 */
package com.raldevik.nanoagent.configuration.impl;

import com.raldevik.nanoagent.configuration.IAdfOptions;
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
 * All state is in the six fields below. A null value means the option is unset.
 */
public class AdfOptions extends DataClassBase
    implements IAdfOptions
{


    private Boolean _appendAllComponentClientIds;
    private Boolean _appendAllEventTypes;
    private String _appendComponentClientIds;
    private String _appendEventTypes;
    private Boolean _appendRegionViewId;
    private Boolean _removeActivityId;


    /**
     * The values map is ignored, and every field starts as null.
     */
    public AdfOptions(Map valuesMap) {}


    /**
     * Uses an empty map so that both constructors behave alike.
     */
    public AdfOptions() {
        this(Utilities.emptyMap());
    }


    public Boolean getAppendAllComponentClientIds() {
        return _appendAllComponentClientIds;
    }


    public void setAppendAllComponentClientIds(Boolean theAppendAllComponentClientIds) {
        _appendAllComponentClientIds = theAppendAllComponentClientIds;
    }


    public Boolean getAppendAllEventTypes() {
        return _appendAllEventTypes;
    }


    public void setAppendAllEventTypes(Boolean theAppendAllEventTypes) {
        _appendAllEventTypes = theAppendAllEventTypes;
    }


    public String getAppendComponentClientIds() {
        return _appendComponentClientIds;
    }


    public void setAppendComponentClientIds(String theAppendComponentClientIds) {
        _appendComponentClientIds = theAppendComponentClientIds;
    }


    public String getAppendEventTypes() {
        return _appendEventTypes;
    }


    public void setAppendEventTypes(String theAppendEventTypes) {
        _appendEventTypes = theAppendEventTypes;
    }


    public Boolean getAppendRegionViewId() {
        return _appendRegionViewId;
    }


    public void setAppendRegionViewId(Boolean theAppendRegionViewId) {
        _appendRegionViewId = theAppendRegionViewId;
    }


    public Boolean getRemoveActivityId() {
        return _removeActivityId;
    }


    public void setRemoveActivityId(Boolean theRemoveActivityId) {
        _removeActivityId = theRemoveActivityId;
    }


    /**
     * The descriptor order differs from the id order. The fifth argument of each descriptor equals
     * the case number used for that property in the switches below, for example 4 for
     * appendRegionViewId and 0 for appendAllComponentClientIds. A new property therefore needs a
     * descriptor entry, a field with accessors, and matching cases in both switches.
     */
    private static SOAPropertyDescriptor propDescs[] = {
            new SOAPropertyDescriptor(new QName(null, "appendRegionViewId"), "appendRegionViewId", null, 7, 4, 25, "appendRegionViewId", null),
            new SOAPropertyDescriptor(new QName(null, "appendComponentClientIds"), "appendComponentClientIds", null, 8, 2, 9, "appendComponentClientIds", null),
            new SOAPropertyDescriptor(new QName(null, "removeActivityId"), "removeActivityId", null, 7, 5, 25, "removeActivityId", null),
            new SOAPropertyDescriptor(new QName(null, "appendAllEventTypes"), "appendAllEventTypes", null, 7, 1, 25, "appendAllEventTypes", null),
            new SOAPropertyDescriptor(new QName(null, "appendAllComponentClientIds"), "appendAllComponentClientIds", null, 7, 0, 25, "appendAllComponentClientIds", null),
            new SOAPropertyDescriptor(new QName(null, "appendEventTypes"), "appendEventTypes", null, 8, 3, 9, "appendEventTypes", null)
    };

    /**
     * Dispatch only happens when refIntfc is exactly IAdfOptions.class, checked by reference. Any
     * other interface goes to the superclass.
     */
    public Object getSOAProperty(int propDescId, Class refIntfc, PropertyDataHolder pdh, boolean copying) {
        if(refIntfc != IAdfOptions.class)
            return super.getSOAProperty(propDescId, refIntfc, pdh, copying);
        switch(propDescId) {
            case 0:
                return getAppendAllComponentClientIds();

            case 1:
                return getAppendAllEventTypes();

            case 2:
                return getAppendComponentClientIds();

            case 3:
                return getAppendEventTypes();

            case 4:
                return getAppendRegionViewId();

            case 5:
                return getRemoveActivityId();
        }
        // An id outside 0 to 5 is reported through unknownProperty, and null is returned.
        Utilities.unknownProperty(propDescId, refIntfc);
        return null;
    }

    /**
     * value is cast to the property's declared type, so a String passed for a Boolean id, or the
     * reverse, throws ClassCastException.
     */
    public void setSOAProperty(int propDescId, Class refIntfc, PropertyDataHolder pdh, Object value, boolean copying) {
        if(refIntfc != IAdfOptions.class) {
            super.setSOAProperty(propDescId, refIntfc, pdh, value, copying);
            return;
        }
        switch(propDescId) {
            case 0:
                setAppendAllComponentClientIds((Boolean)value);
                break;

            case 1:
                setAppendAllEventTypes((Boolean)value);
                break;

            case 2:
                setAppendComponentClientIds((String)value);
                break;

            case 3:
                setAppendEventTypes((String)value);
                break;

            case 4:
                setAppendRegionViewId((Boolean)value);
                break;

            case 5:
                setRemoveActivityId((Boolean)value);
                break;

            default:
                Utilities.unknownProperty(propDescId, refIntfc);
                break;
        }
    }

    /**
     * No property of this class is a nested data class, so the switch is empty. Every id asked for
     * under IAdfOptions is reported as unknown.
     */
    public Object getSOAPropertyAsDataClass(int propDescId, Class refIntfc, PropertyDataHolder pdh, boolean copying)
            throws TypeNotFoundException {
        if(refIntfc != IAdfOptions.class)
            return super.getSOAPropertyAsDataClass(propDescId, refIntfc, pdh, copying);
        switch(propDescId) {
        }
        Utilities.unknownProperty(propDescId, refIntfc);
        return null;
    }

    /**
     * As with the getter above, no id is valid here for IAdfOptions, so every such call is
     * reported as unknown.
     */
    public void setSOAPropertyAsDataClass(int propDescId, Class refIntfc, PropertyDataHolder pdh, Object value, boolean copying) {
        if(refIntfc != IAdfOptions.class) {
            super.setSOAPropertyAsDataClass(propDescId, refIntfc, pdh, value, copying);
            return;
        }
        switch(propDescId) {
        }
        Utilities.unknownProperty(propDescId, refIntfc);
    }

    public Element serializeFragment(Node node, NamespaceGenerator namegen, String ns, String name)
            throws SerializationException {
        // A null element name is reported through noGlobalElementForType before the delegation
        // below.
        if(name == null)
            Utilities.noGlobalElementForType(IAdfOptions.s_schemaType);
        return Utilities.serializeFragment(this, node, namegen, ns, name);
    }

    public void serializeContents(Element elem, NamespaceGenerator namegen)
            throws SerializationException {
        serializeContents(this, elem, namegen);
    }

    /**
     * Being static, this lets any IAdfOptions implementation be serialized with this class's
     * descriptor table.
     */
    public static void serializeContents(IAdfOptions obj, Element elem, NamespaceGenerator namegen)
            throws SerializationException {
        Utilities.serializeContents(obj, elem, namegen, propDescs, "http://namespace.raldevik.com/amf", "AdfOptionsVersion", IAdfOptions.class);
    }

    public void serializeFragmentToString(XMLCreator creator, NamespaceGenerator namegen, String ns, String name, String prefix)
            throws SerializationException {
        if(name == null)
            Utilities.noGlobalElementForType(IAdfOptions.s_schemaType);
        Utilities.serializeFragmentToString(this, creator, namegen, ns, name, prefix);
    }

    public void serializeContentsToString(XMLCreator creator, NamespaceGenerator namegen)
            throws SerializationException {
        serializeContentsToString(this, creator, namegen);
    }

    public void serializeAttributesToString(XMLCreator creator, NamespaceGenerator namegen)
            throws SerializationException {
        serializeAttributesToString(this, creator, namegen);
    }

    public static void serializeAttributesToString(IAdfOptions obj, XMLCreator creator, NamespaceGenerator namegen)
            throws SerializationException {
        // The leading true selects the attribute pass. serializeContentsToString passes false for
        // the element-content pass over the same table.
        Utilities.serializeContentsToString(true, obj, creator, namegen, propDescs, "http://namespace.raldevik.com/amf", "AdfOptionsVersion", IAdfOptions.class);
    }

    public static void serializeContentsToString(IAdfOptions obj, XMLCreator creator, NamespaceGenerator namegen)
            throws SerializationException {
        Utilities.serializeContentsToString(false, obj, creator, namegen, propDescs, "http://namespace.raldevik.com/amf", "AdfOptionsVersion", IAdfOptions.class);
    }

    /**
     * This is the Fast Infoset counterpart of serializeFragmentToString, with the same null-name
     * check.
     */
    public void serializeFragmentToFI(FastInfosetSerializer fiSer, NamespaceGenerator namegen, String ns, String name, String prefix)
            throws SerializationException, IOException {
        if(name == null)
            Utilities.noGlobalElementForType(IAdfOptions.s_schemaType);
        Utilities.serializeFragmentToFI(this, fiSer, namegen, ns, name, prefix);
    }

    public void serializeContentsToFI(FastInfosetSerializer fiSer, NamespaceGenerator namegen)
            throws SerializationException, IOException {
        serializeContentsToFI(this, fiSer, namegen);
    }

    public void serializeAttributesToFI(FastInfosetSerializer fiSer, NamespaceGenerator namegen)
            throws SerializationException, IOException {
        serializeAttributesToFI(this, fiSer, namegen);
    }

    public static void serializeAttributesToFI(IAdfOptions obj, FastInfosetSerializer fiSer, NamespaceGenerator namegen)
            throws SerializationException, IOException {
        // true selects attributes here too, and the contents variant below passes false.
        Utilities.serializeContentsToFI(true, obj, fiSer, namegen, propDescs, "http://namespace.raldevik.com/amf", "AdfOptionsVersion", IAdfOptions.class);
    }

    public static void serializeContentsToFI(IAdfOptions obj, FastInfosetSerializer fiSer, NamespaceGenerator namegen)
            throws SerializationException, IOException {
        Utilities.serializeContentsToFI(false, obj, fiSer, namegen, propDescs, "http://namespace.raldevik.com/amf", "AdfOptionsVersion", IAdfOptions.class);
    }

    public void collectNamespaces(NamespaceGenerator namegen) {
        collectNamespaces(this, namegen);
    }

    public static void collectNamespaces(IAdfOptions obj, NamespaceGenerator namegen) {
        // Unlike the serialize calls, this passes no version name, only the namespace and the
        // table.
        Utilities.collectNamespaces(obj, namegen, propDescs, "http://namespace.raldevik.com/amf", IAdfOptions.class);
    }

    public void deserializeContents(Deserializer deser, ChildIterator parentElem, Map valuesMap, DeserializationContext dctx)
            throws DeserializationException {
        deserializeContents(this, deser, parentElem, valuesMap, dctx);
    }

    public static void deserializeContents(IAdfOptions obj, Deserializer deser, ChildIterator parentElem, Map _valuesMap, DeserializationContext dctx)
            throws DeserializationException {
        Map valuesMap;
        // A null values map is replaced with an empty one, so the shared deserializer never
        // receives null.
        if(_valuesMap == null)
            valuesMap = Utilities.emptyMap();
        else
            valuesMap = _valuesMap;
        DeserializationUtilities.deserializeContents(obj, deser, parentElem, valuesMap, dctx, propDescs, "http://namespace.raldevik.com/amf", "AdfOptionsVersion", null, IAdfOptions.class);
    }

    /**
     * There is nothing to fix up after deserialization. clone still calls this so that a copy ends
     * in the same state as a deserialized object.
     */
    public void deserializationComplete()
            throws DeserializationException {
    }

    public DataClass clone(Deserializer deser, Map valuesMap)
            throws SerializationException {
        // With no state given, the clone uses persistence state 1.
        return clone(this, deser, valuesMap, 1);
    }

    public DataClass clone(Deserializer deser, Map valuesMap, int clonePersistenceState)
            throws SerializationException {
        return clone(this, deser, valuesMap, clonePersistenceState);
    }

    public static IAdfOptions clone(IAdfOptions obj, Deserializer deser, Map valuesMap, int clonePersistenceState)
            throws SerializationException {
        // Creates the new instance through the deserializer when one is given, otherwise from obj.
        // It then copies the properties and finishes with deserializationComplete.
        IAdfOptions newObj = (IAdfOptions)(deser != null ? deser.newInstance(IAdfOptions.class, valuesMap) : Utilities.newInstance(obj, valuesMap));
        newObj.copyFrom(deser, valuesMap, obj, clonePersistenceState);
        newObj.deserializationComplete();
        return newObj;
    }

    public void copyFrom(Deserializer deser, Map valuesMap, IAdfOptions obj, int clonePersistenceState)
            throws SerializationException {
        copyFrom(this, deser, valuesMap, obj, clonePersistenceState);
    }

    public static void copyFrom(IAdfOptions obj, Deserializer deser, Map valuesMap, IAdfOptions src, int clonePersistenceState)
            throws SerializationException {
        // Copies from src into obj using the descriptor table, so only the six listed properties
        // are copied.
        Utilities.copyFrom(src, obj, deser, propDescs, valuesMap, clonePersistenceState, null, IAdfOptions.class);
    }

    public QName getSchemaType() {
        // Returns the same s_schemaType that the null-name checks above report.
        return s_schemaType;
    }


}
