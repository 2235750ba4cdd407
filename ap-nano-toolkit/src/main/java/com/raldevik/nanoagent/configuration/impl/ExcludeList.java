/*
 * Lets the shared SOA data-class machinery read, write, copy and clone one optional string
 * property, ext. The single descriptor in propDescs describes that property. The contents,
 * attribute, namespace, deserialize and copy paths all pass propDescs and the amf namespace to
 * Utilities or DeserializationUtilities. Each instance method forwards to a static twin that takes
 * an IExcludeList, so the same logic runs on any implementation of the interface. The generic
 * helpers reach the field by descriptor position through getSOAProperty and setSOAProperty, so
 * index 0 in those switches must stay aligned with the only entry of propDescs.
 */
package com.raldevik.nanoagent.configuration.impl;

import com.raldevik.nanoagent.configuration.IExcludeList;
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
 * Data class for the ExcludeList schema type, holding a single "ext" value.
 */
public class ExcludeList extends DataClassBase implements IExcludeList {

    /**
     * Reads nothing from the values map, so _ext starts as null.
     */
    public ExcludeList(Map valuesMap) {}


    /**
     * Delegates with Utilities.emptyMap(), so both constructors end in the same body.
     */
    public ExcludeList() {
        this(Utilities.emptyMap());
    }


    /**
     * Returns null until a setter, setSOAProperty, deserialization or copyFrom stores a value.
     */
    public String
    getExt()
    {
        return _ext;
    }


    public void
    setExt(String theExt)
    {
        _ext = theExt;
    }


    /**
     * Backing store for property index 0, reached both through the accessors and through the
     * index-based SOA methods.
     */
    private String _ext;


    /**
     * Single descriptor for ext: its QName has a null namespace and it names no data-class type.
     * Its position in the array, 0, is the index the get/set switches use, so adding or reordering
     * entries means updating those switches too.
     */
    private static SOAPropertyDescriptor[] propDescs = new SOAPropertyDescriptor[] {
        new SOAPropertyDescriptor(new QName(null, "ext"), "ext", null,
                                  8,
                                  0, 9,
                                  "ext", null),
    };


    @Override
    public Object
    getSOAProperty(int index, Class clazz, PropertyDataHolder holder, boolean forSDI)
    {
        // Lookups aimed at another class in the hierarchy go to DataClassBase; only IExcludeList
        // lookups are answered here.
        if(clazz != IExcludeList.class)
            return super.getSOAProperty(index, clazz, holder, forSDI);

        switch(index)
        {
        case 0:
            return getExt();

        default:
            // Any index other than 0 is reported through Utilities.unknownProperty, and null is
            // the result if that call returns.
            Utilities.unknownProperty(index, clazz);
            return null;
        }

    }


