/*
 * Holds a name/value pair of strings and exposes it to the SOA data-class layer in two ways:
 * through plain getters and setters, and through index-based access where index 0 is the name and
 * 1 is the value. The static propDescs table describes the same two properties in the same order.
 * Every serialization path (DOM, string and Fast Infoset), namespace collection, deserialization
 * and copy hands that table, the amf namespace and the "PropertyVersion" name to Utilities or
 * DeserializationUtilities. Each instance method forwards to a static twin that takes an
 * IProperty, so the static forms work on any implementation of the interface.
 */
package com.raldevik.nanoagent.configuration.impl;

import com.raldevik.nanoagent.configuration.IProperty;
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
 * Both fields are plain strings with no validation, so null or empty names and values are stored
 * as they are and handed to the serializers unchanged.
 */
public class Property extends DataClassBase implements IProperty {

    /**
     * Delegates to the map constructor with an empty map, so both construction paths run the same
     * body.
     */
    public Property() {
        this(Utilities.emptyMap());
    }

    /**
     * The values map is accepted but never read, so a new object always starts with a null name
     * and a null value.
     */
    public Property(Map valuesMap) {
    }

    public String getName() {
        return _name;
    }

    /**
     * Stores the reference as given; null is accepted and nothing is trimmed or checked.
     */
    public void setName(String theName) {
        _name = theName;
    }

    public String getValue() {
        return _value;
    }

    public void setValue(String theValue) {
        _value = theValue;
    }

    /**
     * Read and written as SOA property index 0.
     */
    private String _name;

    /**
     * Read and written as SOA property index 1.
     */
    private String _value;

    /**
     * @see IObject#getSOAProperty
     */
    @Override
    public Object getSOAProperty(int index, Class clazz,
            PropertyDataHolder holder, boolean forSDI) {
        // Only requests addressed to IProperty are answered here; for any other class the
        // superclass resolves the index, so the same index number can mean a different property
        // depending on clazz.
        if (clazz != IProperty.class)
            return super.getSOAProperty(index, clazz, holder, forSDI);
        // The cases follow the order of propDescs; for example getSOAProperty(1, IProperty.class,
        // holder, false) returns the current value string, while index 0 returns the name.
        switch (index) {
        case  0: return getName();
        case  1: return getValue();
        // Indexes outside 0..1 are reported through Utilities.unknownProperty, and null is
        // returned only when that call returns normally.
        default: Utilities.unknownProperty(index, clazz); return null;
        }
    }

    /**
     * @see IObject#setSOAProperty
     */
    @Override
    public void setSOAProperty(int index, Class clazz, PropertyDataHolder pd,
            Object value, boolean forSDI) {
        // Requests for other classes go to the superclass, and the early return keeps them out of
        // the switch below.
        if (clazz != IProperty.class) {
            super.setSOAProperty(index, clazz, pd, value, forSDI);
            return;
        }
        switch (index) {
        // The argument is cast to String, so a non-string value throws ClassCastException before
        // the field changes, while null clears the field.
        case  0: setName((String) value); break;
        case  1: setValue((String) value); break;
        // Unknown indexes are reported and no field is changed.
        default: Utilities.unknownProperty(index, clazz); break;
        }
    }

    /**
     * @see IObject#getSOAPropertyAsDataClass
     */
    @Override
    public Object getSOAPropertyAsDataClass(int index, Class clazz,
            PropertyDataHolder pd, boolean forSDI)
            throws TypeNotFoundException {
        // Neither property is exposed as a data class, so the switch holds only a default and
        // every index under IProperty is reported as unknown.
        if (clazz != IProperty.class)
            return super.getSOAPropertyAsDataClass(index, clazz, pd, forSDI);
        switch (index) {
        default: Utilities.unknownProperty(index, clazz); return null;
        }
    }

    /**
     * @see IObject#setSOAPropertyAsDataClass
     */
    @Override
    public void setSOAPropertyAsDataClass(int index, Class clazz,
            PropertyDataHolder pd, Object value, boolean forSDI) {
        // Follows the getter's pattern: other classes go to the superclass, and under IProperty
        // every index is reported as unknown because no property here is a nested data class.
        if (clazz != IProperty.class) {
            super.setSOAPropertyAsDataClass(index, clazz, pd, value, forSDI);
            return;
        }
        switch (index) {
        default: Utilities.unknownProperty(index, clazz); break;
        }
    }

    /** Describes this data class's properties. */
    private static SOAPropertyDescriptor[] propDescs = {
    new SOAPropertyDescriptor(new QName(null, "name"), "name", null,
    8,0,
    9, "name", null),
    new SOAPropertyDescriptor(new QName(null, "value"), "value", null,
    8,1,
    9, "value", null),
    };

    /**
     * Builds a DOM element for this object under parent, using the namespace and local name the
     * caller supplies.
     */
    public Element serializeFragment (Node parent,
                                      NamespaceGenerator namespaces,
                                      String tagUri, String tagLocal)
        throws SerializationException {
        // A null local name is reported through Utilities.noGlobalElementForType with this type's
        // schema name before any element is built.
        if (tagLocal == null)
            Utilities.noGlobalElementForType(IProperty.s_schemaType);
        return Utilities.serializeFragment (this, parent, namespaces,
                                            tagUri, tagLocal);
    }

