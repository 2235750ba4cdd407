package com.raldevik.nanoagent.configuration.impl;

import com.raldevik.nanoagent.configuration.IFilterConfiguration;
import com.raldevik.nanoagent.configuration.IHostMapper;
import com.raldevik.nanoagent.configuration.IServices;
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
 * Data class holding two properties, hostMapper and services. Both are interface-typed and
 * namespace-qualified, and both use the same descriptor settings as the filterConfiguration
 * property of Filter. Here the array order matches the indexes 0 and 1, but the switch cases
 * follow the index argument, not the position.
 */
public class FilterConfiguration extends DataClassBase implements IFilterConfiguration {
    public FilterConfiguration(final Map valuesMap) {
    }
    public FilterConfiguration() {
        // The no-argument form passes an empty map rather than null.
        this(Utilities.emptyMap());
    }
    private IHostMapper _hostMapper;
    public IHostMapper getHostMapper() {
        return _hostMapper;
    }
    public void setHostMapper(final IHostMapper theHostMapper) {
        _hostMapper = theHostMapper;
    }
    private IServices _services;
    public IServices getServices() {
        return _services;
    }
    public void setServices(final IServices theServices) {
        _services = theServices;
    }

    /**
     * This array contains metadata for serializing all the properties
     */
    private static SOAPropertyDescriptor[] propDescs = {
        // Property #0: _hostMapper, public IHostMapper to get it
        new SOAPropertyDescriptor(new QName("http://namespace.raldevik.com/amf", "hostMapper"), "hostMapper",
            IHostMapper.class, 20, 0, 1,
            "hostMapper", "http://namespace.raldevik.com/amf"),
        // Property #1: _services, public IServices to get it
        new SOAPropertyDescriptor(new QName("http://namespace.raldevik.com/amf", "services"), "services",
            IServices.class, 20, 1, 1,
            "services", "http://namespace.raldevik.com/amf")
    };

    /**
     * Generic get property method for the "FilterConfiguration" data class
     * @return the property value
     */
    @Override
    public Object getSOAProperty(final int index, final Class clazz, final PropertyDataHolder holder, final boolean forSDI) {
        // Dispatch compares the exact interface class by identity. Any other class, including
        // FilterConfiguration.class, is handed to DataClassBase.
        if (clazz != IFilterConfiguration.class) {
            return super.getSOAProperty(index, clazz, holder, forSDI);
        }
        // The case numbers must equal the index argument in each descriptor: 0 is hostMapper and 1
        // is services. A new property needs matching entries in propDescs, here and in
        // setSOAProperty.
        switch (index) {
        case 0: // property hostMapper
            return getHostMapper();
        case 1: // property services
            return getServices();
        default:
            // Any index other than 0 or 1 is reported through unknownProperty. Null comes back
            // only if that call returns.
            Utilities.unknownProperty(index, clazz);
            return null;
        }
    }

    /**
     * Generic set property method for the "FilterConfiguration" data class
     */
    @Override
    public void setSOAProperty(final int index, final Class clazz, final PropertyDataHolder holder, final Object value,
        final boolean forSDI){
        // The same identity check as the getter, so a given class argument reads and writes at the
        // same level.
        if (clazz != IFilterConfiguration.class) {
            super.setSOAProperty(index, clazz, holder, value, forSDI);
        } else {
            switch (index) {
            case 0: // property hostMapper
                // The casts assume the value matches the descriptor's interface type. A mismatched
                // value throws ClassCastException and leaves the field unchanged. Null clears the
                // field.
                setHostMapper((IHostMapper)value);
                break;
            case 1: // property services
                setServices((IServices)value);
                break;
            default:
                Utilities.unknownProperty(index, clazz);
                break;
            }
        }
    }

    /**
     * Generic get property method for the "FilterConfiguration" data class
     * @return the property value
     */
    @Override
    public Object getSOAPropertyAsDataClass(final int index, final Class clazz, final PropertyDataHolder holder,
            final boolean forSDI) throws TypeNotFoundException {
        if (clazz != IFilterConfiguration.class) {
            return super.getSOAPropertyAsDataClass(index, clazz, holder, forSDI);
        }
        // Neither property is served through the data-class path. Both indexes, and any other,
        // fall through to unknownProperty.
        switch (index) {
        case 0: // property hostMapper
            // fall through
        case 1: // property services
            // fall through
        default:
            Utilities.unknownProperty(index, clazz);
            return null;
        }
    }