    @Override
    public void
    setSOAProperty(int index, Class clazz, PropertyDataHolder holder, Object value, boolean forSDI)
    {
        if(clazz != IExcludeList.class)
        {
            super.setSOAProperty(index, clazz, holder, value, forSDI);
            return;
        }

        switch(index)
        {
        case 0:
            // The cast accepts a String or null; any other value type throws ClassCastException.
            setExt((String)value);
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
        if(clazz != IExcludeList.class)
            return super.getSOAPropertyAsDataClass(index, clazz, holder, forSDI);

        // ext is a plain string, so no index is served as a data class: index 0 and every other
        // index go to Utilities.unknownProperty, and null is returned if that call returns.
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
        if(clazz != IExcludeList.class)
        {
            super.setSOAPropertyAsDataClass(index, clazz, holder, value, forSDI);
            return;
        }

        // As with the getter, no index is stored as a data class; all indexes are reported as
        // unknown.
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
        // Without a local tag name the schema type is passed to Utilities.noGlobalElementForType
        // before the generic fragment writer runs.
        if(tagLocal == null)
            Utilities.noGlobalElementForType(IExcludeList.s_schemaType);
        return Utilities.serializeFragment(this, parent, namespaces, tagUri, tagLocal);
    }


    @Override
	public void
    serializeContents(Element element, NamespaceGenerator namespaces) throws SerializationException
    {
        // Forwards to the static overload so one code path serves every IExcludeList.
        serializeContents(this, element, namespaces);
    }


    public static void
    serializeContents(IExcludeList object, Element element, NamespaceGenerator namespaces) throws SerializationException
    {
        // The generic writer is driven by propDescs and the ExcludeListVersion name, not by
        // reading _ext directly.
        Utilities.serializeContents(object, element, namespaces, propDescs, "http://namespace.raldevik.com/amf", "ExcludeListVersion", IExcludeList.class);
    }


    @Override
	public void
    serializeFragmentToString(XMLCreator creator, NamespaceGenerator namespaces, String tagUri, String tagLocal, String runtimeTypeTag) throws SerializationException
    {
        if(tagLocal == null)
            Utilities.noGlobalElementForType(IExcludeList.s_schemaType);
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
    serializeAttributesToString(IExcludeList object, XMLCreator creator, NamespaceGenerator namespaces) throws SerializationException
    {
        // true selects the attribute pass; the contents overload below passes false with otherwise
        // identical arguments.
        Utilities.serializeContentsToString(true, object, creator, namespaces, propDescs, "http://namespace.raldevik.com/amf", "ExcludeListVersion", IExcludeList.class);
    }


    public static void
    serializeContentsToString(IExcludeList object, XMLCreator creator, NamespaceGenerator namespaces) throws SerializationException
    {
        Utilities.serializeContentsToString(false, object, creator, namespaces, propDescs, "http://namespace.raldevik.com/amf", "ExcludeListVersion", IExcludeList.class);
    }


    public void
    serializeFragmentToFI(FastInfosetSerializer fiss, NamespaceGenerator namespaces, String tagUri, String tagLocal, String runtimeTypeTag) throws SerializationException, IOException
    {
        // Same tag-name guard as the DOM and string fragment writers.
        if(tagLocal == null)
            Utilities.noGlobalElementForType(IExcludeList.s_schemaType);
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
    serializeAttributesToFI(IExcludeList object, FastInfosetSerializer fiss, NamespaceGenerator namespaces) throws SerializationException, IOException
    {
        // true selects the attribute pass for Fast Infoset output; the contents overload passes
        // false.
        Utilities.serializeContentsToFI(true, object, fiss, namespaces, propDescs, "http://namespace.raldevik.com/amf", "ExcludeListVersion", IExcludeList.class);
    }


    public static void
    serializeContentsToFI(IExcludeList object, FastInfosetSerializer fiss, NamespaceGenerator namespaces) throws SerializationException, IOException
    {
        Utilities.serializeContentsToFI(false, object, fiss, namespaces, propDescs, "http://namespace.raldevik.com/amf", "ExcludeListVersion", IExcludeList.class);
    }


    public void
    collectNamespaces(NamespaceGenerator namespaces)
    {
        collectNamespaces(this, namespaces);
    }


    public static void
    collectNamespaces(IExcludeList object, NamespaceGenerator namespaces)
    {
        // Unlike the serializers, this call passes no version name, only the descriptors and the
        // amf namespace.
        Utilities.collectNamespaces(object, namespaces, propDescs, "http://namespace.raldevik.com/amf", IExcludeList.class);
    }


    public void
    deserializeContents(Deserializer deser, ChildIterator children, Map valuesMap, DeserializationContext dctx) throws DeserializationException
    {
        deserializeContents(this, deser, children, valuesMap, dctx);
    }


    public static void
    deserializeContents(IExcludeList object, Deserializer deser, ChildIterator children, Map valuesMap, DeserializationContext dctx) throws DeserializationException
    {
        // A null map is replaced by an empty one so the helper always receives a map from this
        // path.
        if(valuesMap == null)
            valuesMap = Utilities.emptyMap();
        DeserializationUtilities.deserializeContents(object, deser, children, valuesMap, dctx, propDescs, "http://namespace.raldevik.com/amf", "ExcludeListVersion", null, IExcludeList.class);
    }


    /**
     * Empty: this type has nothing to finish after deserialization, but clone still calls it after
     * copyFrom.
     */
    public void
    deserializationComplete() throws DeserializationException
    {
    }


    /**
     * Passes a persistence state of 1 and delegates to the static clone.
     */
    @Override
	public DataClass
    clone(Deserializer deser, Map valuesMap) throws SerializationException
    {
        return clone(this, deser, valuesMap, 1);
    }


    @Override
	public DataClass
    clone(Deserializer deser, Map valuesMap, int clonePersistenceState) throws SerializationException
    {
        return clone(this, deser, valuesMap, clonePersistenceState);
    }


    public static IExcludeList
    clone(IExcludeList object, Deserializer deser, Map valuesMap, int clonePersistenceState) throws SerializationException
    {
        // With no deserializer, Utilities.newInstance builds the new object from the source;
        // otherwise the deserializer is asked for an instance of the IExcludeList interface.
        IExcludeList newObj = (IExcludeList)(deser == null ? Utilities.newInstance(object, valuesMap) : deser.newInstance(IExcludeList.class, valuesMap));
        // Values are copied in before deserializationComplete runs, matching the order used after
        // deserializing.
        newObj.copyFrom(deser, valuesMap, object, clonePersistenceState);
        newObj.deserializationComplete();
        return newObj;
    }


    @Override
	public void
    copyFrom(Deserializer deser, Map valuesMap, IExcludeList src, int clonePersistenceState) throws SerializationException
    {
        copyFrom(this, deser, valuesMap, src, clonePersistenceState);
    }


    public static void
    copyFrom(IExcludeList object, Deserializer deser, Map valuesMap, IExcludeList src, int clonePersistenceState) throws SerializationException
    {
        // Utilities.copyFrom takes the source first and the target second, the reverse of this
        // method's own parameter order.
        Utilities.copyFrom(src, object, deser, propDescs, valuesMap, clonePersistenceState, null, IExcludeList.class);
    }


    @Override
	public QName
    getSchemaType()
    {
        // The same QName is passed to noGlobalElementForType by the fragment writers.
        return IExcludeList.s_schemaType;
    }
}