    public void serializeContents (Element element,
                                   NamespaceGenerator namespaces)
        throws SerializationException {
        // Forwards to the static form with this object.
        serializeContents (this, element, namespaces);
    }

    public static void serializeContents (IProperty object, Element element,
                                          NamespaceGenerator namespaces)
        throws SerializationException {
        // Writes the properties described by propDescs into the element under the amf namespace
        // and the "PropertyVersion" name; both the instance and the static callers end here.
        Utilities.serializeContents (object, element, namespaces, propDescs,
                                     "http://namespace.raldevik.com/amf",
                                     "PropertyVersion", IProperty.class);
    }

    /**
     * @see DataClassBase#serializeFragmentToString
     */
    public void serializeFragmentToString (XMLCreator creator,
                                      NamespaceGenerator namespaces,
                                      String tagUri, String tagLocal,
                                      String runtimeTypeTag)
        throws SerializationException {
        // Same null-name check as serializeFragment, run before anything is written through the
        // XMLCreator.
        if (tagLocal == null)
            Utilities.noGlobalElementForType(IProperty.s_schemaType);
        // runtimeTypeTag is passed through to Utilities unchanged.
        Utilities.serializeFragmentToString (this, creator, namespaces,
                                             tagUri, tagLocal, runtimeTypeTag);
    }

    /**
     * @see DataClassBase#serializeContentsToString
     */
    public void serializeContentsToString (XMLCreator creator,
                                           NamespaceGenerator namespaces)
        throws SerializationException {
        // Forwards to the static content writer with this object.
        serializeContentsToString (this, creator, namespaces);
    }

    /**
     * @see DataClassBase#serializeAttributesToString
     */
    public void serializeAttributesToString (XMLCreator creator,
                                           NamespaceGenerator namespaces)
        throws SerializationException {
        // Forwards to the static attribute writer with this object.
        serializeAttributesToString (this, creator, namespaces);
    }

    /**
     * Utility routine for serializing attributes as string for this class.
     * @param creator string creator.
     * @param namespaces namespace generator as needed.
     */
    public static void serializeAttributesToString (IProperty object,
                       XMLCreator creator,
                       NamespaceGenerator namespaces)
        throws SerializationException {
        // Shares Utilities.serializeContentsToString with serializeContentsToString below; only
        // the leading true flag differs, and that flag selects the attribute pass.
        Utilities.serializeContentsToString (true, object, creator, namespaces, propDescs,
                                     "http://namespace.raldevik.com/amf",
                                     "PropertyVersion", IProperty.class);
    }

    /**
     * Utility routine for serializing this class as string.
     * @param creator string creator.
     * @param namespaces namespace generator.
     */
    public static void serializeContentsToString (IProperty object,
                       XMLCreator creator,
                       NamespaceGenerator namespaces)
        throws SerializationException {
        // The false flag selects the content pass over the same descriptor table, namespace and
        // version name.
        Utilities.serializeContentsToString (false, object, creator, namespaces, propDescs,
                                     "http://namespace.raldevik.com/amf",
                                     "PropertyVersion", IProperty.class);
    }

     /**
      * @see DataClassBase#serializeFragmentToFI
      */
     public void serializeFragmentToFI (FastInfosetSerializer fiss,
                                        NamespaceGenerator namespaces,
                                        String tagUri, String tagLocal,
                                        String runtimeTypeTag)
         throws SerializationException, IOException {
         // Same null-name check; this path and the Fast Infoset methods below may also throw
         // IOException, as declared.
         if (tagLocal == null)
             Utilities.noGlobalElementForType(IProperty.s_schemaType);
         Utilities.serializeFragmentToFI (this, fiss, namespaces,
                 tagUri, tagLocal, runtimeTypeTag);
     }

     /**
      * @see DataClassBase#serializeContentsToFI
      */
     public void serializeContentsToFI (FastInfosetSerializer fiss,
                                        NamespaceGenerator namespaces)
         throws SerializationException, IOException {
         // Forwards to the static Fast Infoset content writer with this object.
         serializeContentsToFI (this, fiss, namespaces);
     }

     /**
      * @see DataClassBase#serializeAttributesToFI
      */
     public void serializeAttributesToFI (FastInfosetSerializer fiss,
                                        NamespaceGenerator namespaces)
         throws SerializationException, IOException {
         serializeAttributesToFI (this, fiss, namespaces);
     }

     /**
      * Utility routine for serializing attributes as Fast Infoset for this class.
      * @param fiss Fast Infoset serializer.
      * @param namespaces namespace generator as needed.
      */
     public static void serializeAttributesToFI (IProperty object,
                        FastInfosetSerializer fiss,
                        NamespaceGenerator namespaces)
         throws SerializationException, IOException {
           // The true flag marks the attribute pass, mirroring serializeAttributesToString.
           Utilities.serializeContentsToFI (true, object, fiss, namespaces, propDescs,
                                     "http://namespace.raldevik.com/amf",
                                     "PropertyVersion", IProperty.class);
     }

