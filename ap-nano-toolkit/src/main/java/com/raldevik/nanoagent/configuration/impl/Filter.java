package com.raldevik.nanoagent.configuration.impl;

import com.raldevik.nanoagent.configuration.IFilter;
import com.raldevik.nanoagent.configuration.IFilterConfiguration;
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
 * Data class for a filter entry with four properties: class, filterConfiguration, name and type.
 * Each descriptor in propDescs carries its own index as its fifth constructor argument. Those
 * indexes, not the array positions, must match the switch cases below. The array lists
 * filterConfiguration first, so array position 0 holds index 1, and position 2 holds index 0.
 */
public class Filter extends DataClassBase implements IFilter {
    public Filter(final Map valuesMap) {
    }
    public Filter() {
        // The no-argument form passes an empty map rather than null.
        this(Utilities.emptyMap());
    }
    private String _class;
    /**
     * The getter for the "class" property cannot be named getClass, because Object.getClass() is
     * final; setClassName keeps the pair matched.
     */
    public String getClassName() {
        return _class;
    }
    public void setClassName(final String theClass) {
        _class = theClass;
    }
    private IFilterConfiguration _filterConfiguration;
    public IFilterConfiguration getFilterConfiguration() {
        return _filterConfiguration;
    }
    public void setFilterConfiguration(final IFilterConfiguration theFilterConfiguration) {
        _filterConfiguration = theFilterConfiguration;
    }
    private String _name;
    public String getName() {
        return _name;
    }
    public void setName(final String theName) {
        _name = theName;
    }
    private String _type;
    public String getType() {
        return _type;
    }
    public void setType(final String theType) {
        _type = theType;
    }

    /**
     * This array contains metadata for serializing all the properties
     */
    private static SOAPropertyDescriptor[] propDescs = {
        // Property #1: _filterConfiguration, public IFilterConfiguration to get it
        new SOAPropertyDescriptor(new QName("http://namespace.raldevik.com/amf", "filterConfiguration"), "filterConfiguration",
            IFilterConfiguration.class, 20, 1, 1,
            "filterConfiguration", "http://namespace.raldevik.com/amf"),
        // Property #2: _name, public String to get it
        new SOAPropertyDescriptor(new QName(null, "name"), "name",
            null, 8, 2, 9,
            "name", null),
        // Property #0: _class, public String to get it
        new SOAPropertyDescriptor(new QName(null, "class"), "class",
            null, 8, 0, 9,
            "class", null),
        // Property #3: _type, public String to get it
        new SOAPropertyDescriptor(new QName(null, "type"), "type",
            null, 8, 3, 9,
            "type", null)
    };

    /**
     * Generic get property method for the "Filter" data class
     * @return the property value
     */
    @Override
    public Object getSOAProperty(final int index, final Class clazz, final PropertyDataHolder holder, final boolean forSDI) {
        // Dispatch compares the exact interface class by identity. Any other class, including
        // Filter.class or an extending interface, goes to DataClassBase, so properties declared at
        // other levels are still answered there.
        if (clazz != IFilter.class) {
            return super.getSOAProperty(index, clazz, holder, forSDI);
        }
        // The cases use the descriptor indexes from propDescs: 0 is class, 1 is
        // filterConfiguration, 2 is name and 3 is type. Adding a property needs a new descriptor
        // plus a case with the same number here and in setSOAProperty.
        switch (index) {
        case 0: // property class
            return getClassName();
        case 1: // property filterConfiguration
            return getFilterConfiguration();
        case 2: // property name
            return getName();
        case 3: // property type
            return getType();
        default:
            // An index outside 0 to 3 is reported through Utilities.unknownProperty. Null is
            // returned only if that call comes back normally.
            Utilities.unknownProperty(index, clazz);
            return null;
        }
    }