    /**
     * Generic set property method for the "FilterConfiguration" data class
     */
    @Override
    public void setSOAPropertyAsDataClass(final int index, final Class clazz, final PropertyDataHolder holder,
              final Object value, final boolean forSDI) {
        if (clazz != IFilterConfiguration.class) {
            super.setSOAPropertyAsDataClass(index, clazz, holder, value, forSDI);
        } else {
            // Every index reaches unknownProperty, so the value is never stored by this path.
            switch (index) {
            case 0: // property hostMapper
                // fall through
            case 1: // property services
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
            // A null local name means no element name was supplied. The missing global element for
            // IFilterConfiguration.s_schemaType is reported before the shared helper is called.
            if (tagLocal == null) {
                Utilities.noGlobalElementForType(IFilterConfiguration.s_schemaType);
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
        // The instance forms delegate to the static ones, so any IFilterConfiguration
        // implementation can be serialized with these descriptors.
        serializeContents(this, element, namespaces);
    }
    /**
     * Serialize the passed in object.
     *
     * @param element - The element to which to add the attributes and sub-elements for this object
     *
     * @throws SerializationException
     */
    public static void serializeContents(IFilterConfiguration object, Element element,
                                         NamespaceGenerator namespaces)
        throws SerializationException
    {
        // The namespace and "FilterConfigurationVersion" are repeated unchanged in every serialize
        // and deserialize call of this class. Edit them as a set.
        Utilities.serializeContents(object, element, namespaces, propDescs,
            "http://namespace.raldevik.com/amf", "FilterConfigurationVersion", IFilterConfiguration.class);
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
        // The same null-name check as in serializeFragment, before any string output.
        if (tagLocal == null) {
            Utilities.noGlobalElementForType(IFilterConfiguration.s_schemaType);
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
    public static void serializeAttributesToString(IFilterConfiguration object,
                                     XMLCreator creator, NamespaceGenerator namespaces)
                               throws SerializationException
    {
        // The same helper as in serializeContentsToString; only the leading flag differs, true
        // here and false there.
        Utilities.serializeContentsToString(true, object, creator, namespaces,
            propDescs, "http://namespace.raldevik.com/amf", "FilterConfigurationVersion", IFilterConfiguration.class);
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
    public static void serializeContentsToString(IFilterConfiguration object,
                                     XMLCreator creator, NamespaceGenerator namespaces)
                               throws SerializationException
    {
        Utilities.serializeContentsToString(false, object, creator, namespaces,
            propDescs, "http://namespace.raldevik.com/amf", "FilterConfigurationVersion", IFilterConfiguration.class);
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
        // The same null-name check as in serializeFragment, before anything reaches the
        // FastInfoset stream.
        if (tagLocal == null) {
            Utilities.noGlobalElementForType(IFilterConfiguration.s_schemaType);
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
    public static void serializeAttributesToFI(IFilterConfiguration object,
                                     FastInfosetSerializer fiss, NamespaceGenerator namespaces)
                               throws SerializationException, IOException
    {
        // The same helper as in serializeContentsToFI; only the leading true flag differs.
        Utilities.serializeContentsToFI(true, object, fiss, namespaces,
            propDescs, "http://namespace.raldevik.com/amf", "FilterConfigurationVersion", IFilterConfiguration.class);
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
    public static void serializeContentsToFI(IFilterConfiguration object,
                                     FastInfosetSerializer fiss, NamespaceGenerator namespaces)
                               throws SerializationException, IOException
    {
        Utilities.serializeContentsToFI(false, object, fiss, namespaces,
            propDescs, "http://namespace.raldevik.com/amf", "FilterConfigurationVersion", IFilterConfiguration.class);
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
    public static void collectNamespaces(IFilterConfiguration object, NamespaceGenerator namespaces)
    {
        // No version name is passed here, unlike in the serialize and deserialize calls.
        Utilities.collectNamespaces(object, namespaces, propDescs, "http://namespace.raldevik.com/amf", IFilterConfiguration.class);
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
    public static void deserializeContents(IFilterConfiguration object, Deserializer deser,
                                           ChildIterator children, Map valuesMap,
           DeserializationContext dctx) throws DeserializationException
    {
        // A null map becomes an empty one, so the helper is never given null, whichever form was
        // called.
        if (valuesMap == null) {
            valuesMap = Utilities.emptyMap();
        }
        DeserializationUtilities.deserializeContents(object, deser, children, valuesMap,
            dctx, propDescs, "http://namespace.raldevik.com/amf", "FilterConfigurationVersion", null, IFilterConfiguration.class);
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
       // The two-argument clone always passes persistence state 1.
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
        // With deser present, the copy is created by deser for IFilterConfiguration.class using
        // valuesMap, so its class may differ from this one. Without deser, Utilities.newInstance
        // builds it from the source object.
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
    public static IFilterConfiguration clone(IFilterConfiguration object, Deserializer deser, Map valuesMap, int clonePersistenceState)
           throws SerializationException
    {
        // create a new object instance of this type
        IFilterConfiguration newObj = deser == null ? (IFilterConfiguration)Utilities.newInstance(object, valuesMap) : (IFilterConfiguration)deser.newInstance(IFilterConfiguration.class, valuesMap);

        // Copy all the values from the source to the destination
        newObj.copyFrom(deser, valuesMap, object, clonePersistenceState);

        // Call deserializationComplete.
        newObj.deserializationComplete();

        // The copy is handed back only after copyFrom and deserializationComplete both succeed. An
        // exception from either leaves the caller without a partial copy.
        return newObj;
    }

   /**
     * Copies member values from the src to this object
     * @param deser - the deserializer
     * @param valuesMap - the map from interface to class names.
     * @param src - the src object
     */
    public void copyFrom(Deserializer deser, Map valuesMap,
                                IFilterConfiguration src, int clonePersistenceState)
           throws SerializationException
    {
        // This object is the destination; src is only read.
        copyFrom(this, deser, valuesMap, src, clonePersistenceState);
    }

   /**
     * Copies member values from the src to the passed in object
     * @param deser - the deserializer
     * @param valuesMap - the map from interface to class names.
     * @param src - the src object
     * @param dest - the object to copy to
     */
    public static void copyFrom(IFilterConfiguration dest, Deserializer deser,
                     Map valuesMap, IFilterConfiguration src, int clonePersistenceState)
           throws SerializationException
    {

	// Note the reversed order. The static copyFrom takes dest first, but Utilities.copyFrom takes
	// src first and dest second. Swapping them reverses the copy.
	Utilities.copyFrom(src, dest, deser, propDescs, valuesMap, clonePersistenceState,
                            null, IFilterConfiguration.class);

    }

    /**
     * Gets the schema type QName this object represents.
     *
     * @return the schema type QName of the object.
     */
    public QName getSchemaType()
    {
        // This matches the constant reported by noGlobalElementForType, so the declared type and
        // the reported type stay the same.
        return IFilterConfiguration.s_schemaType;
    }

}
