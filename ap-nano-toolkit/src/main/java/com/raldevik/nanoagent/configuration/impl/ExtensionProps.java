/*
 * Lets the shared SOA data-class machinery handle one list-valued property, property, whose
 * descriptor names IProperty as its item type. The single entry in propDescs drives serialization
 * to DOM, string and Fast Infoset output, namespace collection, deserialization and copying; the
 * helpers receive that array with the amf namespace. Each instance method forwards to a static
 * overload that takes an IExtensionProps, so any implementation of the interface can reuse it.
 * getSOAProperty and setSOAProperty expose the list at index 0, which must match its position in
 * propDescs. Cloning creates a fresh object, fills it through copyFrom and then calls
 * deserializationComplete, in that order.
 */
package com.raldevik.nanoagent.configuration.impl;

import com.raldevik.nanoagent.configuration.IExtensionProps;
import com.raldevik.nanoagent.configuration.IProperty;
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
 * Data class for the ExtensionProps schema type, holding a list of properties.
 */
public class ExtensionProps extends DataClassBase implements IExtensionProps {

    /**
     * Reads nothing from the values map and creates no list, so _property is null until something
     * stores one.
     */
    public ExtensionProps(Map valuesMap) {}


    /**
     * Delegates with Utilities.emptyMap(), so both constructors run the same body.
     */
    public ExtensionProps() {
        this(Utilities.emptyMap());
    }


    /**
     * Returns the stored list reference itself, so changes made through it change this object;
     * null before any list is set.
     */
    public TypedList
    getProperty()
    {
        return _property;
    }


    /**
     * Stores the reference as given; neither a copy nor a check of the element types against
     * IProperty happens here.
     */
    public void
    setProperty(TypedList theProperty)
    {
        _property = theProperty;
    }


    /**
     * Backing store for property index 0, read and written both by the accessors and by the
     * index-based SOA methods.
     */
    private TypedList _property;


    /**
     * Unlike ExcludeList's ext, this element name is qualified with the amf namespace, and the
     * descriptor carries IProperty.class as the item type. Array position 0 is the index the
     * get/set switches use.
     */
    private static SOAPropertyDescriptor[] propDescs = new SOAPropertyDescriptor[] {
        new SOAPropertyDescriptor(new QName("http://namespace.raldevik.com/amf", "property"), "property", IProperty.class,
                                  20,
                                  0, 4,
                                  "property", "http://namespace.raldevik.com/amf"),
    };


    @Override
    public Object
    getSOAProperty(int index, Class clazz, PropertyDataHolder holder, boolean forSDI)
    {
        // Only IExtensionProps lookups are answered here; other classes in the hierarchy go to
        // DataClassBase.
        if(clazz != IExtensionProps.class)
            return super.getSOAProperty(index, clazz, holder, forSDI);

        switch(index)
        {
        case 0:
            return getProperty();

        default:
            // Indexes other than 0 go to Utilities.unknownProperty, and null is returned if that
            // call returns.
            Utilities.unknownProperty(index, clazz);
            return null;
        }

    }


    @Override
    public void
    setSOAProperty(int index, Class clazz, PropertyDataHolder holder, Object value, boolean forSDI)
    {
        if(clazz != IExtensionProps.class)
        {
            super.setSOAProperty(index, clazz, holder, value, forSDI);
            return;
        }

        switch(index)
        {
        case 0:
            // The cast accepts a TypedList or null; another class throws ClassCastException, and
            // elements are not checked.
            setProperty((TypedList)value);
            break;

        default:
            Utilities.unknownProperty(index, clazz);
            break;
        }
    }


    @Override
    public Object
    getSOAPropertyAsDataClass(int index, Class clazz, PropertyDataHolder holder, boolean forSDI) throws TypeNotFoundException
    {
        if(clazz != IExtensionProps.class)
            return super.getSOAPropertyAsDataClass(index, clazz, holder, forSDI);

        // Although the list items are IProperty objects, this switch serves no index as a data
        // class: index 0 and all others go to Utilities.unknownProperty.
        switch(index)
        {
        case 0:
            Utilities.unknownProperty(index, clazz);
            return null;

        default:
            Utilities.unknownProperty(index, clazz);
            return null;
        }

    }