    /**
     * Generic set property method for the "Filter" data class
     */
    @Override
    public void setSOAProperty(final int index, final Class clazz, final PropertyDataHolder holder, final Object value,
        final boolean forSDI){
        // The same identity check as in getSOAProperty, so reads and writes reach the same level
        // for the same class argument.
        if (clazz != IFilter.class) {
            super.setSOAProperty(index, clazz, holder, value, forSDI);
        } else {
            switch (index) {
            case 0: // property class
                // Each cast assumes the value matches the descriptor's type. A value of another
                // type throws ClassCastException before the field changes. Null passes any cast
                // and clears the field.
                setClassName((String)value);
                break;
            case 1: // property filterConfiguration
                setFilterConfiguration((IFilterConfiguration)value);
                break;
            case 2: // property name
                setName((String)value);
                break;
            case 3: // property type
                setType((String)value);
                break;
            default:
                Utilities.unknownProperty(index, clazz);
                break;
            }
        }
    }

    /**
     * Generic get property method for the "Filter" data class
     * @return the property value
     */
    @Override
    public Object getSOAPropertyAsDataClass(final int index, final Class clazz, final PropertyDataHolder holder,
            final boolean forSDI) throws TypeNotFoundException {
        if (clazz != IFilter.class) {
            return super.getSOAPropertyAsDataClass(index, clazz, holder, forSDI);
        }
        // None of the four properties is served through the data-class path. Every index, valid or
        // not, falls through to unknownProperty.
        switch (index) {
        case 0: // property class
            // fall through
        case 1: // property filterConfiguration
            // fall through
        case 2: // property name
            // fall through
        case 3: // property type
            // fall through
        default:
            Utilities.unknownProperty(index, clazz);
            return null;
        }
    }

    /**
     * Generic set property method for the "Filter" data class
     */
    @Override
    public void setSOAPropertyAsDataClass(final int index, final Class clazz, final PropertyDataHolder holder,
              final Object value, final boolean forSDI) {
        if (clazz != IFilter.class) {
            super.setSOAPropertyAsDataClass(index, clazz, holder, value, forSDI);
        } else {
            // As in getSOAPropertyAsDataClass, every index reaches unknownProperty and the value
            // is never stored.
            switch (index) {
            case 0: // property class
                // fall through
            case 1: // property filterConfiguration
                // fall through
            case 2: // property name
                // fall through
            case 3: // property type
                // fall through
            default:
                Utilities.unknownProperty(index, clazz);
                break;
            }
        }
    }

    /**
     * Constructs the XML element named by {@code tagUri:tagLocal}.
     * @param parent - The node to which the constructed element should be added.
     * @param namespaces - The namespaces that can be used
     * @param tagUri - the URI of the namespace in which the element will be created
     * @param tagLocal - the name of the element to construct
     *
     * @throws SerializationException
     * @return the new element
     */
    public Element serializeFragment(Node parent, NamespaceGenerator namespaces, String tagUri, String tagLocal)
            throws SerializationException
        {
            // A null local name means the caller has no element name. The missing global element
            // for IFilter.s_schemaType is reported before the shared helper runs.
            if (tagLocal == null) {
                Utilities.noGlobalElementForType(IFilter.s_schemaType);
            }
            return Utilities.serializeFragment(this, parent, namespaces, tagUri, tagLocal);
        }

    /**
     * Serialize the contents of the object
     * @param element - The element to which to add the attributes and sub-elements for this object
     *
     * @throws SerializationException
     */
    public void serializeContents(Element element,
                                         NamespaceGenerator namespaces)
        throws SerializationException
    {
        // The instance forms delegate to the static ones, so any IFilter implementation, not only
        // Filter, can be written with these descriptors.
        serializeContents(this, element, namespaces);
    }
    /**
     * Serialize the passed in object.
     *
     * @param element - The element to which to add the attributes and sub-elements for this object
     *
     * @throws SerializationException
     */
    public static void serializeContents(IFilter object, Element element,
                                         NamespaceGenerator namespaces)
        throws SerializationException
    {
        // The namespace and the "FilterVersion" name are passed identically in every serialize and
        // deserialize call of this class. Change them together.
        Utilities.serializeContents(object, element, namespaces, propDescs,
            "http://namespace.raldevik.com/amf", "FilterVersion", IFilter.class);
    }