     /**
      * Utility routine for serializing this class as Fast Infoset.
      * @param fiss Fast Infoset serializer.
      * @param namespaces namespace generator.
      */
     public static void serializeContentsToFI (IProperty object,
                        FastInfosetSerializer fiss,
                        NamespaceGenerator namespaces)
         throws SerializationException, IOException {
         // The false flag marks the content pass over the same table.
         Utilities.serializeContentsToFI (false, object, fiss, namespaces, propDescs,
                                     "http://namespace.raldevik.com/amf",
                                     "PropertyVersion", IProperty.class);
     }

    /** @see IObject#collectNamespaces */
    public void collectNamespaces (NamespaceGenerator namespaces) {
        collectNamespaces (this, namespaces);
    }

    /** @see IObject#collectNamespaces */
    public static void collectNamespaces (IProperty object,
                                          NamespaceGenerator namespaces)
    {
        // Registers with the generator the namespaces that the described properties need, under
        // the amf namespace.
        Utilities.collectNamespaces (object, namespaces, propDescs,
                     "http://namespace.raldevik.com/amf", IProperty.class);
    }

    /** @see IObject#deserializeContents */
    public void deserializeContents (Deserializer deser, ChildIterator children,
                       Map valuesMap,                       
                       DeserializationContext dctx)
                       throws DeserializationException {
        deserializeContents (this, deser, children, valuesMap, dctx);
    }

    /** @see IObject#deserializeContents */
    public static void deserializeContents (IProperty object,
                                            Deserializer deser,
                                            ChildIterator children,
                                            Map valuesMap,
                                            DeserializationContext dctx)
                                            throws DeserializationException {
        // A null values map is replaced by an empty one so the utility routine always receives a
        // map.
        if (valuesMap == null)
            valuesMap = Utilities.emptyMap();
        // Reads child elements from the iterator into the object according to propDescs and the
        // "PropertyVersion" name; the null argument is passed as is.
        DeserializationUtilities.deserializeContents (object, deser, children,
                                      valuesMap,
                                      dctx, propDescs,
                                      "http://namespace.raldevik.com/amf",
                                      "PropertyVersion", null, IProperty.class);
    }

    /** @see DataClass#deserializationComplete */
    public void deserializationComplete()
        throws DeserializationException {
    }

    /** @see DataClass#clone */
    public DataClass clone (Deserializer deser, Map valuesMap)
        throws SerializationException {
        // Uses clone persistence state 1 when the caller gives none.
        return clone (this, deser, valuesMap, 1);
    }

    /** @see DataClass#clone */
    public DataClass clone (Deserializer deser, Map valuesMap,
                            int clonePersistenceState)
        throws SerializationException {
        return clone (this, deser, valuesMap, clonePersistenceState);
    }

    /**
     * Clones an object of this data class.
     * @param object source object.
     * @param deser deserializer.
     * @param valuesMap value map.
     * @param clonePersistenceState persistence state passed on when
     *        copying into the clone.
     * @return cloned object with same contents as source object.
     */
    public static IProperty clone (IProperty object,
                                   Deserializer deser,
                                   Map valuesMap, int clonePersistenceState)
        throws SerializationException {
        // Without a deserializer the new instance comes from Utilities.newInstance, based on the
        // source object; with one, the deserializer chooses the IProperty implementation from the
        // values map.
        IProperty newObj =
            (IProperty) (deser == null
                         ? Utilities.newInstance(object, valuesMap)
                         : deser.newInstance(IProperty.class, valuesMap));
        // Contents are copied before deserializationComplete runs, so the completion hook sees a
        // filled object, just as it would after deserialization.
        newObj.copyFrom(deser, valuesMap, object, clonePersistenceState);
        newObj.deserializationComplete();
        return newObj;
    }

    /** @see DataClass#copyFrom */
    public void copyFrom (Deserializer deser,
                          Map valuesMap,
                          IProperty src, int clonePersistenceState)
        throws SerializationException {
        copyFrom (this, deser, valuesMap, src, clonePersistenceState);
    }

    /**
     * Copies contents from an object of this data class.
     * @param object destination object.
     * @param deser deserializer.
     * @param valuesMap value map.
     * @param src object from which to copy.
     * @param clonePersistenceState persistence state used for the copy.
     */
    public static void copyFrom (IProperty object,
                                 Deserializer deser,
                                 Map valuesMap,
                                 IProperty src, int clonePersistenceState)
        throws SerializationException {
        // The utility takes the source first and the destination second, the reverse of this
        // method's own parameter order; copying goes through the descriptor table.
        Utilities.copyFrom (src, object, deser, propDescs, valuesMap,
                            clonePersistenceState, null, IProperty.class);
    }

    /** Returns schema type for this class. */
    public QName getSchemaType() {
        // Returns the schema type constant declared on IProperty, shared by every instance.
        return IProperty.s_schemaType;
    }
}