    @Override
    public void
    setSOAPropertyAsDataClass(int index, Class clazz, PropertyDataHolder holder, Object value, boolean forSDI)
    {
        if(clazz != IExtensionProps.class)
        {
            super.setSOAPropertyAsDataClass(index, clazz, holder, value, forSDI);
            return;
        }

        // The setter counterpart: every index, including 0, is reported as unknown.
        switch(index)
        {
        case 0:
            Utilities.unknownProperty(index, clazz);
            break;

        default:
            Utilities.unknownProperty(index, clazz);
            break;
        }
    }


    @Override
	public Element
    serializeFragment(Node parent, NamespaceGenerator namespaces, String tagUri, String tagLocal) throws SerializationException
    {
        // Without a local tag name the schema type goes to Utilities.noGlobalElementForType before
        // the generic fragment writer runs.
        if(tagLocal == null)
            Utilities.noGlobalElementForType(IExtensionProps.s_schemaType);
        return Utilities.serializeFragment(this, parent, namespaces, tagUri, tagLocal);
    }


    @Override
	public void
    serializeContents(Element element, NamespaceGenerator namespaces) throws SerializationException
    {
        // Forwards to the static overload so one code path serves every IExtensionProps.
        serializeContents(this, element, namespaces);
    }


    public static void
    serializeContents(IExtensionProps object, Element element, NamespaceGenerator namespaces) throws SerializationException
    {
        // The list is written through propDescs under the ExtensionPropsVersion name rather than
        // by reading _property here.
        Utilities.serializeContents(object, element, namespaces, propDescs, "http://namespace.raldevik.com/amf", "ExtensionPropsVersion", IExtensionProps.class);
    }


    @Override
	public void
    serializeFragmentToString(XMLCreator creator, NamespaceGenerator namespaces, String tagUri, String tagLocal, String runtimeTypeTag) throws SerializationException
    {
        if(tagLocal == null)
            Utilities.noGlobalElementForType(IExtensionProps.s_schemaType);
        Utilities.serializeFragmentToString(this, creator, namespaces, tagUri, tagLocal, runtimeTypeTag);
    }


    @Override
	public void
    serializeContentsToString(XMLCreator creator, NamespaceGenerator namespaces) throws SerializationException
    {
        serializeContentsToString(this, creator, namespaces);
    }


    @Override
	public void
    serializeAttributesToString(XMLCreator creator, NamespaceGenerator namespaces) throws SerializationException
    {
        serializeAttributesToString(this, creator, namespaces);
    }


    public static void
    serializeAttributesToString(IExtensionProps object, XMLCreator creator, NamespaceGenerator namespaces) throws SerializationException
    {
        // true selects the attribute pass; the contents overload below passes false with the same
        // other arguments.
        Utilities.serializeContentsToString(true, object, creator, namespaces, propDescs, "http://namespace.raldevik.com/amf", "ExtensionPropsVersion", IExtensionProps.class);
    }


    public static void
    serializeContentsToString(IExtensionProps object, XMLCreator creator, NamespaceGenerator namespaces) throws SerializationException
    {
        Utilities.serializeContentsToString(false, object, creator, namespaces, propDescs, "http://namespace.raldevik.com/amf", "ExtensionPropsVersion", IExtensionProps.class);
    }