    /**
     * Constructs the XML element named by {@code tagUri:tagLocal}.
     * @param creator - The XMLCreator to use to create the serialization of the object.
     * @param namespaces - The namespaces to use when creating the
     *                     XML serialization of the object and any of its properties.
     * @param tagUri - the URI of the namespace in which the element will be created
     * @param tagLocal - the name of the element to construct
     * @param runtimeTypeTag - the runtime type tag
     *
     * @throws SerializationException
     */
    public void serializeFragmentToString(XMLCreator creator,
                                         NamespaceGenerator namespaces, String tagUri,
                                         String tagLocal, String runtimeTypeTag)
        throws SerializationException
    {
        // The same null-name check as in serializeFragment, made before any string output is
        // produced.
        if (tagLocal == null) {
            Utilities.noGlobalElementForType(IFilter.s_schemaType);
        }
        Utilities.serializeFragmentToString(this, creator, namespaces, tagUri,
                                            tagLocal, runtimeTypeTag);
    }

    /**
     * Serialize the contents of the object
     * @param creator - The XMLCreator to use to create the serialization of the object.
     * @param namespaces - The namespaces to use when creating the
     *                     XML serialization of the object and any of its properties.
     *
     * @throws SerializationException
     */
    public void serializeContentsToString(XMLCreator creator,
                                         NamespaceGenerator namespaces)
        throws SerializationException
    {
        serializeContentsToString(this, creator, namespaces);
    }

    public void serializeAttributesToString(XMLCreator creator,
                                  NamespaceGenerator namespaces)
                            throws SerializationException
    {
        serializeAttributesToString(this, creator, namespaces);
    }

    /**
     * Serialize the passed in object
     *
     * @param creator - The XMLCreator to use to create the serialization of the object.
     * @param namespaces - The namespaces to use when creating the
     *                     XML serialization of the object and any of its properties.
     *
     * @throws SerializationException
     */
    public static void serializeAttributesToString(IFilter object,
                                     XMLCreator creator, NamespaceGenerator namespaces)
                               throws SerializationException
    {
        // This is the same helper call as in serializeContentsToString; only the leading flag
        // differs, true here and false there.
        Utilities.serializeContentsToString(true, object, creator, namespaces,
            propDescs, "http://namespace.raldevik.com/amf", "FilterVersion", IFilter.class);
    }

    /**
     * Serialize the passed in object
     *
     * @param creator - The XMLCreator to use to create the serialization of the object.
     * @param namespaces - The namespaces to use when creating the
     *                     XML serialization of the object and any of its properties.
     *
     * @throws SerializationException
     */
    public static void serializeContentsToString(IFilter object,
                                     XMLCreator creator, NamespaceGenerator namespaces)
                               throws SerializationException
    {
        Utilities.serializeContentsToString(false, object, creator, namespaces,
            propDescs, "http://namespace.raldevik.com/amf", "FilterVersion", IFilter.class);
    }

    /**
     * Constructs the FastInfoset element named by {@code tagUri:tagLocal}.
     * @param fiss - The FastInfosetSerializer to use to create the serialization of the object.
     * @param namespaces - The namespaces to use when creating the
     *                     XML serialization of the object and any of its properties.
     * @param tagUri - the URI of the namespace in which the element will be created
     * @param tagLocal - the name of the element to construct
     * @param runtimeTypeTag - the runtime type tag
     *
     * @throws SerializationException
     * @throws IOException
     */
    public void serializeFragmentToFI(FastInfosetSerializer fiss,
                                         NamespaceGenerator namespaces, String tagUri,
                                         String tagLocal, String runtimeTypeTag)
        throws SerializationException, IOException
    {
        // The same null-name check as in serializeFragment, made before anything is written to the
        // FastInfoset stream.
        if (tagLocal == null) {
            Utilities.noGlobalElementForType(IFilter.s_schemaType);
        }
        Utilities.serializeFragmentToFI(this, fiss, namespaces, tagUri,
                                            tagLocal, runtimeTypeTag);
    }

    /**
     * Serialize the contents of the object
     * @param fiss - The FastInfosetSerializer to use to create the serialization of the object.
     * @param namespaces - The namespaces to use when creating the
     *                     XML serialization of the object and any of its properties.
     *
     * @throws SerializationException
     * @throws IOException
     */
    public void serializeContentsToFI(FastInfosetSerializer fiss,
                                         NamespaceGenerator namespaces)
        throws SerializationException, IOException
    {
        serializeContentsToFI(this, fiss, namespaces);
    }

    public void serializeAttributesToFI(FastInfosetSerializer fiss,
                                  NamespaceGenerator namespaces)
                            throws SerializationException, IOException
    {
        serializeAttributesToFI(this, fiss, namespaces);
    }

    /**
     * Serialize the passed in object
     *
     * @param fiss - The FastInfosetSerializer to use to create the serialization of the object.
     * @param namespaces - The namespaces to use when creating the
     *                     XML serialization of the object and any of its properties.
     *
     * @throws SerializationException
     * @throws IOException
     */
    public static void serializeAttributesToFI(IFilter object,
                                     FastInfosetSerializer fiss, NamespaceGenerator namespaces)
                               throws SerializationException, IOException
    {
        // The same helper call as in serializeContentsToFI; only the leading flag differs, true
        // here and false there.
        Utilities.serializeContentsToFI(true, object, fiss, namespaces,
            propDescs, "http://namespace.raldevik.com/amf", "FilterVersion", IFilter.class);
    }

    /**
     * Serialize the passed in object
     *
     * @param fiss - The FastInfosetSerializer to use to create the serialization of the object.
     * @param namespaces - The namespaces to use when creating the
     *                     XML serialization of the object and any of its properties.
     *
     * @throws SerializationException
     * @throws IOException
     */
    public static void serializeContentsToFI(IFilter object,
                                     FastInfosetSerializer fiss, NamespaceGenerator namespaces)
                               throws SerializationException, IOException
    {
        Utilities.serializeContentsToFI(false, object, fiss, namespaces,
            propDescs, "http://namespace.raldevik.com/amf", "FilterVersion", IFilter.class);
    }

    /**
     * Collect any namespaces used in this object
     * @param namespaces - A NamespaceGenerator that is collecting namespaces
     */
    public void collectNamespaces(NamespaceGenerator namespaces) {
        collectNamespaces(this, namespaces);
    }
    /**
     * Collect any namespaces used in this object
     * @param namespaces - A NamespaceGenerator that is collecting namespaces
     */
    public static void collectNamespaces(IFilter object, NamespaceGenerator namespaces)
    {
        // Unlike the serialize and deserialize calls, no version name is passed here.
        Utilities.collectNamespaces(object, namespaces, propDescs, "http://namespace.raldevik.com/amf", IFilter.class);
    }
    /**
     * Deserialize the contents of the object from this XML fragment.
     * @param deser - The deserializer to use to deserialize the object
     * @param children - The children of the XML fragment from which to deserialize the object
     * @param valuesMap - A map used to obtain a new instance of a class associated with an
     *                    interface.
     * @param dctx - The deserialization context.
     *
     * @throws DeserializationException
     */
    public void deserializeContents(Deserializer deser,
                                           ChildIterator children, Map valuesMap,
          DeserializationContext dctx) throws DeserializationException

    {
        deserializeContents(this, deser, children, valuesMap, dctx);
    }

    /**
     * Deserialize the contents of the passed in object from this XML fragment.
     * @param deser - The deserializer to use to deserialize the object
     * @param children - The children of the XML fragment from which to deserialize the object
     * @param valuesMap - May be null, in which case an empty map is used.
     * @param dctx - The deserialization context.
     *
     * @throws DeserializationException
     */
    public static void deserializeContents(IFilter object, Deserializer deser,
                                           ChildIterator children, Map valuesMap,
           DeserializationContext dctx) throws DeserializationException
    {
        // Null is replaced with an empty map, so the helper never receives null. The instance form
        // passes its argument through unchanged, so it gets the same treatment.
        if (valuesMap == null) {
            valuesMap = Utilities.emptyMap();
        }
        DeserializationUtilities.deserializeContents(object, deser, children, valuesMap,
            dctx, propDescs, "http://namespace.raldevik.com/amf", "FilterVersion", null, IFilter.class);
    }