    public void
    serializeFragmentToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces, String tagUri, String tagLocal, String runtimeTypeTag) throws SerializationException, IOException
    {
        // Same tag-name guard as the DOM and string fragment writers.
        if(tagLocal == null)
            Utilities.noGlobalElementForType(IExtensionProps.s_schemaType);
        Utilities.serializeFragmentToFI(this, fiss, namespaces, tagUri, tagLocal, runtimeTypeTag);
    }


    public void
    serializeContentsToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces) throws SerializationException, IOException
    {
        serializeContentsToFI(this, fiss, namespaces);
    }


    public void
    serializeAttributesToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces) throws SerializationException, IOException
    {
        serializeAttributesToFI(this, fiss, namespaces);
    }


    public static void
    serializeAttributesToFI(IExtensionProps object, FastInfosetSerializer fiss, NamespaceGenerator namespaces) throws SerializationException, IOException
    {
        // true selects the attribute pass for Fast Infoset output; the contents overload passes
        // false.
        Utilities.serializeContentsToFI(true, object, fiss, namespaces, propDescs, "http://namespace.raldevik.com/amf", "ExtensionPropsVersion", IExtensionProps.class);
    }


    public static void
    serializeContentsToFI(IExtensionProps object, FastInfosetSerializer fiss, NamespaceGenerator namespaces) throws SerializationException, IOException
    {
        Utilities.serializeContentsToFI(false, object, fiss, namespaces, propDescs, "http://namespace.raldevik.com/amf", "ExtensionPropsVersion", IExtensionProps.class);
    }


    public void
    collectNamespaces(NamespaceGenerator namespaces)
    {
        collectNamespaces(this, namespaces);
    }


    public static void
    collectNamespaces(IExtensionProps object, NamespaceGenerator namespaces)
    {
        // No version name is passed for namespace collection, unlike the serialize and deserialize
        // calls.
        Utilities.collectNamespaces(object, namespaces, propDescs, "http://namespace.raldevik.com/amf", IExtensionProps.class);
    }


    public void
    deserializeContents(Deserializer deser, ChildIterator children, Map valuesMap, DeserializationContext dctx) throws DeserializationException
    {
        deserializeContents(this, deser, children, valuesMap, dctx);
    }


    public static void
    deserializeContents(IExtensionProps object, Deserializer deser, ChildIterator children, Map valuesMap, DeserializationContext dctx) throws DeserializationException
    {
        // A null map becomes an empty one, so the helper gets a map from this path even when the
        // caller passes none.
        if(valuesMap == null)
            valuesMap = Utilities.emptyMap();
        // Passes null where no further argument applies, plus the interface class that the helper
        // reaches the list through.
        DeserializationUtilities.deserializeContents(object, deser, children, valuesMap, dctx, propDescs, "http://namespace.raldevik.com/amf", "ExtensionPropsVersion", null, IExtensionProps.class);
    }


    /**
     * Empty: nothing is finished after deserialization, though clone calls this after copyFrom.
     */
    public void
    deserializationComplete() throws DeserializationException
    {
    }


    @Override
	public DataClass
    clone(Deserializer deser, Map valuesMap) throws SerializationException
    {
        // Passes a persistence state of 1 and delegates to the static clone.
        return clone(this, deser, valuesMap, 1);
    }


    @Override
	public DataClass
    clone(Deserializer deser, Map valuesMap, int clonePersistenceState) throws SerializationException
    {
        return clone(this, deser, valuesMap, clonePersistenceState);
    }


    public static IExtensionProps
    clone(IExtensionProps object, Deserializer deser, Map valuesMap, int clonePersistenceState) throws SerializationException
    {
        // With no deserializer, Utilities.newInstance builds the copy from the source; otherwise
        // the deserializer is asked for an IExtensionProps instance.
        IExtensionProps newObj = (IExtensionProps)(deser == null ? Utilities.newInstance(object, valuesMap) : deser.newInstance(IExtensionProps.class, valuesMap));
        // The list is copied in by descriptor before deserializationComplete runs, the same order
        // used after deserializing.
        newObj.copyFrom(deser, valuesMap, object, clonePersistenceState);
        newObj.deserializationComplete();
        return newObj;
    }


    @Override
	public void
    copyFrom(Deserializer deser, Map valuesMap, IExtensionProps src, int clonePersistenceState) throws SerializationException
    {
        copyFrom(this, deser, valuesMap, src, clonePersistenceState);
    }


    public static void
    copyFrom(IExtensionProps object, Deserializer deser, Map valuesMap, IExtensionProps src, int clonePersistenceState) throws SerializationException
    {
        // Utilities.copyFrom takes the source first and the target second, the reverse of this
        // method's parameter order.
        Utilities.copyFrom(src, object, deser, propDescs, valuesMap, clonePersistenceState, null, IExtensionProps.class);
    }


    @Override
	public QName
    getSchemaType()
    {
        // The same QName is passed to noGlobalElementForType by the fragment writers.
        return IExtensionProps.s_schemaType;
    }
}