    /**
    * Called after deserialization is complete,
    * i.e. after all properties are set.
     */
    public void deserializationComplete()
           throws com.raldevik.util.soa.utils.DeserializationException
    {
    
    	// this base implementation does nothing
    }



    /**
     * Returns a clone of this object, using clonePersistenceState 1.
     *
     * @param deser - A deserializer to use for creating new objects.
     * @param valuesMap - A map used to obtain a new instance of a class associated with an
     *                    interface.
     *
     * @returns A clone of the object.
     */
    public DataClass clone(Deserializer deser, Map valuesMap)
           throws SerializationException
    {
       // The short form always uses persistence state 1.
       return clone(this, deser, valuesMap, 1);
    }
    /**
     * Returns a clone of this object.
     *
     * @param deser - A deserializer to use for creating new objects.
     * @param valuesMap - A map used to obtain a new instance of a class associated with an
     *                    interface.
     * @param clonePersistenceState - the persistence state passed on when copying.
     */
    public DataClass clone(Deserializer deser, Map valuesMap,
                           int clonePersistenceState)
           throws SerializationException
    {
        // The static clone creates the copy through deser when one is given, keyed on
        // IFilter.class and valuesMap, so the copy's class can differ from this one. With deser
        // null, Utilities.newInstance works from the source object instead.
        return clone(this, deser, valuesMap, clonePersistenceState);
    }

    /**
     * Returns a clone of the passed in object.
     *
     * @param deser - A deserializer to use for creating new objects.
     * @param valuesMap - A map used to obtain a new instance of a class associated with an
     *                    interface.
     * @param clonePersistenceState - the persistence state passed on when copying.
     */
    public static IFilter clone(IFilter object, Deserializer deser, Map valuesMap, int clonePersistenceState)
           throws SerializationException
    {
        // create a new object instance of this type
        IFilter newObj = deser == null ? (IFilter)Utilities.newInstance(object, valuesMap) : (IFilter)deser.newInstance(IFilter.class, valuesMap);

        // Copy all the values from the source to the destination
        newObj.copyFrom(deser, valuesMap, object, clonePersistenceState);

        // Call deserializationComplete.
        newObj.deserializationComplete();

        // newObj is returned only after copyFrom and deserializationComplete have both finished.
        // If either one throws, the caller never receives a partly built copy. Calling the hook
        // after the copy keeps the same order as deserialization, where it runs once all
        // properties are set.
        return newObj;
    }

   /**
     * Copies member values from the src to this object
     * @param deser - the deserializer
     * @param valuesMap - the map from interface to class names.
     * @param src - the src object
     */
    public void copyFrom(Deserializer deser, Map valuesMap,
                                IFilter src, int clonePersistenceState)
           throws SerializationException
    {
        // The receiver is the destination; src is only read.
        copyFrom(this, deser, valuesMap, src, clonePersistenceState);
    }

   /**
     * Copies member values from the src to the passed in object
     * @param deser - the deserializer
     * @param valuesMap - the map from interface to class names.
     * @param src - the src object
     * @param dest - the object to copy to
     */
    public static void copyFrom(IFilter dest, Deserializer deser,
                     Map valuesMap, IFilter src, int clonePersistenceState)
           throws SerializationException
    {

	// The argument order flips here. The static copyFrom takes dest first and src fourth, while
	// Utilities.copyFrom takes src first and dest second. Swapping them would copy in the opposite
	// direction.
	Utilities.copyFrom(src, dest, deser, propDescs, valuesMap, clonePersistenceState,
                            null, IFilter.class);

    }

    /**
     * Gets the schema type QName this object represents.
     *
     * @return the schema type QName of the object.
     */
    public QName getSchemaType()
    {
        // This is the same constant passed to noGlobalElementForType, so the type that is reported
        // and the declared schema type agree.
        return IFilter.s_schemaType;
    }

}
